/*
 * Shows one toggle button that starts or stops AudioRecorderService as a foreground service. The
 * recording flag holds what the button shows. It is seeded from isMyServiceRunning when the view
 * is created, flipped by startRecording and stopRecording, and turned into the button label by
 * showState. The permission launcher is a field so that it is registered while the fragment is
 * being constructed. Its callback retries startRecording only when every requested permission came
 * back granted.
 */
package com.milelia.tango

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class RecordFragment : Fragment() {

    private var recording = false
    private val askPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            if (granted.values.all { it }) startRecording()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading the running service here means that reopening the screen during a recording
        // shows Stop, not Record.
        recording = isMyServiceRunning(AudioRecorderService::class.java, view.context)
        showState()
        view.findViewById<Button>(R.id.recordToggle).setOnClickListener {
            if (recording) stopRecording() else startRecording()
        }
    }

    private fun startRecording() {
        val context = requireContext()
        // Only the missing permissions are requested. If the user then denies any of them, nothing
        // starts and the label stays as it was.
        val missing = PERMISSIONS.filterNot { hasPermission(context, it) }
        if (missing.isNotEmpty()) {
            askPermissions.launch(missing.toTypedArray())
            return
        }
        ContextCompat.startForegroundService(context, Intent(context, AudioRecorderService::class.java))
        recording = true
        showState()
    }

    private fun stopRecording() {
        requireContext().stopService(Intent(requireContext(), AudioRecorderService::class.java))
        recording = false
        showState()
    }

    private fun showState() {
        // view is null once the view is destroyed, for example when a permission result arrives
        // late, and the null-checked calls then skip the update.
        view?.findViewById<Button>(R.id.recordToggle)?.setText(if (recording) R.string.stop else R.string.record)
    }

    companion object {
        private val PERMISSIONS =
            arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        fun newInstance() = RecordFragment()
    }
}
