/*
 * Holds a user's account and contact fields as Jackson maps them from JSON, ignoring unknown keys.
 * The setters store an empty string in place of null. isValid counts a user as usable once any one
 * of the six account or contact fields has text.
 */
package se.synenia.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;


@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    @JsonProperty("account_id")
    private String accountId;
    @JsonProperty("customer_number")
    private String customerNumber;
    @JsonProperty("email")
    private String email;
    @JsonProperty("telephone")
    private String telephone;
    @JsonProperty("firstname")
    private String firstname;
    @JsonProperty("surname")
    private String surname;
    @JsonProperty("marketingCloudSubscriberKey")
    private String marketingCloudSubscriberKey;

    /**
     * This field is static and can be changed through setTAG, so a change affects every User.
     */
    private static String TAG = "User";

    /**
     * Every field except the subscriber key starts as an empty string, so isValid returns false on
     * a fresh User. The subscriber key stays null.
     */
    public User() {
        this.accountId = "";
        this.customerNumber = "";
        this.email = "";
        this.telephone = "";
        this.firstname = "";
        this.surname = "";
    }

    /**
     * Unlike the setters, this constructor keeps null arguments as they are. isValid calls isEmpty
     * on six of these fields, so those six must be non-null before it runs.
     */
    public User(String accountId, String customerNumber, String email, String telephone, String firstname, String surname, String marketingCloudSubscriberKey) {
        this.accountId = accountId;
        this.customerNumber = customerNumber;
        this.email = email;
        this.telephone = telephone;
        this.firstname = firstname;
        this.surname = surname;
        this.marketingCloudSubscriberKey = marketingCloudSubscriberKey;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getSurname() {
        return surname;
    }

    public String getMarketingCloudSubscriberKey() {
        return marketingCloudSubscriberKey;
    }

    /**
     * Each setter stores "" for null, which keeps these fields non-null for isValid. The
     * subscriber key has no setter.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId != null ? accountId : "";
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber != null ? customerNumber : "";
    }

    public void setEmail(String email) {
        this.email = email != null ? email : "";
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone != null ? telephone : "";
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname != null ? firstname : "";
    }

    public void setSurname(String surname) {
        this.surname = surname != null ? surname : "";
    }

    public static String getTAG() {
        return TAG;
    }

    public static void setTAG(String TAG) {
        User.TAG = TAG;
    }

    /**
     * Returns true as soon as one field has text, so a User with only an email set is valid. The
     * subscriber key plays no part.
     */
    public boolean isValid() {
        return !accountId.isEmpty()
                || !customerNumber.isEmpty()
                || !email.isEmpty()
                || !telephone.isEmpty()
                || !firstname.isEmpty()
                || !surname.isEmpty();
    }

    @Override
    public String toString() {
        // Writes all seven fields, one per line.
        return new StringBuilder("accountId: ").append(accountId)
                .append("\ncustomerNumber: ").append(customerNumber)
                .append("\nemail: ").append(email)
                .append("\ntelephone: ").append(telephone)
                .append("\nfirstname:").append(firstname)
                .append("\nsurname: ").append(surname)
                .append("\nmarketingCloudSubscriberKey: ").append(marketingCloudSubscriberKey)
                .toString();
    }
}
