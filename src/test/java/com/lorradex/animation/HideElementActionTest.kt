/*
 * Checks that HideElementAction hands itself to its callback once it finishes. It finishes at once
 * when its JSON has no id, the id matches no widget, or the matching widget is not an
 * AnimatedWidget. For an animated match it starts that widget's animator and reports only after
 * the animation ends, which the test reaches by advancing the main looper one second.
 */
package com.lorradex.animation

import android.os.Looper
import com.lorradex.effect.AnimatedWidget
import com.lorradex.props.Props
import com.lorradex.widget.Widget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HideElementActionTest {
    @Test
    fun hidesTheAnimatedTargetThenFinishes() {
        val root = Widget("root")
        val btn = AnimatedWidget("btn")
        val label = Widget("label")
        root.add(btn)
        root.add(label)
        val finished = mutableListOf<Any>()
        // Records each action passed in, so the list order is the order in which the actions
        // finished.
        val done = Props.Callback2 { finished += it }

        // With no id, an unknown id or a target that is not animated, the action finishes at once.
        val early = listOf(HideElementAction(label, "{}", done), HideElementAction(label, """{"id":"nope"}""", done),
            HideElementAction(btn, """{"id":"label"}""", done))
        early.forEach { it.animateOutById() }
        assertEquals(early, finished)
        // The id is resolved across the tree: an action on label finds its sibling btn.
        val action = HideElementAction(label, """{"id":"btn"}""", done)
        action.animateOutById()
        assertTrue(btn.animator.isStarted)
        // Still 3, because the started action has not reported yet.
        assertEquals(3, finished.size)

        // One second of looper time lets the animator run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(btn.animator.isRunning)
        assertEquals(early + action, finished)
    }
}
