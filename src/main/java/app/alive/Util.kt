package app.alive

import java.util.Collections

/**
 * Read-only list helpers for the connection layer (okhttp keeps its own internal).
 */
object Util {
    /** An unmodifiable list of [elements]. */
    fun <T> immutableListOf(vararg elements: T): List<T> =
        Collections.unmodifiableList(elements.toList())

    /** An unmodifiable copy of [list], so later changes to [list] don't show. */
    fun <T> toImmutableList(list: List<T>): List<T> = Collections.unmodifiableList(list.toList())
}
