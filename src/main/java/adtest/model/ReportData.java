package adtest.model;

import java.util.List;
import java.util.Set;

/**
 * The app's dashboard settings from /ts/init. None of the lists is initialized here, so any may be
 * null.
 */
public class ReportData {
    public String appId;
    public int platform;
    public String appName;

    public List<Section> sections;

    public List<Note> notes;

    public List<Group> groups;

    public static class Section {
        public int id;
        public String name;
        public String displayName;
        public int adTypes;
        public List<Setting> settings;

        /**
         * sdkVersions is a set, so a setting holds each version at most once.
         */
        public static class Setting {
            public String adapterVersion;
            public Set<String> sdkVersions;
        }
    }

    public static class Note {
        public int mediationId;
        public String appKey;
    }

    public static class Group {
        public int id;
        public String name;
        public List<Item> items;
        public int adFormat;

        public static class Item {
            public int id;
            public String name;
            public int mediationId;
            public String adUnitId;
        }
    }
}
