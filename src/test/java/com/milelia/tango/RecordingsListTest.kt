/*
 * Checks the recordings list on the main screen. It must show files in listFiles order with an ad
 * row after each pair, and a single empty row when there are no files. A swipe must remove a row,
 * undo must restore it, and each file must be deleted once its snackbar closes. Rows are read
 * through findViewHolderForAdapterPosition, so each row must be laid out.
 */
package com.milelia.tango

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.ads.nativetemplates.TemplateView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecordingsListTest {

    private fun rowsOf(activity: MainActivity): RecyclerView = activity.findViewById(R.id.recyclerView)

    /**
     * Ad rows are TemplateView; every other row is read by its title text.
     */
    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        list.findViewHolderForAdapterPosition(it)!!.itemView.let { row ->
            if (row is TemplateView) "ad" else row.findViewById<TextView>(R.id.title).text.toString()
        }
    }

    /**
     * Each file gets its own name as content, so none is empty.
     */
    private fun files(vararg names: String) = names.map { File(recordings(), it).apply { writeText(it) } }

    /** Drags the row across the list as a finger does, and lets ItemTouchHelper finish. */
    private fun swipe(list: RecyclerView, row: Int) {
        val view = list.findViewHolderForAdapterPosition(row)!!.itemView
        val y = view.top + view.height / 2f
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) = list.dispatchTouchEvent(
            MotionEvent.obtain(start, start + step * 10, action, 5f + step * list.width / 10f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step)
        touch(MotionEvent.ACTION_UP, 10)
        // Gives the swipe animation time to finish and onSwiped time to run.
        idleFor(1000)
    }

    private fun waitGone(file: File) {
        for (i in 0 until 100) if (file.exists()) Thread.sleep(20)
    }

    @Test
    fun listsFilesWithAnAdAfterEachPair() {
        files("a.mp3", "b.mp3", "c.mp3", "d.mp3", "e.mp3")
        val list = rowsOf(launch().get())
        val expected = recordings().listFiles()!!.map { it.name }.toMutableList()
        // Five files give a, b, ad, c, d, ad, e. The second index is 5 because the first insert
        // already shifted the later names by one.
        expected.add(2, "ad")
        expected.add(5, "ad")
        assertEquals(expected, names(list))
    }

    @Test
    fun noFilesShowsTheEmptyRow() {
        val list = rowsOf(launch().get())
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(list.findViewHolderForAdapterPosition(0)!!.itemView is LottieAnimationView)
    }

    @Test
    fun swipeThenUndoPutsTheRowBack() {
        val kept = files("a.mp3", "b.mp3", "c.mp3")
        val activity = launch().get()
        val list = rowsOf(activity)
        val before = names(list)
        // With three files the rows are a, b, ad, c, so row 3 maps to list index 3 - 3/3 = 2, the
        // third file. The row count drops from four to two.
        swipe(list, 3)
        assertEquals(2, list.adapter!!.itemCount)
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        // Lets the snackbar timer run and gives any deletion off the main thread time to act
        // before the files are checked.
        idleFor(5000)
        Thread.sleep(500)
        assertEquals(before, names(list))
        assertTrue(kept.all { it.exists() })
    }

    @Test
    fun eachSwipedRowIsDeletedWhenItsSnackbarGoes() {
        files("a.mp3", "b.mp3", "c.mp3")
        val list = rowsOf(launch().get())
        val order = names(list)
        val first = File(recordings(), order[0])
        val second = File(recordings(), order[1])
        // Each swipe gets its own snackbar, and after the first swipe row 0 holds what was row 1.
        swipe(list, 0)
        swipe(list, 0)
        idleFor(5000)
        // The deletion may finish off the main thread, so this polls for up to about two seconds.
        waitGone(first)
        waitGone(second)
        assertFalse(first.exists())
        assertFalse(second.exists())
        // order[2] is the ad row, so order[3] is the third file, which was never swiped.
        assertTrue(File(recordings(), order[3]).exists())
        assertEquals(listOf(order[3]), names(list))
    }
}
