package jsonutil;

import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public final class JsonNamePromoter {
    public static JsonNamePromoter instance;

    /**
     * Throws IllegalStateException unless the next token is a name; the name then reads as a
     * string value.
     */
    public static void promoteNameToValue(JsonReader reader) throws IOException {
        // Gson keeps the peek state of both readers private, and its own accessor does this work.
        JsonReaderInternalAccess.INSTANCE.promoteNameToValue(reader);
    }
}
