package adtest.model;

import java.util.List;
import java.util.Map;

/**
 * Configuration of one network. placements and every nested list may be null, since none is
 * initialized here.
 */
public class NetworkConfig {
    public String name;
    public String sdkVersion;
    public String adapterVersion;
    public String appKey;
    public Map<Integer, Placement> placements;

    public static class Placement {
        public int id;
        public String type;
        public String name;
        public String status;
        public List<Tier> tiers;
        public List<Bid> bids;

        public static class Bid {
            public int id;
            public String currency;
            public int price;
            public int network;
            public long timestamp;
            public int width;
            public int height;
            public String creative;
            public String url;
        }

        public static class Tier {
            public int priority;
            public int level;
            public List<Option> options;

            public static class Option {
                public int id;
                /**
                 * Defaults to an empty string, so value is non-null unless assigned null.
                 */
                public String value = "";
            }
        }
    }
}
