package app.parser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import json.JsonObject;

/**
 * Reads JSON text; numbers come out as BigDecimal, arrays as List.
 */
public class JsonParser {
    private final String text;
    private int pos;

    public JsonParser(String text) {
        this.text = text;
    }

    public JsonObject parseObject() {
        Object value = parseValue();
        if (!(value instanceof JsonObject)) {
            throw error("object expected");
        }
        return (JsonObject) value;
    }

    private Object parseValue() {
        switch (skipSpace()) {
            case '{':
                JsonObject object = new JsonObject();
                pos++;
                if (skipSpace() == '}') {
                    pos++;
                    return object;
                }
                do {
                    if (skipSpace() != '"') {
                        throw error("name expected");
                    }
                    String name = parseString();
                    if (skipSpace() != ':') {
                        throw error("':' expected");
                    }
                    pos++;
                    object.put(name, parseValue());
                } while (more('}'));
                return object;
            case '[':
                List<Object> list = new ArrayList<>();
                pos++;
                if (skipSpace() == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(parseValue());
                } while (more(']'));
                return list;
            case '"':
                return parseString();
            case 't':
                return literal("true", Boolean.TRUE);
            case 'f':
                return literal("false", Boolean.FALSE);
            case 'n':
                return literal("null", null);
            default:
                int start = pos;
                while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0) {
                    pos++;
                }
                if (start == pos) {
                    throw error("value expected");
                }
                return new BigDecimal(text.substring(start, pos));
        }
    }

    private String parseString() {
        StringBuilder buf = new StringBuilder();
        pos++;
        for (char ch = peek(); ch != '"'; ch = peek()) {
            pos++;
            if (ch == '\\') {
                ch = peek();
                pos++;
                switch (ch) {
                    case 'b': ch = '\b'; break;
                    case 'f': ch = '\f'; break;
                    case 'n': ch = '\n'; break;
                    case 'r': ch = '\r'; break;
                    case 't': ch = '\t'; break;
                    case 'u':
                        ch = (char) Integer.parseInt(text.substring(pos, Math.min(pos + 4, text.length())), 16);
                        pos += 4;
                        break;
                    default:
                        break;
                }
            }
            buf.append(ch);
        }
        pos++;
        return buf.toString();
    }

    private Object literal(String word, Object value) {
        if (!text.startsWith(word, pos)) {
            throw error("value expected");
        }
        pos += word.length();
        return value;
    }

    /**
     * Consumes a ',' (true: another member follows) or the closing char (false).
     */
    private boolean more(char close) {
        char ch = skipSpace();
        pos++;
        if (ch == ',') {
            return true;
        } else if (ch == close) {
            return false;
        }
        throw error("',' or '" + close + "' expected");
    }

    private char skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return peek();
    }

    private char peek() {
        if (pos >= text.length()) {
            throw error("unexpected end");
        }
        return text.charAt(pos);
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at " + pos);
    }
}
