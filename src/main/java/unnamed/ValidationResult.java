package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * What SchemaValidator found in a document: one entry a fragment, in document order.
 */
public class ValidationResult {
    private final List<Entry> entries = new ArrayList<>();
    private boolean valid;

    public boolean isValid() {
        return valid;
    }

    void setValid(boolean valid) {
        this.valid = valid;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public static class Entry {
        private final int level;
        private final Object value;
        private final String typedef;

        Entry(int level, Object value, String typedef) {
            this.level = level;
            this.value = value;
            this.typedef = typedef;
        }

        /**
         * 0 for a top-level fragment, one more for each container around it.
         */
        public int getLevel() {
            return level;
        }

        /**
         * The fragment's map from the document.
         */
        public Object getValue() {
            return value;
        }

        /**
         * "fragment.type", for example "paragraph.body".
         */
        public String getTypedef() {
            return typedef;
        }
    }
}
