/*
 * Runs microphone recording as a foreground service. Each start command begins a new recording
 * into a temp file in a folder on external storage, and posts a notification that reopens
 * MainActivity with an extra marking where it came from. The recorder lives in one nullable field:
 * recordStart fills it, and onDestroy stops and frees it. A failed start frees the recorder, so
 * onDestroy attempts no stop on it.
 */
package com.milelia.tango

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.MediaRecorder
import android.os.Environment
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import java.io.File
import java.io.IOException

class AudioRecorderService : Service() {
	private var mediaRecorder: MediaRecorder? = null

	override fun onBind(intent: Intent): IBinder? {
		return null
	}

	override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
		val notificationIntent = Intent(this, MainActivity::class.java)
		// MainActivity checks for this key to decide whether to open the record screen.
		notificationIntent.putExtra("abc", 1)
		val pendingIntent = PendingIntent
			.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
		try {
			recordStart()

		} catch (e: Exception) {
			e.printStackTrace()
			// A recorder that failed to prepare or start is freed, so that onDestroy does not stop it.
			releaseRecorder()
		}
		val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
			.setContentTitle(resources.getString(R.string.app_name))
			.setContentText("Recording...")
			.setSmallIcon(R.drawable.app_logo)
			.setContentIntent(pendingIntent)
			.build()

		// Runs whether or not recording started, so the notification shows in both cases.
		startForeground(1, notification)
		// The system does not restart the service after it is killed.
		return START_NOT_STICKY
	}

	override fun onDestroy() {
		super.onDestroy()
		recordStop()
		releaseRecorder()
	}

	@Throws(IOException::class)
	private fun recordStart() {
		val storageDirectory = Environment.getExternalStorageDirectory()
		val file = File(storageDirectory, "com.milelia.tango")
		if (!file.exists()) {
			file.mkdir()
		}

		val audiofile: File

		try {
			audiofile =
				File.createTempFile("sound", ".mp3", file) // create mp3 file
		} catch (e: IOException) {
			Log.e(TAG, "external storage error")
			// Returning here leaves mediaRecorder null, so onDestroy has nothing to stop or
			// release.
			return
		}


		mediaRecorder = MediaRecorder()

		if (mediaRecorder != null) {
			mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
			mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
			mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
			mediaRecorder!!.setOutputFile(audiofile.absolutePath)
			mediaRecorder!!.prepare()
			mediaRecorder!!.start()
		}
	}

	private fun recordStop() {
		// The null-aware calls make this a no-op when no recorder exists, and the releaseRecorder
		// call after it then finds null.
		mediaRecorder?.stop()
		mediaRecorder?.release()
		mediaRecorder = null
	}

	private fun releaseRecorder() {
		mediaRecorder?.release()
		mediaRecorder = null
	}

	companion object {
		const val TAG = "MediaRecording"
	}
}
