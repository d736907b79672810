/*
 * Collects request headers in a name-to-values map whose lookups ignore case. add appends a value
 * and set replaces them all. toMap flattens the map into one comma-joined string per header for
 * callers that need single values.
 */
package app.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request headers. Names are matched without regard to case, so "content-type" and
 * "Content-Type" are the same header; each name keeps the values added under it, in order.
 */
public class HttpHeaders {

    /** Header name -> its values. Read directly by the connection classes. */
    public final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /** Appends a value to the header, keeping any values it already has. A null value counts as "". */
    public HttpHeaders add(String name, String value) {
        List<String> list = values.get(name);
        if (list == null) {
            // Capacity 1, since add and set each store one value at a time.
            list = new ArrayList<>(1);
            values.put(name, list);
        }
        list.add(value == null ? "" : value);
        return this;
    }

    /** Replaces every value of the header with this one. A null value counts as "". */
    public HttpHeaders set(String name, String value) {
        List<String> list = new ArrayList<>(1);
        list.add(value == null ? "" : value);
        // A put on an existing name keeps the spelling stored first, so set("content-type", x)
        // after add("Content-Type", y) leaves the key "Content-Type".
        values.put(name, list);
        return this;
    }

    /**
     * One entry per header, its values joined with ", ". A null argument gives an empty map;
     * a header with no values is left out.
     */
    public static Map<String, String> toMap(HttpHeaders headers) {
        Map<String, String> map = new LinkedHashMap<>();
        if (headers == null) {
            return map;
        }
        // The tree keeps names sorted without regard to case, so the result follows that order,
        // not insertion order; add("Accept", "a").add("accept", "b") gives one entry, "Accept" ->
        // "a, b".
        for (Map.Entry<String, List<String>> entry : headers.values.entrySet()) {
            List<String> list = entry.getValue();
            // add and set always store a value, so an empty or null list appears only if a caller
            // edited values directly.
            if (list == null || list.isEmpty()) {
                continue;
            }
            map.put(entry.getKey(), String.join(", ", list));
        }
        return map;
    }
}
