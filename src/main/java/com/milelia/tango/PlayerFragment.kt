/*
 * Plays one media file, given by its path, in a PlayerView through ExoPlayerManager. newInstance
 * stores the path in the arguments under MainFragment.VIDEO_PATH, and onCreate reads it back.
 * onViewCreated then builds the manager, turns on the control panel, restores saved state and
 * starts the stream at 0. onSaveInstanceState passes the bundle to the manager so that the restore
 * step has data after recreation.
 */
package com.milelia.tango

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ui.PlayerView
import com.milelia.tango.mediaManager.ExoPlayerManager

class PlayerFragment : Fragment() {

    /**
     * Stays null when the arguments lack the key; playback is then never started.
     */
    private var path: String? = null
    private var exoManager: ExoPlayerManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            path = it.getString(MainFragment.VIDEO_PATH)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view's lifecycle owner is passed rather than the fragment's.
        exoManager = ExoPlayerManager.createInstance(
            viewLifecycleOwner,
            view.context,
            requireView().findViewById<PlayerView>(R.id.videoPlayer)
        )
        exoManager?.let {
            it.setUseControlPanel(true)
            // The restore runs before the path is set and playStream is called; savedInstanceState
            // is null on a first creation.
            it.restoreSavedData(savedInstanceState)
            path?.let { path ->
                it.setVideoPath(path)
                it.playStream(0L)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The safe call skips this when the view was never created and no manager exists.
        exoManager?.onSaveInstanceState(outState)
    }


    companion object {

        @JvmStatic
        fun newInstance(path: String) =
            PlayerFragment().apply {
                arguments = Bundle().apply {
                    putString(MainFragment.VIDEO_PATH, path)
                }
            }
    }
}
