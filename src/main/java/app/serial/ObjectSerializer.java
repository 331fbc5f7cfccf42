/*
 * Pluggable writer looked up through SerializeContext.getObjectSerializer and handed that context
 * to write into.
 */
package app.serial;

import java.lang.reflect.Type;

/**
 * Writes one value of the type it is registered for.
 */
public interface ObjectSerializer {
    void write(SerializeContext serializer, Object object, Object fieldName, Type fieldType, int features);
}
