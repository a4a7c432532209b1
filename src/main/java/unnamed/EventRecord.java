package unnamed;

public class EventRecord {

    public final int level;

    public final int flags;

    public final String label;

    public final NameSpec[] entries;

    public final long timestamp;

    public EventRecord(int level, int flag, String label, long timestamp, NameSpec... entries) {
        this.level = level;
        this.flags = flag;
        this.label = label;
        this.entries = entries;
        this.timestamp = timestamp;
    }

    public static class NameSpec {

        public final String prefix;

        public final String joined;

        public NameSpec(String prefix, String joined) {
            this.prefix = prefix;
            this.joined = joined;
        }

        public NameSpec(String nameSpacePrefix, String... nameSpaces) {
            prefix = '$' + nameSpacePrefix;
            joined = StringUtil2.joinChar(nameSpaces, '\u0007');
        }
    }
}
