/*
 * Keeps one lazily created, shared holder for the app key string.
 */
package app.adapter;

public class AdConfig {

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public String appKey;

    public static AdConfig instance;
}
