/*
 * Checks that ServiceFactory, invoked with a type code, answers the object for that code: 5 sets
 * up the shared AdInitCallback and returns Unit, 6 returns the JSON media type with UTF-8, and 14
 * returns a fixed integer.
 */
package app.beauty

import kit.AdInitCallback
import okhttp3.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceFactoryTest {
    @Test
    fun eachTypeAnswersItsObject() {
        // Type 5 makes the shared callback once and initialises it on every call.
        AdInitCallback.instance = null
        // Clearing instance first makes this call the one that creates the callback, so the
        // assertSame below proves a second call reuses it.
        assertEquals(Unit, ServiceFactory(5)())
        val shared = AdInitCallback.instance
        // Resetting the flag shows that the second call initialises the existing object again.
        shared.initialized = false
        ServiceFactory(5)()
        assertSame(shared, AdInitCallback.instance)
        assertTrue(shared.initialized)

        val json = ServiceFactory(6)() as MediaType
        assertEquals("application/json; charset=utf-8", json.toString())
        assertEquals(Charsets.UTF_8, json.charset())
        assertEquals(33554432, ServiceFactory(14)())
    }
}
