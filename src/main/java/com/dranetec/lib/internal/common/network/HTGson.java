/*
 * Holds one lazily built Gson that the network and preferences code share, so every JSON read or
 * write uses the same Date handling and exclusion rules. gson() builds it on the first call under
 * the class lock. DateAdapter converts dates through DateTimeUtility, and two ExposeExclusion
 * instances, one per direction, apply the @Expose flags.
 */
package com.dranetec.lib.internal.common.network;

import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * The Gson the library reads and writes server JSON with: dates are ISO 8601 in UTC (see
 * DateTimeUtility), and fields marked @Expose(serialize = false, deserialize = false) are left out.
 */
public class HTGson {

    private static Gson gson;

    /**
     * synchronized so that two threads making the first call at once cannot build two instances;
     * later calls return the cached one.
     */
    public static synchronized Gson gson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateAdapter())
                    .addSerializationExclusionStrategy(new ExposeExclusion(true))
                    .addDeserializationExclusionStrategy(new ExposeExclusion(false))
                    .create();
        }
        return gson;
    }

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(DateTimeUtility.getFormattedTime(src));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String text = json.getAsString();
            // An empty string reads as null. Any other text goes to getFormattedDate, which falls
            // back to the current time when it cannot parse, so a malformed date never fails the
            // whole object.
            return text.isEmpty() ? null : DateTimeUtility.getFormattedDate(text);
        }
    }

    private static class ExposeExclusion implements com.google.gson.ExclusionStrategy {

        private final boolean serialize;

        ExposeExclusion(boolean serialize) {
            this.serialize = serialize;
        }

        @Override
        public boolean shouldSkipField(com.google.gson.FieldAttributes f) {
            com.google.gson.annotations.Expose expose = f.getAnnotation(com.google.gson.annotations.Expose.class);
            // Fields without @Expose are kept in both directions. With it, the flag for this
            // strategy's direction decides: e.g. @Expose(serialize = false) skips the field when
            // writing but not when reading.
            return expose != null && (serialize ? !expose.serialize() : !expose.deserialize());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }
}
