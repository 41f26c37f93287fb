package jsonutil;

import com.google.gson.JsonPrimitive;
import com.kwad.sdk.r_2;

import java.util.Iterator;
import java.util.Map;

public final class JsonNamePromoter {
    public static JsonNamePromoter instance;

    /**
     * Throws IllegalStateException unless the next token is a name. A peeked value of 0 means
     * nothing is buffered yet, so doPeek runs first.
     */
    public static void promoteNameToValue(JsonReaderBase reader) throws FloatWindowController {
        if (!(reader instanceof com.google.gson.internal.bind.d)) {
            int state = reader.peeked;
            if (state == 0) {
                state = reader.doPeek();
            }
            // Each name state is swapped in place for its value state, so the following string
            // read returns the name.
            if (state == 13) {
                reader.peeked = 9;
                return;
            }
            if (state == 12) {
                reader.peeked = 8;
                return;
            }
            if (state == 14) {
                reader.peeked = 10;
                return;
            }
            throw new IllegalStateException("Expected a name but was " + r_2.D(reader.peek()) + reader.locationString());
        }
        com.google.gson.internal.bind.d treeReader = (com.google.gson.internal.bind.d) reader;
        treeReader.N(5);
        // The entry's value goes to T before the key, which is wrapped as a JsonPrimitive string.
        Map.Entry entry = (Map.Entry) ((Iterator) treeReader.R()).next();
        treeReader.T(entry.getValue());
        treeReader.T(new JsonPrimitive((String) entry.getKey()));
    }
}
