/*
 * Parses JVM descriptors into Type values and turns them into source-style names or local slot
 * counts. getArgumentTypes walks a method descriptor one parameter at a time, and
 * getArgumentsAndReturnSizes builds on it.
 */
package bytecode.writer;

import java.util.ArrayList;
import java.util.List;

/**
 * A Java type as a descriptor, e.g. "I", "[J" or "Ljava/lang/String;".
 */
public class Type {
    private static final String PRIMITIVES = "VZCBSIFJD";
    private static final String[] PRIMITIVE_NAMES = {
            "void", "boolean", "char", "byte", "short", "int", "float", "long", "double"};

    private final String desc;

    private Type(String desc) {
        this.desc = desc;
    }

    /**
     * The parameter types of a method descriptor such as "(I[JLjava/lang/String;)V".
     */
    public static Type[] getArgumentTypes(String methodDesc) {
        List<Type> types = new ArrayList<>();
        // Index 0 is '(' so parsing starts after it and stops at ')'.
        int i = 1;
        while (methodDesc.charAt(i) != ')') {
            int start = i;
            while (methodDesc.charAt(i) == '[') {
                i++;
            }
            // After the brackets, one char is a primitive, while 'L' runs to the next ';'; e.g.
            // "[Ljava/lang/String;" spans from the '[' to just past the ';'.
            if (methodDesc.charAt(i++) == 'L') {
                i = methodDesc.indexOf(';', i) + 1;
            }
            types.add(new Type(methodDesc.substring(start, i)));
        }
        return types.toArray(new Type[0]);
    }

    /**
     * The source form: "int", "java.lang.String", "long[][]".
     */
    public String getClassName() {
        // Brackets only lead, so their count is lastIndexOf('[') + 1; "[[J" gives 2 and becomes
        // "long[][]".
        int dims = desc.lastIndexOf('[') + 1;
        int primitive = PRIMITIVES.indexOf(desc.charAt(dims));
        StringBuilder name = new StringBuilder(primitive >= 0 ? PRIMITIVE_NAMES[primitive]
                : desc.substring(dims + 1, desc.length() - 1).replace('/', '.'));
        for (int i = 0; i < dims; i++) {
            name.append("[]");
        }
        return name.toString();
    }

    /**
     * Argument slots (with one for this) shifted left by 2, or'ed with the return value's slots.
     */
    public static int getArgumentsAndReturnSizes(String methodDesc) {
        int argSize = 1;
        for (Type t : getArgumentTypes(methodDesc)) {
            // Only a bare long or double takes two slots; an array of them such as "[J" is one
            // reference and takes one.
            argSize += t.desc.equals("J") || t.desc.equals("D") ? 2 : 1;
        }
        char ret = methodDesc.charAt(methodDesc.indexOf(')') + 1);
        // E.g. "(IJ)D": args 1 + 1 + 2 = 4, shifted gives 16, or'ed with 2 for the double gives
        // 18.
        return argSize << 2 | (ret == 'V' ? 0 : ret == 'J' || ret == 'D' ? 2 : 1);
    }
}
