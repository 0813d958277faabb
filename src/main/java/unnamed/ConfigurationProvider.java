/*
 * Supplies key-value data that DefaultReporter appends to recorded events.
 */
package unnamed;

import java.util.Map;

public interface ConfigurationProvider {
    Map<String, String> getGlobalEventData();
}
