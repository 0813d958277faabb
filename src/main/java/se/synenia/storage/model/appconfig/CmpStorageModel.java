/*
 * Abstract base for the consent-management part of the app configuration, read from JSON by
 * Jackson. The "type" property picks one of the listed subclasses, and a missing or unlisted type
 * falls back to NoCmp. The type name is not passed on as data, so each subclass supplies its own.
 * The base holds it with the per-purpose features and a version hash and writes all three back
 * under their JSON keys.
 */
package se.synenia.storage.model.appconfig;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@JsonSubTypes(value = {
        @JsonSubTypes.Type(name = "prenly-cmp", value = PrenlyCmp.class),
        @JsonSubTypes.Type(name = "didomi", value = DidomiCmp.class),
        @JsonSubTypes.Type(name = "usercentrics", value = UsercentricsCmp.class),
})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", defaultImpl = NoCmp.class)
public abstract class CmpStorageModel {
    private @NotNull final FeatureByPurpose featureByPurpose;
    private @NotNull final String versionHash;
    private  @Nullable final String type;

    private CmpStorageModel(String type, @NotNull FeatureByPurpose featureByPurpose, @NotNull String versionHash) {
        this.type = type;
        this.featureByPurpose = featureByPurpose;
        this.versionHash = versionHash;
    }

    // Delegates to the private constructor; the marker argument is ignored.
    public CmpStorageModel(String type, FeatureByPurpose featureByPurpose, String versionHash, DefaultConstructorMarker marker) {
        this(type, featureByPurpose, versionHash);
    }

    @JsonProperty("features_by_purpose")
    public final @NotNull FeatureByPurpose getFeatureByPurpose() {
        return featureByPurpose;
    }

    @JsonProperty("type")
    public final @Nullable String getType() {
        return this.type;
    }

    @JsonProperty("version_hash")
    public final @NotNull String getVersionHash() {
        return versionHash;
    }


    public enum CmpType {
        /**
         * "none" is not among the subtype names, so NoCmp is reached through the fallback and
         * stores this id itself.
         */
        PRENLY_CMP("prenly-cmp"), DIDOMI_CMP("didomi"), USERCENTRICS_CMP("usercentrics"), NO_CMP("none");
        private final @NotNull String id;

        CmpType(String id) {
            this.id = id;
        }

        public final @NotNull String getId() {
            return id;
        }
    }

}
