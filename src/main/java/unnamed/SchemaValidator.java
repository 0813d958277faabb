/*
 * validate resets the shared ValidationResult. walk then recurses depth-first through the fragment
 * lists and checks each fragment against the schema's "fragments" map. It adds an entry before
 * descending into a fragment's children, so entries follow document order. The first failure
 * throws a ValidationException and leaves valid false, and the entries added so far are kept.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Checks an article document against its schema and lists its fragments in a ValidationResult.
 * A document is a map whose "fragments" list holds fragment maps: "fragment" names a fragment
 * kind of the schema, "type" one of that kind's types, "data" holds the values the kind
 * requires, and a kind with children holds its own "fragments".
 */
public class SchemaValidator {
    private final Map<String, Object> schema;
    private final ValidationResult result;

    public SchemaValidator(Map<String, Object> schema, ValidationResult result) {
        this.schema = schema;
        this.result = result;
    }

    public void validate(Object document) throws ValidationException {
        // Valid is cleared first, so an exception thrown below leaves the result marked invalid;
        // entries from an earlier run are dropped.
        result.setValid(false);
        result.getEntries().clear();
        if (!(document instanceof Map)) {
            throw new ValidationException("The document is not an object");
        }
        // A document without a "fragments" key passes null here, which walk rejects as not a list.
        walk(((Map<?, ?>) document).get("fragments"), 0);
        result.setValid(true);
    }

    private void walk(Object fragments, int level) throws ValidationException {
        if (!(fragments instanceof List)) {
            throw new ValidationException("\"fragments\" is not a list at level " + level);
        }
        Object kinds = schema.get("fragments");
        for (Object item : (List<?>) fragments) {
            if (!(item instanceof Map)) {
                throw new ValidationException("A fragment is not an object at level " + level);
            }
            Map<?, ?> fragment = (Map<?, ?>) item;
            Object name = fragment.get("fragment");
            // If the schema has no "fragments" map, every fragment is reported as unknown.
            Object kind = kinds instanceof Map ? ((Map<?, ?>) kinds).get(name) : null;
            if (!(kind instanceof Map)) {
                throw new ValidationException("Unknown fragment " + name);
            }
            Map<?, ?> definition = (Map<?, ?>) kind;
            Object type = fragment.get("type");
            Object types = definition.get("types");
            // A kind without a "types" collection accepts any type, even a missing one, which then
            // appears as "null" in the typedef, for example "image.null".
            if (types instanceof Collection && !((Collection<?>) types).contains(type)) {
                throw new ValidationException("Fragment " + name + " has no type " + type);
            }
            Object required = definition.get("requires");
            if (required instanceof Collection) {
                Object data = fragment.get("data");
                for (Object key : (Collection<?>) required) {
                    // A key that is present with a null value counts as missing, the same as an
                    // absent key; data that is not a map fails on the first required key.
                    if (!(data instanceof Map) || ((Map<?, ?>) data).get(key) == null) {
                        throw new ValidationException("Fragment " + name + " lacks data." + key);
                    }
                }
            }
            result.getEntries().add(new ValidationResult.Entry(level, fragment, name + "." + type));
            // Children are walked only when the kind's "children" is exactly Boolean true and the
            // fragment's own "fragments" is not null; otherwise nested fragments are neither
            // checked nor listed.
            if (Boolean.TRUE.equals(definition.get("children")) && fragment.get("fragments") != null) {
                walk(fragment.get("fragments"), level + 1);
            }
        }
    }

    public static class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }
}
