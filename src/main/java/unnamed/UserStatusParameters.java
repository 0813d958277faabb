/*
 * Holds enabled and disabled id sets for consent and LI, each for purposes and vendors, plus an
 * API-event flag and an action string, all in final fields. A bit mask lets the secondary
 * constructor fill chosen sets with empty sets, and the no-arg constructor empties all eight.
 * equals, hashCode and toString cover all ten fields.
 */
package unnamed;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserStatusParameters {
    @Nullable
    public final Set<String> enabledConsentPurposeIds;
    @Nullable
    public final Set<String> disabledConsentPurposeIds;
    @Nullable
    public final Set<String> enabledLIPurposeIds;
    @Nullable
    public final Set<String> disabledLIPurposeIds;
    @Nullable
    public final Set<String> enabledConsentVendorIds;
    @Nullable
    public final Set<String> disabledConsentVendorIds;
    @Nullable
    public final Set<String> enabledLIVendorIds;
    @Nullable
    public final Set<String> disabledLIVendorIds;
    public final boolean sendAPIEvent;
    @Nullable
    public final String eventAction;

    /**
     * Stores every argument as given: nulls are kept and the sets are not copied, so a caller
     * mutating a passed set changes this object's equality and hash.
     */
    public UserStatusParameters(@Nullable Set<String> enabledConsentPurposeIds, @Nullable Set<String> disabledConsentPurposeIds, @Nullable Set<String> enabledLIPurposeIds, @Nullable Set<String> disabledLIPurposeIds, @Nullable Set<String> enabledConsentVendorIds, @Nullable Set<String> disabledConsentVendorIds, @Nullable Set<String> enabledLIVendorIds, @Nullable Set<String> disabledLIVendorIds, boolean sendAPIEvent, @Nullable String eventAction) {
        this.enabledConsentPurposeIds = enabledConsentPurposeIds;
        this.disabledConsentPurposeIds = disabledConsentPurposeIds;
        this.enabledLIPurposeIds = enabledLIPurposeIds;
        this.disabledLIPurposeIds = disabledLIPurposeIds;
        this.enabledConsentVendorIds = enabledConsentVendorIds;
        this.disabledConsentVendorIds = disabledConsentVendorIds;
        this.enabledLIVendorIds = enabledLIVendorIds;
        this.disabledLIVendorIds = disabledLIVendorIds;
        this.sendAPIEvent = sendAPIEvent;
        this.eventAction = eventAction;
    }

    // Each set bit in defaultMask replaces the matching set with an empty set
    public UserStatusParameters(Set enabledConsentPurposeIds, Set disabledConsentPurposeIds, Set enabledLIPurposeIds, Set disabledLIPurposeIds, Set enabledConsentVendorIds, Set disabledConsentVendorIds, Set enabledLIVendorIds, Set disabledLIVendorIds, int defaultMask) {
        // Bit value 1 << i replaces the i-th set argument in declaration order with an empty set.
        // For defaultMask 3 both consent purpose sets become empty and the other six pass through.
        // This path always sets sendAPIEvent false and eventAction null.
        this((defaultMask & 1) != 0 ? SetsKt.<String>emptySet() : enabledConsentPurposeIds,
                (defaultMask & 2) != 0 ? SetsKt.<String>emptySet() : disabledConsentPurposeIds,
                (defaultMask & 4) != 0 ? SetsKt.<String>emptySet() : enabledLIPurposeIds,
                (defaultMask & 8) != 0 ? SetsKt.<String>emptySet() : disabledLIPurposeIds,
                (defaultMask & 16) != 0 ? SetsKt.<String>emptySet() : enabledConsentVendorIds,
                (defaultMask & 0x20) != 0 ? SetsKt.<String>emptySet() : disabledConsentVendorIds,
                (defaultMask & 0x40) != 0 ? SetsKt.<String>emptySet() : enabledLIVendorIds,
                (defaultMask & 0x80) != 0 ? SetsKt.<String>emptySet() : disabledLIVendorIds,
                false, null);
    }

    public UserStatusParameters() {
        // 1023 has all eight tested bits set, so the null arguments never reach the fields: the
        // result has eight empty sets, sendAPIEvent false and eventAction null.
        this(null, null, null, null, null, null, null, null, 1023);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if(this == other) {
            return true;
        }
        // Compares field by field with null-safe equality. A null set and an empty set are
        // unequal, so the no-arg instance differs from one built with eight nulls through the
        // primary constructor.
        if(!(other instanceof UserStatusParameters)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.enabledConsentPurposeIds, ((UserStatusParameters)other).enabledConsentPurposeIds)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.disabledConsentPurposeIds, ((UserStatusParameters)other).disabledConsentPurposeIds)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.enabledLIPurposeIds, ((UserStatusParameters)other).enabledLIPurposeIds)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.disabledLIPurposeIds, ((UserStatusParameters)other).disabledLIPurposeIds)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.enabledConsentVendorIds, ((UserStatusParameters)other).enabledConsentVendorIds)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.disabledConsentVendorIds, ((UserStatusParameters)other).disabledConsentVendorIds)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.enabledLIVendorIds, ((UserStatusParameters)other).enabledLIVendorIds)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.disabledLIVendorIds, ((UserStatusParameters)other).disabledLIVendorIds)) {
            return false;
        }
        if(this.sendAPIEvent != ((UserStatusParameters)other).sendAPIEvent) {
            return false;
        }
        return Intrinsics.areEqual(this.eventAction, ((UserStatusParameters)other).eventAction);
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in declaration order, treating null as 0 and the
        // flag as 1 or 0, and int overflow wraps. Worked: all nulls with the flag false gives 0,
        // and the flag true alone gives (0 + 1) * 31 = 31. Equal objects hash alike because both
        // methods read the same fields.
        int eventActionHash = 0;
        int hash1 = (this.enabledConsentPurposeIds == null ? 0 : this.enabledConsentPurposeIds.hashCode()) * 0x1F + (this.disabledConsentPurposeIds == null ? 0 : this.disabledConsentPurposeIds.hashCode());
        int hash2 = ((hash1 * 0x1F + (this.enabledLIPurposeIds == null ? 0 : this.enabledLIPurposeIds.hashCode())) * 0x1F + (this.disabledLIPurposeIds == null ? 0 : this.disabledLIPurposeIds.hashCode())) * 0x1F + (this.enabledConsentVendorIds == null ? 0 : this.enabledConsentVendorIds.hashCode());
        // The trailing multiply by 31 makes room for the eventAction hash, added on return.
        int hash3 = ((((hash2 * 0x1F + (this.disabledConsentVendorIds == null ? 0 : this.disabledConsentVendorIds.hashCode())) * 0x1F + (this.enabledLIVendorIds == null ? 0 : this.enabledLIVendorIds.hashCode())) * 0x1F + (this.disabledLIVendorIds == null ? 0 : this.disabledLIVendorIds.hashCode())) * 0x1F + (this.sendAPIEvent ? 1 : 0)) * 0x1F;
        if(this.eventAction != null) {
            eventActionHash = this.eventAction.hashCode();
        }
        return hash3 + eventActionHash;
    }

    @Override
    @NotNull
    public String toString() {
        // Lists all ten fields in declaration order; nulls print as "null" and sets use their own
        // toString.
        return "UserStatusParameters(enabledConsentPurposeIds=" + this.enabledConsentPurposeIds + ", disabledConsentPurposeIds=" + this.disabledConsentPurposeIds + ", enabledLIPurposeIds=" + this.enabledLIPurposeIds + ", disabledLIPurposeIds=" + this.disabledLIPurposeIds + ", enabledConsentVendorIds=" + this.enabledConsentVendorIds + ", disabledConsentVendorIds=" + this.disabledConsentVendorIds + ", enabledLIVendorIds=" + this.enabledLIVendorIds + ", disabledLIVendorIds=" + this.disabledLIVendorIds + ", sendAPIEvent=" + this.sendAPIEvent + ", eventAction=" + this.eventAction + ')';
    }
}
