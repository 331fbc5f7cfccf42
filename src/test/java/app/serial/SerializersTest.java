/*
 * Exercises DoubleSerializer, EnumSerializer and EnumerationSerializer through write, which builds
 * a context over a SerializeWriter with the given features and returns the text produced.
 */
package app.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SerializersTest {

    private enum Mode { GRID, LIST }

    private static String write(ObjectSerializer serializer, Object value, SerializerFeature... features) {
        SerializeContext context = new SerializeContext(new SerializeWriter(features));
        serializer.write(context, value, null, null, 0);
        return context.out.toString();
    }

    @Test
    public void doubleSerializerWritesNumbersNullsAndFormats() {
        assertEquals("2.5", write(DoubleSerializer.instance, 2.5));
        // Whole doubles drop the fraction; WriteClassName adds a D suffix, and NaN and null both
        // print null unless WriteNullNumberAsZero asks for 0.
        assertEquals("3", write(DoubleSerializer.instance, 3.0));
        assertEquals("3D", write(DoubleSerializer.instance, 3.0, SerializerFeature.WriteClassName));
        assertEquals("null", write(DoubleSerializer.instance, Double.NaN));
        assertEquals("null", write(DoubleSerializer.instance, null));
        assertEquals("0", write(DoubleSerializer.instance, null, SerializerFeature.WriteNullNumberAsZero));
        // A pattern given to the constructor formats the value, so 3.14159 with "0.00" gives 3.14.
        assertEquals("3.14", write(new DoubleSerializer("0.00"), 3.14159));
    }

    @Test
    public void enumAndEnumerationSerializersWriteTheirValues() {
        assertEquals("\"GRID\"", write(EnumSerializer.instance, Mode.GRID));
        // Each element is written by its kind: an enum as its quoted name, null bare, a number as
        // is, and a string with its inner quote escaped.
        assertEquals("[\"LIST\",null,1.5,\"a\\\"b\"]", write(EnumerationSerializer.INSTANCE,
                Collections.enumeration(Arrays.asList(Mode.LIST, null, 1.5, "a\"b"))));
        assertEquals("[]", write(EnumerationSerializer.INSTANCE, null, SerializerFeature.WriteNullListAsEmpty));

        SerializeContext context = new SerializeContext(new SerializeWriter());
        EnumerationSerializer.INSTANCE.write(context, Collections.enumeration(Arrays.asList(1.0)), "f", null, 0);
        // After a write under field name "f", the context's own context field must be null again.
        assertNull(context.context);
    }
}
