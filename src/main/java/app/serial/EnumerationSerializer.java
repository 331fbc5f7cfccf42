/*
 * Writes an Enumeration as a JSON array, consuming it element by element and handing each non-null
 * element to the serializer found for its runtime class. It pushes a serial context for the
 * enumeration before writing and restores the caller's context in a finally block, so the previous
 * context comes back even if an element throws.
 */
package app.serial;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Enumeration;

/**
 * {@linkplain Enumeration} 序列化器
 */
public class EnumerationSerializer implements ObjectSerializer {

    public static EnumerationSerializer INSTANCE = new EnumerationSerializer();

    @Override
    public void write(SerializeContext serializer, Object object, Object fieldName, Type fieldType, int features) {
        SerializeWriter out = serializer.out;
        if (object == null) {
            out.writeNullAs(SerializerFeature.WriteNullListAsEmpty);
            return;
        }

        boolean writeClassName = out.isEnabled(SerializerFeature.WriteClassName);

        Type elementType = null;
        // The element type is taken from a generic field type only when class names are written;
        // otherwise every item gets a null type.
        if (writeClassName && fieldType instanceof ParameterizedType) {
            ParameterizedType param = (ParameterizedType) fieldType;
            elementType = param.getActualTypeArguments()[0];
        }

        Enumeration<?> v = (Enumeration<?>) object;

        SerialContext context = serializer.context;
        serializer.setContext(context, v, fieldName, 0);

        int i = 0;
        try {
            out.append('[');
            // This consumes the enumeration, so the same object writes as an empty array a second
            // time.
            for (; v.hasMoreElements(); ++i) {
                Object item = v.nextElement();

                if (i != 0) {
                    out.append(',');
                }

                if (item == null) {
                    out.writeNull();
                } else {
                    Class<?> clazz = item.getClass();
                    ObjectSerializer itemSerializer = serializer.getObjectSerializer(clazz);


                    // The index goes in as an Integer field name, which SerialContext renders in
                    // bracket form, and each element gets features 0.
                    itemSerializer.write(serializer, item, Integer.valueOf(i), elementType, 0);
                }
            }
            out.append(']');
        } finally {
            serializer.context = context;
        }
    }
}
