/*
 * Jackson builds this Auth subtype from module, enabled and show_login; under Jackson's defaults,
 * an absent show_login is read as false.
 */
package se.synenia.storage.model.appconfig;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public final class Spid extends Auth {

    @JsonCreator
    public Spid(@JsonProperty("module") String module, @JsonProperty("enabled") boolean enabled,
            @JsonProperty("show_login") boolean showLogin) {
        super(module, enabled, showLogin, null);
    }
}
