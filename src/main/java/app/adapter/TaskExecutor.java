/*
 * A cached pool: it creates threads on demand and reuses idle ones, so tasks never wait in a
 * queue.
 */
package app.adapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one executor that runs the suite's background work.
 */
public class TaskExecutor {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
