/*
 * Plays real WAV files, written into the recordings folder, through the app's player screen.
 * Tapping a row must open PlayerFragment with that file's path and play the file to its end.
 * Recreating the activity must resume from the position seeked to before. ExoPlayer decodes on its
 * own threads, so waitFor alternates idling the main looper with short real sleeps.
 */
package com.milelia.tango

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    /** A silent 8 kHz mono 16-bit WAV file of the given length. */
    private fun wav(name: String, millis: Int) = File(recordings(), name).apply {
        // 8000 samples a second at 2 bytes each is 16 bytes per millisecond, so 1000 ms gives
        // 16000 data bytes.
        val data = millis * 16
        DataOutputStream(outputStream()).use {
            // Writes v little-endian in the given number of bytes, lowest byte first; write(Int)
            // keeps only the low 8 bits.
            fun le(v: Int, bytes: Int) = repeat(bytes) { i -> it.write(v shr (8 * i)) }
            it.writeBytes("RIFF"); le(36 + data, 4); it.writeBytes("WAVEfmt ")
            // fmt chunk: size 16, PCM format 1, 1 channel, 8000 Hz, byte rate 16000, block align
            // 2, 16 bits per sample.
            le(16, 4); le(1, 2); le(1, 2); le(8000, 4); le(16000, 4); le(2, 2); le(16, 2)
            it.writeBytes("data"); le(data, 4); it.write(ByteArray(data))
        }
    }

    private fun playerOf(activity: MainActivity): Player {
        val fragment = activity.shown() as PlayerFragment
        return fragment.requireView().findViewById<PlayerView>(R.id.videoPlayer).player!!
    }

    private fun waitFor(player: Player, state: Int) {
        // the file is read on ExoPlayer's own threads, in real time
        // and a short file may pass READY and end between two looks
        for (i in 0 until 2000) if (player.playbackState < state) idleFor(10).also { Thread.sleep(2) }
        assertTrue(player.playbackState >= state)
    }

    private fun openRow(activity: MainActivity, row: Int) {
        activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(row)!!
            .itemView.performClick()
        idleFor(10)
    }

    @Test
    fun tapOnARowPlaysThatFileToItsEnd() {
        wav("one.wav", 1000)
        wav("two.wav", 2000)
        val activity = launch().get()
        // The list is expected to show files in listFiles order, so row 1 is entry 1. The duration
        // check accepts either name because listFiles order is not fixed.
        val first = recordings().listFiles()!![1]
        openRow(activity, 1)
        assertEquals(first.absolutePath, (activity.shown() as PlayerFragment).requireArguments().getString("path"))
        val player = playerOf(activity)
        waitFor(player, Player.STATE_READY)
        assertEquals(if (first.name == "one.wav") 1000L else 2000L, player.duration)
        assertTrue(player.playWhenReady)
        waitFor(player, Player.STATE_ENDED)
    }

    @Test
    fun recreatedPlayerResumesFromSavedPosition() {
        wav("long.wav", 4000)
        val controller = launch()
        openRow(controller.get(), 0)
        playerOf(controller.get()).seekTo(1500)
        // recreate saves and restores instance state, so the new player must start at or past 1500
        // and keep playing.
        controller.recreate()
        val resumed = playerOf(controller.get())
        assertTrue(resumed.currentPosition >= 1500)
        assertTrue(resumed.playWhenReady)
        waitFor(resumed, Player.STATE_ENDED)
    }
}
