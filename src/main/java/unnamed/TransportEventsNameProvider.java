/*
 * Provider that returns the same fixed channel name string on every get call. Holder keeps one
 * shared instance of it.
 */
package unnamed;

import javax.inject.Provider;

public final class TransportEventsNameProvider implements Provider {
  public static final class Holder {
    public static final TransportEventsNameProvider INSTANCE = new TransportEventsNameProvider();
  }

  @Override
  public Object get() {
    return "com.google.android.datatransport.events";
  }
}
