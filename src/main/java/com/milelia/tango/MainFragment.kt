/*
 * Shows the files of an app folder on external storage in a RecyclerView. A floating button opens
 * the recording screen, tapping an item opens the player for that path, and a swiped item's file
 * is removed once the adapter reports its snackbar dismissed. onViewCreated sets up the button
 * first, then fills filesList, then binds the adapter, so the lazy adapter is built from a list
 * that is already filled. Both ways of leaving the screen go through showAdAndMoveOn, so either
 * can wait until an interstitial ad is closed.
 */
package com.milelia.tango

import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionButton
import java.io.File
import java.io.IOException

class MainFragment : Fragment() {

    private var mediaPlayer: MediaPlayer? = null
    /**
     * Last directory listing; null when the folder is absent or cannot be listed.
     */
    private var listFile: Array<File>? = null
    /**
     * Absolute paths in listing order, passed to FileAdapter on its first use; onItemClick looks
     * up a path here by adapter position.
     */
    internal var filesList = arrayListOf<String>()
    /**
     * Built on first access, which happens in initRecyclerView, after initFileList has run.
     */
    private val adapter by lazy { FileAdapter(filesList) }

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecordButton()
        initFileList()
        initRecyclerView(view)
    }

    private fun initRecordButton() {
        // The listener is attached inside the deferred block, so while a loaded interstitial is on
        // screen the button has no click handler until the ad is closed.
        showAdAndMoveOn {
            requireView().findViewById<FloatingActionButton>(R.id.recordButton).setOnClickListener {
                // The transaction is added to the back stack, so Back returns to this list.
                openFragment(fragmentManager, RecordFragment.newInstance(),true)
            }
        }
    }

    /**
     * When the folder is missing, filesList keeps whatever it already held. With a.mp4 and b.mp4
     * in the folder, it ends with two absolute paths in the order listFiles returns them.
     */
    private fun initFileList() {
        val file = File(Environment.getExternalStorageDirectory(), "com.milelia.tango")
        if (file.isDirectory) {
            listFile = file.listFiles()
            // Clearing first keeps paths from doubling when the view is rebuilt on the same
            // fragment instance.
            filesList.clear()
            listFile?.forEach {
                filesList.add(it.absolutePath)
            }
        }
    }

    private fun initRecyclerView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(view.context)
        adapter.setOnItemClickListener(object : FileAdapter.OnItemClickListener {
            override fun onItemClick(pos: Int) {
                showAdAndMoveOn {
                    openFragment(fragmentManager, PlayerFragment.newInstance(filesList[pos]),true)
                }
            }
        })
        // Deletion waits for the adapter's dismissal callback, which passes the item's path
        // string.
        adapter.setOnSnackBarDismissListener(object : FileAdapter.OnSnackBarDismissed {
            override fun onDismiss(item: String) {
                deleteCurrentFile(item)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        // Swipe gestures are handed to SwipeToDeleteCallback, which is given the same adapter.
        val itemTouchHelper = ItemTouchHelper(SwipeToDeleteCallback(adapter, view.context))
        itemTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.recyclerView))
    }

    private fun releasePlayer() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * Does nothing when the path no longer exists; because of -r, a directory is removed along
     * with its contents.
     */
    private fun deleteCurrentFile(path: String) {
        with(File(path)) {
            if (exists()) {
                // the path is passed as a single argument so it is never split on whitespace
                val cmd = arrayOf("rm", "-r", path)
                try {
                    // rm is waited for and its pipes are closed; a failure to start it is silently
                    // ignored.
                    Runtime.getRuntime().exec(cmd).run {
                        // The calling thread blocks until rm exits, and the exit code is not read.
                        waitFor()
                        inputStream.close()
                        outputStream.close()
                        errorStream.close()
                    }
                } catch (ignored: IOException) {
                }
            }
        }
    }

    companion object {

        fun newInstance() = MainFragment()

        /**
         * Bundle key used by PlayerFragment both to store and to read the file path.
         */
        const val VIDEO_PATH = "path"
    }

}
