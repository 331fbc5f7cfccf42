/*
 * Value stored in ClassWriter's map for each distinct constant; its index is what newUTF8 and the
 * other new methods give back to callers.
 */
package bytecode.writer;

/**
 * One constant pool entry: its index and tag (5 long and 6 double take two slots). intVal caches
 * the argument sizes of a method reference.
 */
final class Item {
    final int index;
    final int type;
    int intVal;

    Item(int index, int type) {
        this.index = index;
        this.type = type;
    }
}
