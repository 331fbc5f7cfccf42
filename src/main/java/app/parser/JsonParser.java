/*
 * Recursive reader that turns JSON text into a JsonObject tree. parseObject opens the reader,
 * readObject fills one object per brace pair, and readValue chooses the Java type by peeking at
 * the next token, recursing into nested objects and arrays.
 */
package app.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import json.JsonObject;

/**
 * Reads a JSON object with android.util.JsonReader; numbers come out as BigDecimal, true/false as
 * Boolean, arrays as List.
 */
public class JsonParser {
    private final String text;

    public JsonParser(String text) {
        this.text = text;
    }

    public JsonObject parseObject() {
        try {
            return readObject(new JsonReader(new StringReader(text)));
        } catch (IOException e) {
            // The checked IOException, raised for malformed text, is rethrown unchecked as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    private JsonObject readObject(JsonReader reader) throws IOException {
        JsonObject object = new JsonObject();
        reader.beginObject();
        while (reader.hasNext()) {
            object.put(reader.nextName(), readValue(reader));
        }
        reader.endObject();
        return object;
    }

    private Object readValue(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.BEGIN_OBJECT) {
            return readObject(reader);
        } else if (token == JsonToken.BEGIN_ARRAY) {
            List<Object> list = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readValue(reader));
            }
            reader.endArray();
            return list;
        } else if (token == JsonToken.NUMBER) {
            // The number's own text goes to BigDecimal, so digits stay exact: 0.1 stays 0.1 and
            // 12345678901234567890 keeps every digit.
            return new BigDecimal(reader.nextString());
        } else if (token == JsonToken.BOOLEAN) {
            return reader.nextBoolean();
        } else if (token == JsonToken.NULL) {
            reader.nextNull();
            // A JSON null becomes a Java null, stored under its key or in its list.
            return null;
        }
        // The token left at a value position is a string.
        return reader.nextString();
    }
}
