/*
 * Jackson builds this Auth subtype from the module, enabled and show_login JSON properties, all
 * passed straight to Auth.
 */
package se.synenia.storage.model.appconfig;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class UserPass extends Auth {

    @JsonCreator
    public UserPass(@JsonProperty("module") String module, @JsonProperty("enabled") boolean enabled,
            @JsonProperty("show_login") boolean showLogin) {
        super(module, enabled, showLogin, null);
    }
}
