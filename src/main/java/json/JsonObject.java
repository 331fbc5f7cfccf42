/*
 * getString returns null for a missing key or a null value, else the value's toString, e.g. a
 * BigDecimal's digits.
 */
package json;

import java.util.LinkedHashMap;

/**
 * A parsed JSON object: values are JsonObject, List, String, BigDecimal, Boolean or null.
 */
public class JsonObject extends LinkedHashMap<String, Object> {
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }
}
