/*
 * Checks that JsonNamePromoter.promoteNameToValue lets a reader that has just entered an object
 * read the pending name as an ordinary string value. It is tried on a streaming JsonReader and on
 * Gson's JsonTreeReader, and a reader positioned at an array element must throw
 * IllegalStateException.
 */
package jsonutil

import java.io.StringReader

import com.google.gson.JsonParser
import com.google.gson.internal.bind.JsonTreeReader
import com.google.gson.stream.JsonReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonNamePromoterTest {
    @Test
    fun promotesAMapKeyToAValue() {
        val stream = JsonReader(StringReader("""{"7":true}""")).apply { beginObject() }
        JsonNamePromoter.promoteNameToValue(stream)
        // The key "7" comes back as a string, followed by the entry's boolean value.
        assertEquals("7", stream.nextString())
        assertTrue(stream.nextBoolean())
        // A tree reader pushes the entry's value, then its key.
        val tree = JsonTreeReader(JsonParser.parseString("""{"k":"v"}""")).apply { beginObject() }
        JsonNamePromoter.promoteNameToValue(tree)
        assertEquals(listOf("k", "v"), listOf(tree.nextString(), tree.nextString()))
        val array = JsonReader(StringReader("[1]")).apply { beginArray() }
        // Inside an array there is no name to promote, so the reader's own message is expected,
        // beginning "Expected a name but was NUMBER".
        val e = assertThrows(IllegalStateException::class.java) { JsonNamePromoter.promoteNameToValue(array) }
        assertTrue(e.message, e.message!!.startsWith("Expected a name but was NUMBER"))
    }
}
