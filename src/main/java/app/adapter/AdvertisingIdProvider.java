/*
 * Looks up the device advertising id on a background executor and keeps it in a static string.
 * fetchAdvertisingId binds to the Google Play services advertising id service and blocks until
 * AdServiceConnection hands over the binder. It then reads the id through one raw binder call and
 * unbinds in every path that created a connection. init starts this only once per process, and
 * getAdvertisingId reads the stored result.
 */
package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisingIdProvider {

    public static Context appContext;
    public static boolean loaded = false;
    public static boolean fetched = false;
    public static String advertisingId = "";

    /**
     * An empty stored id, including the initial "" before any fetch finishes, is reported as null.
     */
    public static @Nullable String getAdvertisingId() {
        if (TextUtils.isEmpty(advertisingId)) {
            return null;
        }
        return advertisingId;
    }

    public static void fetchAdvertisingIdAsync(final Context context) {
        // The result is assigned even when it is null, so a failed fetch replaces any earlier id
        // with null.
        Runnable task = () -> advertisingId = fetchAdvertisingId(context);
        TaskExecutor.executor.execute(task);
    }

    /**
     * Starts the advertising id lookup the first time only.
     */
    public static void init(Context context) {
        // fetched is set before the task runs, so later calls do nothing even if this fetch fails.
        if (!fetched) {
            fetched = true;
            fetchAdvertisingIdAsync(context.getApplicationContext());
        }
    }

    public static Bundle metaData;
    public static List<String> permissions;
    public static List<ActivityInfo> activities, receivers;
    public static List<ProviderInfo> providers;

    /**
     * Returns null on the main thread, because takeBinder blocks until the service connects. Any
     * exception gives null: a missing Play Store package makes getPackageInfo throw, and a failed
     * transact or a remote exception raised by readException does the same.
     */
    @WorkerThread
    public static String fetchAdvertisingId(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }

        AdServiceConnection connection = null;
        String id = null;
        try {
            try {
                // Used only as a presence check; it throws if the package is not installed, which
                // ends the lookup.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                connection = new AdServiceConnection();
                Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
                intent.setPackage("com.google.android.gms");
                if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    // The early return still passes through the outer finally, which unbinds the
                    // connection created above.
                    return null;
                }
                IBinder binder = connection.takeBinder();

                // query the id directly from the bound advertising id service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // Transaction code 1 with this interface token asks the service for the id
                    // string, which is read after the exception header.
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    id = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                advertisingId = id;
            } catch (Exception ignored) {
                id = null;
            }
        } finally {
            if (connection != null) {
                // Unbinding here covers success, failure and the early return alike.
                context.unbindService(connection);
            }
        }
        return id;
    }

    public static final class AdServiceConnection implements ServiceConnection {

        /**
         * Capacity 1 holds the single binder delivered by onServiceConnected until takeBinder
         * removes it.
         */
        public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

        public boolean taken = false;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (Throwable ignored) {

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        /**
         * Single use: a second call throws IllegalStateException instead of waiting on a queue
         * that may never be refilled.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (taken) {
                throw new IllegalStateException();
            }
            taken = true;
            return binderQueue.take();
        }
    }
}
