/*
 * Wraps a provider so that its value is created at most once and then shared by every get call,
 * across threads.
 */
package unnamed;

import javax.inject.Provider;

public final class DoubleCheckProvider<T> implements Provider<T> {
    /**
     * A sentinel instead of null, so a provider that returns null is still cached and never called
     * again.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Object instance = UNINITIALIZED;
    public volatile Provider<T> provider;

    public DoubleCheckProvider(Provider<T> provider) {
        this.provider = provider;
    }

    // Double-checked locking: the wrapped provider is called once, then released.
    @Override // javax.inject.Provider
    public final T get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = this.provider.get();
                    // The volatile write lets threads on the unlocked fast path see the stored
                    // result.
                    this.instance = result;
                    this.provider = null;
                }
            }
        }
        return (T) result;
    }
}
