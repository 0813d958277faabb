package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InAppProducts {
    /**
     * "product" for a single issue, "subscription" for a period.
     */
    @JsonProperty("purchase_type")
    public String purchaseType;
    @JsonProperty("product_name")
    public String productName;
}
