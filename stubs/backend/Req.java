package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the handlers see it: method, path without the leading '/', the path's variables,
 * the query, and the body (JSON, or form fields turned into an object).
 */
final class Req {

    final String method;
    final String path;
    final Map<String, String> query;
    final JsonObject body;
    final String rawBody;
    final Map<String, String> vars = new LinkedHashMap<>();

    Req(String method, String path, String rawQuery, String rawBody, String contentType) {
        this.method = method.toUpperCase();
        this.path = path;
        this.query = parseForm(rawQuery);
        this.rawBody = rawBody == null ? "" : rawBody;
        JsonObject parsed = null;
        String trimmed = this.rawBody.trim();
        if (trimmed.startsWith("{")) {
            try {
                parsed = Js.asObject(Js.parse(trimmed));
            } catch (RuntimeException ignored) {
            }
        } else if (!trimmed.isEmpty()) {
            parsed = new JsonObject();
            for (Map.Entry<String, String> field : parseForm(trimmed).entrySet()) {
                parsed.addProperty(field.getKey(), field.getValue());
            }
        }
        this.body = parsed == null ? new JsonObject() : parsed;
    }

    /** A named value: a path variable, else a query parameter, else a top-level body field. */
    String param(String name) {
        if (vars.containsKey(name)) return vars.get(name);
        if (query.containsKey(name)) return query.get(name);
        if (body.has(name)) return Js.text(body.get(name));
        return null;
    }

    String param(String name, String def) {
        String value = param(name);
        return value == null ? def : value;
    }

    int intParam(String name, int def) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) return def;
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean boolParam(String name, boolean def) {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) return def;
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    /** A body field (query as fall-back) kept as JSON, e.g. a nested object. */
    JsonElement element(String name) {
        if (body.has(name)) return body.get(name);
        if (query.containsKey(name)) return Js.el(query.get(name));
        return null;
    }

    JsonObject object(String name) {
        return Js.asObject(element(name));
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
