/*
 * Jackson fills the public fields from the config JSON and skips keys it does not know. Callers
 * read the fields directly, and hasProducts is the one derived check.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import se.synenia.storage.model.appconfig.Auth;
import se.synenia.storage.model.appconfig.CmpStorageModel;

/**
 * The app's configuration from the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfig {
    @JsonProperty("in_app_products")
    public List<InAppProducts> inAppProducts = new ArrayList<>();
    @JsonProperty("app_has_login")
    public boolean appHasLogin;
    @JsonProperty("cmp")
    public CmpStorageModel cmp;
    @JsonProperty("auth")
    public Auth auth;
    @JsonProperty("custom_tab")
    public CustomTab customTab;

    /**
     * False when the JSON sets "in_app_products" to null and when it gives an empty array. The
     * field's initial empty list covers a missing key.
     */
    public boolean hasProducts() {
        return inAppProducts != null && !inAppProducts.isEmpty();
    }
}
