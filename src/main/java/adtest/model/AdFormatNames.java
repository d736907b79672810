/*
 * Maps ad format codes to display names: codes 0 to 4 each have a name, and formatName returns an
 * empty string for any other code, including negatives.
 */
package adtest.model;

import java.util.HashSet;
import java.util.Set;

public class AdFormatNames {

    public static Set<Integer> adFormats = new HashSet<>();

    public static String formatName(int format) {
        switch (format) {
            case 0:
                return "Banner";
            case 1:
                return "Native";
            case 2:
                return "Rewarded Video";
            case 3:
                return "Interactive";
            case 4:
                return "Interstitial";
            default:
                return "";
        }
    }
}
