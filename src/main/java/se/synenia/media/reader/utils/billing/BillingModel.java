package se.synenia.media.reader.utils.billing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import se.synenia.domain.model.IssueIdentifier;

/**
 * A purchase in progress: the issue it unlocks, the product bought and, once the store answered,
 * its token. All null when nothing is being bought.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillingModel {
    @JsonProperty("issue")
    private IssueIdentifier issueIdentifier;
    @JsonProperty("sku")
    private String sku;
    @JsonProperty("purchase_token")
    private String purchaseToken;

    public BillingModel() {
    }

    public BillingModel(IssueIdentifier issueIdentifier, String sku, String purchaseToken) {
        this.issueIdentifier = issueIdentifier;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public IssueIdentifier getIssueIdentifier() {
        return issueIdentifier;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
