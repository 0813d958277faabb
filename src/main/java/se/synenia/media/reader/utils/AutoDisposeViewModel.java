/*
 * Gives AndroidViewModel subclasses an AutoDispose lifecycle scope. A BehaviorSubject starts at
 * CREATED and emits CLEARED from onCleared. The corresponding-events function maps CREATED to
 * CLEARED, so subscriptions bound while the model is alive end when it is cleared.
 */
package se.synenia.media.reader.utils;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import autodispose2.lifecycle.CorrespondingEventsFunction;
import autodispose2.lifecycle.LifecycleEndedException;
import autodispose2.lifecycle.LifecycleScopeProvider;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * A view model whose subscriptions (bound with AutoDispose.autoDisposable(this)) end when it is
 * cleared.
 */
public abstract class AutoDisposeViewModel extends AndroidViewModel
        implements LifecycleScopeProvider<AutoDisposeViewModel.ViewModelEvent> {

    public enum ViewModelEvent {
        CREATED, CLEARED
    }

    /**
     * After CLEARED there is no later event to end on, so binding then throws instead of mapping.
     */
    private static final CorrespondingEventsFunction<ViewModelEvent> CORRESPONDING_EVENTS = event -> {
        if (event == ViewModelEvent.CREATED) {
            return ViewModelEvent.CLEARED;
        }
        throw new LifecycleEndedException("The view model is cleared");
    };

    private final BehaviorSubject<ViewModelEvent> lifecycleEvents =
            BehaviorSubject.createDefault(ViewModelEvent.CREATED);

    public AutoDisposeViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public Observable<ViewModelEvent> lifecycle() {
        // hide() keeps callers from casting the result back to the subject and emitting events
        // into it.
        return lifecycleEvents.hide();
    }

    @Override
    public CorrespondingEventsFunction<ViewModelEvent> correspondingEvents() {
        return CORRESPONDING_EVENTS;
    }

    @Override
    public ViewModelEvent peekLifecycle() {
        return lifecycleEvents.getValue();
    }

    @Override
    protected void onCleared() {
        // CLEARED is emitted first, ending bound subscriptions before the superclass clearing
        // runs.
        lifecycleEvents.onNext(ViewModelEvent.CLEARED);
        super.onCleared();
    }
}
