/*
 * Argument check for counts and sizes that must not be negative; zero passes.
 */
package app.collect;

final class Preconditions {
    /**
     * Returns value, or throws IllegalArgumentException naming it when it is negative.
     */
    static int checkNonnegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }
}
