/*
 * Fallback consent model used when the JSON type is missing or unlisted; Jackson builds it from
 * the two properties, and its type is fixed to "none".
 */
package se.synenia.storage.model.appconfig;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class NoCmp extends CmpStorageModel {

    @JsonCreator
    public NoCmp(
            @JsonProperty("features_by_purpose") @NotNull FeatureByPurpose featureByPurpose,
            @JsonProperty("version_hash") @NotNull String versionHash) {
        // requireNonNull fails with the field name if either JSON property is absent or null.
        super(CmpType.NO_CMP.getId(), Objects.requireNonNull(featureByPurpose, "featureByPurpose"), Objects.requireNonNull(versionHash, "versionHash"), null);
    }
}
