/*
 * Builds a class-file constant pool in one ByteVector and adds each entry once, through a map
 * keyed by tag plus a text key. Field and method references first get their parts' indexes, which
 * writes those parts to the pool before the reference itself.
 */
package bytecode.writer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A class being written: its constant pool, each constant added once, and its methods, chained
 * from firstMethod.
 */
public class ClassWriter {
    MethodWriter firstMethod;
    MethodWriter lastMethod;
    final ByteVector pool = new ByteVector();
    /**
     * Pool indexes start at 1, as the class file format leaves index 0 unused.
     */
    private int index = 1;
    private final Map<String, Item> items = new HashMap<>();

    public int newUTF8(String value) {
        // Keys join the tag and the text with a space, here 1 plus the string, so equal text under
        // different tags stays apart.
        Item item = items.get(1 + " " + value);
        if (item == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                // writeUTF writes a two-byte length then modified UTF-8, which is the body this
                // entry needs; text over 65535 encoded bytes throws and is rethrown as
                // IllegalArgumentException.
                new DataOutputStream(bytes).writeUTF(value);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            pool.putByte(1).putByteArray(bytes.toByteArray(), 0, bytes.size());
            item = add(1, value, 1);
        }
        return item.index;
    }

    /**
     * A class constant for an internal name such as "java/lang/String".
     */
    Item newClass(String value) {
        return newRef(7, value, newUTF8(value), -1);
    }

    Item newField(String owner, String name, String desc) {
        // The key is owner, dot, name and descriptor, such as
        // java/lang/System.outLjava/io/PrintStream;
        return newRef(9, owner + "." + name + desc, newClass(owner).index, newNameType(name, desc));
    }

    Item newMethod(String owner, String name, String desc, boolean itf) {
        // Interface owners get tag 11 instead of 10, so the same name and descriptor on both kinds
        // become two entries.
        return newRef(itf ? 11 : 10, owner + "." + name + desc, newClass(owner).index, newNameType(name, desc));
    }

    /**
     * Integer, Float, Long, Double or String constants.
     */
    Item newConst(Object cst) {
        Item item = items.get(type(cst) + " " + cst);
        if (item != null) {
            return item;
        } else if (cst instanceof String) {
            return newRef(8, (String) cst, newUTF8((String) cst), -1);
        } else if (cst instanceof Integer) {
            pool.putByte(3).putInt((Integer) cst);
        } else if (cst instanceof Float) {
            pool.putByte(4).putInt(Float.floatToRawIntBits((Float) cst));
        } else {
            // Long and Double take eight bytes, high half first, and two index slots: a Long added
            // at index 5 makes the next entry 7.
            long bits = cst instanceof Long ? (Long) cst : Double.doubleToRawLongBits((Double) cst);
            pool.putByte(type(cst)).putInt((int) (bits >>> 32)).putInt((int) bits);
            return add(type(cst), cst.toString(), 2);
        }
        return add(type(cst), cst.toString(), 1);
    }

    private static int type(Object cst) {
        return cst instanceof Integer ? 3 : cst instanceof Float ? 4 : cst instanceof Long ? 5
                : cst instanceof Double ? 6 : cst instanceof String ? 8 : -1;
    }

    private int newNameType(String name, String desc) {
        return newRef(12, name + " " + desc, newUTF8(name), newUTF8(desc)).index;
    }

    /**
     * An entry of two indexes (only the first when second is -1).
     */
    private Item newRef(int type, String key, int first, int second) {
        Item item = items.get(type + " " + key);
        if (item == null) {
            pool.putByte(type).putShort(first);
            // A second of -1 marks a single-index entry, as newClass and string constants use.
            if (second >= 0) {
                pool.putShort(second);
            }
            item = add(type, key, 1);
        }
        return item;
    }

    private Item add(int type, String key, int slots) {
        Item item = new Item(index, type);
        // slots is 2 for Long and Double and 1 for everything else.
        index += slots;
        items.put(type + " " + key, item);
        return item;
    }
}
