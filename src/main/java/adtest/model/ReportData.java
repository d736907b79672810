package adtest.model;

import java.util.List;
import java.util.Set;

/**
 * Report for one network. None of the lists is initialized here, so any may be null.
 */
public class ReportData {
    public String networkName;
    public int status;
    public String version;

    public List<Section> sections;

    public List<Note> notes;

    public List<Group> groups;

    public static class Section {
        public int id;
        public String title;
        public String subtitle;
        public int order;
        public List<Setting> settings;

        /**
         * values is a set, so a setting holds each value at most once.
         */
        public static class Setting {
            public String key;
            public Set<String> values;
        }
    }

    public static class Note {
        public int level;
        public String message;
    }

    public static class Group {
        public int id;
        public String name;
        public List<Item> items;
        public int level;

        public static class Item {
            public int id;
            public String name;
            public int type;
            public String value;
        }
    }
}
