/*
 * Abstract base for one sign-in entry of the app configuration, read from JSON by Jackson. The
 * "module" property picks the subclass from the names listed below; because it is visible, it is
 * also passed on as data. The base keeps that name with the enabled and show_login flags and
 * writes them back under the same keys.
 */
package se.synenia.storage.model.appconfig;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * No default type is set here, so a module name outside these four maps to no subclass.
 */
@JsonSubTypes({
        @JsonSubTypes.Type(value = UserPass.class, name = "in-app-user-pass"),
        @JsonSubTypes.Type(value = OAuth2AuthorizationCode.class, name = "oauth2-authorization-code"),
        @JsonSubTypes.Type(value = Expressen.class, name = "expressen"),
        @JsonSubTypes.Type(value = Spid.class, name = "spid"),
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "module", visible = true)
public abstract class Auth {

    private final boolean enabled;

    private final boolean showLogin;

    @Nullable private final String module;

    private Auth(@Nullable String module, boolean enabled, boolean showLogin) {
        this.module = module;
        this.enabled = enabled;
        this.showLogin = showLogin;
    }

    // The marker argument is ignored; it only makes this signature differ from the private
    // constructor, to which it delegates.
    public Auth(String module, boolean enabled, boolean showLogin, DefaultConstructorMarker marker) {
        this(module, enabled, showLogin);
    }

    @JsonProperty("enabled")
    public final boolean getEnabled() {
        return this.enabled;
    }

    @JsonProperty("module")
    @Nullable
    public final String getModule() {
        return this.module;
    }

    @JsonProperty("show_login")
    public final boolean getShowLogin() {
        return this.showLogin;
    }

    public enum AuthModule {
        /**
         * These ids repeat the subtype names above, so both lists must change together.
         */
        USER_PASS("in-app-user-pass"), OAUTH2_AUTHORIZATION_CODE("oauth2-authorization-code"), EXPRESSEN("expressen"), SPID("spid");
        private final @NotNull String id;

        AuthModule(String id) {
            this.id = id;
        }

        public final @NotNull String getId() {
            return id;
        }
    }
}
