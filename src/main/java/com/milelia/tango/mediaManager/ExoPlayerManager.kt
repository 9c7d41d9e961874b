/*
 * Wraps one ExoPlayer bound to a PlayerView. createInstance registers it on the owner's lifecycle,
 * so ON_DESTROY detaches and releases the player. Callers load a file with setVideoPath and then
 * call playStream. restoreSavedData must run before playStream for a saved position and play flag
 * to take effect, and onSaveInstanceState writes both values under the same two keys. After
 * release, player is null and the player calls do nothing.
 */
package com.milelia.tango.mediaManager

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File

/**
 * Plays one file in a PlayerView and releases the player when its lifecycle owner is destroyed.
 */
class ExoPlayerManager private constructor(context: Context, private val playerView: PlayerView) :
    LifecycleEventObserver {

    private var player: ExoPlayer? = ExoPlayer.Builder(context).build()
    /**
     * Null means that nothing was restored, so playStream seeks to its own argument instead.
     */
    private var savedPosition: Long? = null
    private var playWhenReady = true

    init {
        playerView.player = player
    }

    fun setUseControlPanel(use: Boolean) {
        playerView.useController = use
    }

    fun restoreSavedData(savedInstanceState: Bundle?) {
        // The position key gates both values, so a bundle without it leaves playWhenReady at its
        // default of true.
        savedInstanceState?.takeIf { it.containsKey(POSITION) }?.let {
            savedPosition = it.getLong(POSITION)
            playWhenReady = it.getBoolean(PLAY_WHEN_READY)
        }
    }

    fun setVideoPath(path: String) {
        player?.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(path))))
        player?.prepare()
    }

    /**
     * Starts at position, or where the saved state left off.
     */
    fun playStream(position: Long) {
        // Example: after a restored position of 1500, playStream(0) seeks to 1500.
        player?.seekTo(savedPosition ?: position)
        player?.playWhenReady = playWhenReady
    }

    fun onSaveInstanceState(outState: Bundle) {
        player?.let {
            outState.putLong(POSITION, it.currentPosition)
            outState.putBoolean(PLAY_WHEN_READY, it.playWhenReady)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // The view is detached first so it never holds a released player.
            playerView.player = null
            player?.release()
            player = null
        }
    }

    companion object {
        private const val POSITION = "exo_position"
        private const val PLAY_WHEN_READY = "exo_play_when_ready"

        fun createInstance(lifecycleOwner: LifecycleOwner, context: Context, playerView: PlayerView) =
            ExoPlayerManager(context, playerView).also { lifecycleOwner.lifecycle.addObserver(it) }
    }
}
