/*
 * View holder for the vendors header row. It checks that its collaborators are not null and
 * prepares lazy references to the title, the custom text and the user info button inside the row
 * view.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class VendorsHeaderViewHolder extends BaseViewHolder {
    public static final int LAYOUT_TYPE = 0;
    @NotNull
    public final LazyProperty titleView;
    @NotNull
    public final LazyProperty customTextView;
    @NotNull
    public final LazyProperty userInfoButton;

    public VendorsHeaderViewHolder(@NotNull View view, @NotNull VendorsHeaderModel vendorsHeaderModel,
                                   @NotNull ThemeProvider themeProvider, @NotNull VendorsHeaderItem.Listener listener) {
        super(view, vendorsHeaderModel, themeProvider, listener);
        // These checks run only after the superclass constructor has already received the
        // arguments.
        Intrinsics.checkParameterIsNotNull(vendorsHeaderModel, "model");
        Intrinsics.checkParameterIsNotNull(themeProvider, "themeProvider");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // Each lookup runs findViewById only on first access to its property, not during
        // construction.
        this.titleView = (LazyProperty) Kotlin.lazy(new TitleLookup(view));
        this.customTextView = (LazyProperty) Kotlin.lazy(new CustomTextLookup(view));
        this.userInfoButton = (LazyProperty) Kotlin.lazy(new UserInfoButtonLookup(view));
    }
}
