/*
 * Throws ClassCastException for any non-null argument and returns silently for null.
 */
package unnamed;

public abstract class CastGuard {
  public static void assertNull(Object expectedNull) {
    if (expectedNull != null) throw new ClassCastException();
  }
}
