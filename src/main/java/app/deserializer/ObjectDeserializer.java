/*
 * Contract for a per-type reader that builds a value from a JsonParser.
 */
package app.deserializer;

import java.lang.reflect.Type;

import app.parser.JsonParser;

/**
 * Reads one value of the type it is registered for from the parser.
 */
public interface ObjectDeserializer {
    <T> T deserialize(JsonParser parser, Type type, Object fieldName);

    int getVersion();
}
