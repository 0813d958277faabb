/*
 * Supplies TitlePageViewModel instances to a ViewModelProvider, passing the application, title id
 * and billing delegate given at construction.
 */
package se.synenia.media.reader.screens.titlepage;

import android.app.Application;

import org.jetbrains.annotations.NotNull;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class TitlePageViewModelFactory implements ViewModelProvider.Factory {
    @NotNull
    private final Application application;

    private final int titleId;

    @NotNull
    private final TitlePageViewModel.BillingManagerDelegate billingManagerDelegate;

    public TitlePageViewModelFactory(@NotNull Application application, int titleId, @NotNull TitlePageViewModel.BillingManagerDelegate billingManagerDelegate) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(billingManagerDelegate, "billingManagerDelegate");
        this.application = application;
        this.titleId = titleId;
        this.billingManagerDelegate = billingManagerDelegate;
    }

    @Override
    @NotNull
    public <T extends ViewModel> T create(@NotNull Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");

        // Always builds a TitlePageViewModel, whatever modelClass asks for. The unchecked cast
        // only fails where the caller uses the result as a different ViewModel type.
        return (T) new TitlePageViewModel(this.application, this.titleId, this.billingManagerDelegate);
    }
}
