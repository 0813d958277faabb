package se.synenia.storage.model.appconfig;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jetbrains.annotations.NotNull;

import unnamed.Objects2;

public final class UsercentricsCmp extends CmpStorageModel {

    @JsonCreator
    public UsercentricsCmp(
            @JsonProperty("features_by_purpose") @NotNull FeatureByPurpose featureByPurpose,
            @JsonProperty("version_hash") @NotNull String versionHash) {
        super(CmpType.USERCENTRICS_CMP.getId(), Objects2.checkNotNull(featureByPurpose, "featureByPurpose"), Objects2.checkNotNull(versionHash, "versionHash"), null);
    }
}
