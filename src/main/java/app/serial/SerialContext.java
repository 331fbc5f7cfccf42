/*
 * Forms a chain from a nested value up to the root, each node holding the object being written,
 * the key it sits under and its feature flags. toString renders the chain as a path such as
 * $.items[2].name, with $ at the root. The fieldHash constructor argument is not stored.
 */
package app.serial;

public class SerialContext {
    public final SerialContext parent;
    public final Object target;
    public final Object key;
    public final int features;

    public SerialContext(SerialContext parent, Object target, Object field, int features, int fieldHash) {
        this.parent = parent;
        this.target = target;
        this.key = field;
        this.features = features;
    }

    /**
     * Recurses to the parent first, so the keys come out in root-to-leaf order.
     */
    protected void appendPath(StringBuilder buf) {
        if (parent ==null) {
            buf.append('$');
        } else {
            parent.appendPath(buf);
            if (key == null) {
                // A char plus a String concatenates, so a null key appends ".null".
                buf.append('.' + "null");
            } else if (key instanceof Integer) {
                buf.append('[');
                buf.append(((Integer)key).intValue());
                buf.append(']');
            } else {
                buf.append('.');

                String keyString = key.toString();

                // A key is plain only if each char is an ASCII letter, an ASCII digit or above
                // 128; any other char, such as '-', '_' or 128 itself, marks it special.
                boolean special = false;
                for (int i = 0; i < keyString.length(); ++i) {
                    char ch = keyString.charAt(i);
                    if (!(
                            (ch >= '0' && ch <= '9')
                            || (ch >= 'A' && ch <= 'Z')
                            || (ch >= 'a' && ch <= 'z')
                            || (ch > 128)
                    )) {
                        special = true;
                        break;
                    }
                }

                if (special) {
                    for (int i = 0; i < keyString.length(); ++i) {
                        char ch = keyString.charAt(i);

                        // Trace: a backslash gets three backslashes here plus itself at the end,
                        // four in all; other special chars get two before them, so "a-b" becomes
                        // a\\-b.
                        if (ch == '\\') {
                            buf.append('\\');
                            buf.append('\\');
                            buf.append('\\');
                        } else if (ch >= '0' && ch <= '9'
                                || ch >= 'A' && ch <= 'Z'
                                || ch >= 'a' && ch <= 'z'
                                || (ch > 128)
                        ) {
                            buf.append(ch);
                            continue;
                        } else {
                            buf.append('\\');
                            buf.append('\\');
                        }
                        buf.append(ch);

                    }
                } else {
                    buf.append(keyString);
                }
            }
        }
    }

    @Override
    public String toString() {
        // The root returns "$" without building a buffer, the same text appendPath writes for it.
        if (parent == null) {
            return "$";
        }

        StringBuilder buf = new StringBuilder();
        appendPath(buf);
        return buf.toString();
    }
}
