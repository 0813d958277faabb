/*
 * Jackson builds this CMP model from the features_by_purpose and version_hash properties, and its
 * type id is always CmpType.DIDOMI_CMP.
 */
package se.synenia.storage.model.appconfig;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class DidomiCmp extends CmpStorageModel {

    @JsonCreator
    public DidomiCmp(
            @JsonProperty("features_by_purpose") @NotNull FeatureByPurpose featureByPurpose,
            @JsonProperty("version_hash") @NotNull String versionHash) {
        // A null argument throws a NullPointerException that names the parameter.
        super(CmpType.DIDOMI_CMP.getId(), Objects.requireNonNull(featureByPurpose, "featureByPurpose"), Objects.requireNonNull(versionHash, "versionHash"), null);
    }
}
