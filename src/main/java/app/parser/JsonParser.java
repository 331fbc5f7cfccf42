package app.parser;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;

import json.JsonObject;

/**
 * Reads a JSON object of objects, strings and numbers with android.util.JsonReader; numbers come
 * out as BigDecimal.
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
            throw new IllegalArgumentException(e);
        }
    }

    private JsonObject readObject(JsonReader reader) throws IOException {
        JsonObject object = new JsonObject();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();
            object.put(name, token == JsonToken.BEGIN_OBJECT ? readObject(reader)
                    : token == JsonToken.NUMBER ? new BigDecimal(reader.nextString()) : reader.nextString());
        }
        reader.endObject();
        return object;
    }
}
