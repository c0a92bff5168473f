package backend;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;

/** One response: HTTP status, content type and bytes. */
final class Res {

    final int code;
    final String contentType;
    final byte[] bytes;

    Res(int code, String contentType, byte[] bytes) {
        this.code = code;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    static Res json(JsonElement json) {
        return json(200, json);
    }

    static Res json(int code, JsonElement json) {
        return new Res(code, "application/json; charset=utf-8", Js.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static Res html(String html) {
        return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Res png(byte[] bytes) {
        return new Res(200, "image/png", bytes);
    }
}
