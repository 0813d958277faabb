/*
 * Int ids for attributes, one public static final field each.
 */
package unnamed;

/**
 * Attribute resource ids.
 */
public final class AttrResources {
  public static final int alpha = 0x7f04003b;
  public static final int elevation = 0x7f04019b;
  /**
   * Set in the static block rather than here, so unlike the other fields it is not a compile-time
   * constant, and callers read its value at runtime instead of inlining it.
   */
  public static final int drawerLayoutStyle;
  public static final int font = 0x7f0401f5;
  public static final int fontStyle = 0x7f0401fe;
  public static final int fontWeight = 0x7f040200;
  public static final int ttcIndex = 0x7f0404c3;
  public static final int fontVariationSettings = 0x7f0401ff;
  public static final int fontProviderAuthority = 0x7f0401f7;
  public static final int fontProviderPackage = 0x7f0401fb;
  public static final int fontProviderQuery = 0x7f0401fc;
  public static final int fontProviderCerts = 0x7f0401f8;
  public static final int fontProviderFetchStrategy = 0x7f0401f9;
  public static final int fontProviderFetchTimeout = 0x7f0401fa;

  static {
    drawerLayoutStyle = 0x7f040190;
  }
}
