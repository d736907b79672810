package adtest.model;

import java.util.List;
import java.util.Map;

/**
 * The report that sendReport uploads: one placement per network, keyed by its mediation id, with
 * its check results (tiers) and the results of its instances' loads and shows (bids). placements
 * and every nested list may be null, since none is initialized here.
 */
public class NetworkConfig {
    public String deviceId;
    public String appKey;
    public String reportId;
    public String sdkVersion;
    public Map<Integer, Placement> placements;

    public static class Placement {
        public int id;
        public String sdkVersion;
        public String appKey;
        public String adapterVersion;
        public List<Tier> tiers;
        public List<Bid> bids;

        public static class Bid {
            public int id;
            public String adUnitId;
            public int mediationId;
            public int placementId;
            public long timestamp;
            public int resultType;
            public int success;
            public String reason;
            public String description;
        }

        public static class Tier {
            public int status;
            public int type;
            public List<Option> options;

            public static class Option {
                public int code;
                /**
                 * Defaults to an empty string, so message is non-null unless assigned null.
                 */
                public String message = "";
            }
        }
    }
}
