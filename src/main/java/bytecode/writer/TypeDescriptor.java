/*
 * Builds an object type descriptor from a Class by turning dots into slashes and wrapping the name
 * in L and ;.
 */
package bytecode.writer;

public final class TypeDescriptor {
    /**
     * The type descriptor of a class that is neither primitive nor an array: "Ljava/lang/String;".
     */
    public static String nameOf(Class<?> clazz) {
        return "L" + clazz.getName().replace('.', '/') + ";";
    }
}
