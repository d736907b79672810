/*
 * Maps network ids to drawable resource ids in a static table that is filled once at class load;
 * an id not in the table gives null.
 */
package app.adapter;

import com.elvirio.mediationtestsuite.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Network id to its icon drawable, one for each network of adts_networks.json.
 */
public class NetworkIcons {
    public static final Map<Integer, Integer> icons = new HashMap<>();

    static {
        icons.put(0, R.drawable.adts_adn_elvirio);
        icons.put(1, R.drawable.adts_adn_applovin);
    }
}
