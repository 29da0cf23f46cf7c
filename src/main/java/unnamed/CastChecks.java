/*
 * Throws ClassCastException whenever the argument is non-null, and does nothing for null.
 */
package unnamed;

public abstract class CastChecks {
  public static void assertNull(Object object) {
    if (object != null) {
      throw new ClassCastException();
    }
  }

}
