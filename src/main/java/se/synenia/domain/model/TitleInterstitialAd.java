/*
 * Pairs a title id with its interstitial ads, and compares and hashes by both.
 */
package se.synenia.domain.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TitleInterstitialAd {
    private int titleId;
    private List<InterstitialAd> interstitialAds;

    public TitleInterstitialAd(int titleId) {
        this.titleId = titleId;
        // The one-argument form starts with an empty list that can be added to.
        this.interstitialAds = new ArrayList<>();
    }

    public TitleInterstitialAd(int titleId, List<InterstitialAd> allInterstitialAds) {
        this.titleId = titleId;
        // The list is kept as passed rather than copied, so later changes the caller makes to it
        // show up here and in equals and hashCode.
        this.interstitialAds = allInterstitialAds;
    }

    public int getTitleId() {
        return titleId;
    }

    public List<InterstitialAd> getInterstitialAds() {
        // Callers get a fresh copy, so changing the returned list leaves this object untouched.
        return new ArrayList<>(interstitialAds);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TitleInterstitialAd that = (TitleInterstitialAd) o;
        return titleId == that.titleId &&
                Objects.equals(interstitialAds, that.interstitialAds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(titleId, interstitialAds);
    }

    @Override
    public String toString() {
        return new StringBuilder("TitleInterstitialAd{titleId=")
                .append(titleId)
                .append(", interstitialAds=").append(interstitialAds)
                .append('}')
                .toString();
    }
}
