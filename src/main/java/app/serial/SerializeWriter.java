/*
 * Append-only JSON builder over one StringBuilder. The SerializerFeature flags fixed at
 * construction change how nulls and doubles come out. Strings and field names go through
 * writeString for quoting and escaping.
 */
package app.serial;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * JSON text under construction; toString() gives what was written.
 */
public class SerializeWriter {
    private final StringBuilder buf = new StringBuilder();
    private final Set<SerializerFeature> features = EnumSet.noneOf(SerializerFeature.class);

    public SerializeWriter(SerializerFeature... features) {
        this.features.addAll(Arrays.asList(features));
    }

    public boolean isEnabled(SerializerFeature feature) {
        return features.contains(feature);
    }

    public SerializeWriter append(char c) {
        // Same as write(char), but returns this so appends can chain.
        buf.append(c);
        return this;
    }

    public void write(char c) {
        buf.append(c);
    }

    public void write(String text) {
        buf.append(text);
    }

    public void writeNull() {
        buf.append("null");
    }

    /**
     * With the feature on, a null number is written as 0 and a null list as [].
     */
    public void writeNullAs(SerializerFeature feature) {
        if (!isEnabled(feature)) {
            writeNull();
        } else {
            // Any enabled feature other than WriteNullNumberAsZero gives [].
            buf.append(feature == SerializerFeature.WriteNullNumberAsZero ? "0" : "[]");
        }
    }

    /**
     * A whole value drops its ".0"; under WriteClassName a D suffix keeps it a double.
     */
    public void writeDouble(double value, boolean checkWriteClassName) {
        String text = Double.toString(value);
        if (text.endsWith(".0")) {
            // 3.0 becomes 3, while 2.5 and 1.0E10 stay as they are; with WriteClassName on and
            // checkWriteClassName true, 3.0 is written as 3D.
            text = text.substring(0, text.length() - 2);
        }
        buf.append(text);
        if (checkWriteClassName && isEnabled(SerializerFeature.WriteClassName)) {
            buf.append('D');
        }
    }

    public void writeEnum(Enum<?> value) {
        writeString(value.name());
    }

    /**
     * text must not be null; writeStringField checks before calling here.
     */
    public void writeString(String text) {
        buf.append('"');
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // A quote or backslash gets a backslash in front of it.
            if (ch == '"' || ch == '\\') {
                buf.append('\\').append(ch);
            } else if (ch < ' ') {
                // Characters below space become a six-character backslash-u escape in lowercase
                // hex, newline as 000a; all other characters, non-ASCII included, pass through
                // unchanged.
                buf.append(String.format("\\u%04x", (int) ch));
            } else {
                buf.append(ch);
            }
        }
        buf.append('"');
    }

    public void writeDecimalField(char separator, String name, BigDecimal value) {
        writeFieldName(separator, name);
        // BigDecimal.toString may use exponent form, so a value parsed from 1E3 is written as
        // 1E+3.
        buf.append(value == null ? "null" : value.toString());
    }

    public void writeStringField(char separator, String name, String value) {
        writeFieldName(separator, name);
        if (value == null) {
            writeNull();
        } else {
            writeString(value);
        }
    }

    /**
     * Writes the separator, then the quoted name and a colon: separator ',' with name size gives
     * ,"size":
     */
    private void writeFieldName(char separator, String name) {
        buf.append(separator);
        writeString(name);
        buf.append(':');
    }

    @Override
    public String toString() {
        return buf.toString();
    }
}
