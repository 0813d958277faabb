/*
 * Wraps a Throwable as an exceptional completion together with a handled flag. The flag is stored
 * as an int so that HANDLED_UPDATER can change it atomically, and isHandled reads it.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import org.jetbrains.annotations.NotNull;

public class CompletedExceptionally {

    /**
     * Bound to _handled by name, and that field must stay a volatile int; renaming it makes
     * newUpdater fail when this class initializes.
     */
    public static final AtomicIntegerFieldUpdater HANDLED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally.class, "_handled");
    
    @NotNull
    public final Throwable cause;

    private volatile int _handled;

    public CompletedExceptionally(Throwable cause) {
        this.cause = cause;
        _handled = 0;
    }
    
    public CompletedExceptionally(@NotNull Throwable cause, boolean handled) {
        this.cause = cause;
        _handled = handled ? 1 : 0;
    }
    
    /**
     * Returns `true` if this exceptional state was handled.
     */
    public final boolean isHandled() {
        return _handled != 0;
    }
    
    @Override
    @NotNull
    public final String toString() {
        return getClass().getSimpleName() + "[" + cause + "]";
    }
}
