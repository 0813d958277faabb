/*
 * Jackson builds this CMP model from features_by_purpose and version_hash, and its type id is
 * always CmpType.USERCENTRICS_CMP.
 */
package se.synenia.storage.model.appconfig;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class UsercentricsCmp extends CmpStorageModel {

    @JsonCreator
    public UsercentricsCmp(
            @JsonProperty("features_by_purpose") @NotNull FeatureByPurpose featureByPurpose,
            @JsonProperty("version_hash") @NotNull String versionHash) {
        // A null argument throws a NullPointerException that names the parameter.
        super(CmpType.USERCENTRICS_CMP.getId(), Objects.requireNonNull(featureByPurpose, "featureByPurpose"), Objects.requireNonNull(versionHash, "versionHash"), null);
    }
}
