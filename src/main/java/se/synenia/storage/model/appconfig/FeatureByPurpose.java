package se.synenia.storage.model.appconfig;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The CMP section's map from a feature to the purposes that must be approved for it.
 */
public class FeatureByPurpose extends LinkedHashMap<String, List<String>> {
}
