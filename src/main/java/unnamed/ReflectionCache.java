/*
 * One public, non-final static slot, null at start, holding a MethodPair of two nullable Method
 * references that other code may set or replace.
 */
package unnamed;

import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public final class ReflectionCache {
  @Nullable
  public static MethodPair cachedPair = null;
  
  public static final class MethodPair {
    @Nullable public final Method first;
    @Nullable public final Method second;
    public MethodPair(final @Nullable Method first, final @Nullable Method second) {
      this.first = first;
      this.second = second;
    }
  }
}
