package ads;

import java.util.Arrays;

public final class AdCallback {
    /**
     * The type descriptor of a class: "I", "[J", "Ljava/lang/String;".
     */
    public static String nameOf(Class<?> clazz) {
        if (clazz.isPrimitive()) {
            return String.valueOf("VZCBSIFJD".charAt(Arrays.asList(void.class, boolean.class,
                    char.class, byte.class, short.class, int.class, float.class, long.class,
                    double.class).indexOf(clazz)));
        }
        String name = clazz.getName().replace('.', '/');
        return clazz.isArray() ? name : "L" + name + ";";
    }
}
