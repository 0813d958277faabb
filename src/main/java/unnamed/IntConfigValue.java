/*
 * Singleton that reads the flag from ConfigSources.DEFAULT_SOURCE on each call and returns its
 * value as an int.
 */
package unnamed;

public final class IntConfigValue implements ValueSupplier {
  public static final IntConfigValue INSTANCE = new IntConfigValue();

  @Override
  public final Object getAsInt() {
    ConfigFlag flag = (ConfigFlag) ConfigSources.DEFAULT_SOURCE.flags.get();
    return (int) flag.getValue();
  }
}
