package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

/**
 * Small JSON helpers of the backend replacement: building objects from key/value pairs and
 * reading values with defaults.
 */
final class Js {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Js() {
    }

    /** An object from alternating keys and values (String, Number, Boolean, JsonElement, null). */
    static JsonObject o(Object... keyValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(json, (String) keyValues[i], keyValues[i + 1]);
        }
        return json;
    }

    static JsonObject put(JsonObject json, String key, Object value) {
        json.add(key, el(value));
        return json;
    }

    static JsonElement el(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) array.add(el(item));
            return array;
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    static JsonArray arr(Object... items) {
        JsonArray array = new JsonArray();
        for (Object item : items) array.add(el(item));
        return array;
    }

    static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) return JsonNull.INSTANCE;
        return new JsonParser().parse(text);
    }

    /** The element as an object: an object as is, a string holding JSON parsed, else null. */
    static JsonObject asObject(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) return element.getAsJsonObject();
        if (element.isJsonPrimitive()) {
            try {
                JsonElement parsed = parse(element.getAsString());
                if (parsed.isJsonObject()) return parsed.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    static JsonArray asArray(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonArray()) return element.getAsJsonArray();
        if (element.isJsonPrimitive()) {
            try {
                JsonElement parsed = parse(element.getAsString());
                if (parsed.isJsonArray()) return parsed.getAsJsonArray();
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    /** A primitive's text (numbers and booleans as written), null for anything else. */
    static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) return element.getAsString();
        return element.toString();
    }

    static String str(JsonObject json, String key, String def) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) return def;
        String value = text(json.get(key));
        return value == null ? def : value;
    }

    static int i(JsonObject json, String key, int def) {
        String value = str(json, key, null);
        if (value == null || value.trim().isEmpty()) return def;
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double d(JsonObject json, String key, double def) {
        String value = str(json, key, null);
        if (value == null || value.trim().isEmpty()) return def;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean b(JsonObject json, String key, boolean def) {
        String value = str(json, key, null);
        if (value == null || value.trim().isEmpty()) return def;
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    static JsonObject obj(JsonObject json, String key) {
        return json == null ? null : asObject(json.get(key));
    }

    static JsonArray array(JsonObject json, String key) {
        JsonArray array = json == null ? null : asArray(json.get(key));
        return array == null ? new JsonArray() : array;
    }

    static JsonObject copy(JsonObject json) {
        return json == null ? null : json.deepCopy();
    }
}
