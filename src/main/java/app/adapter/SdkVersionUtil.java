/*
 * Reads the version by reflection from the named class's static VERSION field, so the network's
 * SDK is needed only at run time; each known id has its own case.
 */
package app.adapter;

/**
 * Reads a network SDK's version from that SDK's public version member.
 */
public class SdkVersionUtil {

    /**
     * Returns "" when the network is unknown or its SDK is absent.
     */
    public static String getVersion(int networkId, String networkName) {
        try {
            switch (networkId) {
                case 1:
                    // AppLovin
                    return String.valueOf(Class.forName("com.applovin.sdk.AppLovinSdk").getField("VERSION").get(null));
                default:
                    return "";
            }
        } catch (Throwable e) {
            Logger.log(networkName + " SDK version not found");
            return "";
        }
    }
}
