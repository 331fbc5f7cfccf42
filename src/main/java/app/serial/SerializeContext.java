/*
 * Pairs a SerializeWriter with the current SerialContext and picks an ObjectSerializer per class;
 * serializers write through its out field.
 */
package app.serial;

import java.util.Enumeration;

/**
 * One serialization run: the output, the path of the value being written and the serializer
 * lookup.
 */
public class SerializeContext {
    public final SerializeWriter out;
    public SerialContext context;

    public SerializeContext(SerializeWriter out) {
        this.out = out;
    }

    public void setContext(SerialContext parent, Object object, Object fieldName, int features) {
        // Each call replaces the current context instead of stacking a second one beside it.
        this.context = new SerialContext(parent, object, fieldName, features, 0);
    }

    /**
     * Doubles, enums and enumerations get their serializers; other numbers and booleans are written
     * as they print, anything else as a JSON string.
     */
    public ObjectSerializer getObjectSerializer(Class<?> clazz) {
        // Compared by exact class, so only Double itself, not other numbers, gets
        // DoubleSerializer.
        if (clazz == Double.class) {
            return DoubleSerializer.instance;
        } else if (Enum.class.isAssignableFrom(clazz)) {
            return EnumSerializer.instance;
        } else if (Enumeration.class.isAssignableFrom(clazz)) {
            return EnumerationSerializer.INSTANCE;
        }
        // A new lambda each call: Integer 5 writes 5, Boolean true writes true, and any other
        // object writes its toString quoted and escaped by writeString.
        return (serializer, object, fieldName, fieldType, features) -> {
            if (object instanceof Number || object instanceof Boolean) {
                serializer.out.write(object.toString());
            } else {
                serializer.out.writeString(object.toString());
            }
        };
    }

    public void writeNull() {
        out.writeNull();
    }
}
