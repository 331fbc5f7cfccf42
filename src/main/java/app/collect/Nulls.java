/*
 * Provides an identity function and a typed null value for any type.
 */
package app.collect;

final class Nulls {
   static <T> T identity(T value) {
      return value;
   }

   static <T> T nullValue() {
      return null;
   }
}
