/*
 * Covers recording from the button through the service and back. Robolectric only records the
 * startService call, so recordThenStop builds the started AudioRecorderService itself. It then
 * checks the recorder, the output file, the foreground notification and its channel, the release
 * on stop, the new list row and the notification's intent. The other tests cover a recorder whose
 * prepare fails, a tap without permissions and opening the screen while the service runs.
 */
package com.milelia.tango

import android.Manifest
import android.app.NotificationManager
import android.media.MediaRecorder
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class RecordTest {

    private fun recordScreen(): MainActivity {
        val activity = launch().get()
        activity.findViewById<View>(R.id.recordButton).performClick()
        idleFor(10)
        assertTrue(activity.shown() is RecordFragment)
        return activity
    }

    /**
     * The service's mediaRecorder field is private, so it is read by reflection, and this name
     * must match the field.
     */
    private fun recorderOf(service: AudioRecorderService): MediaRecorder? =
        AudioRecorderService::class.java.getDeclaredField("mediaRecorder")
            .apply { isAccessible = true }.get(service) as MediaRecorder?

    @Test
    fun recordThenStop() {
        val activity = recordScreen()
        // The permissions are granted before the tap, so startRecording finds none missing and
        // starts the service at once.
        shadowOf(activity.application)
            .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val button = activity.findViewById<Button>(R.id.recordToggle)
        button.performClick()
        assertEquals("Stop", button.text)
        val started = shadowOf(activity.application).nextStartedService
        assertEquals(AudioRecorderService::class.java.name, started.component!!.className)

        // startCommand passes flags 0 and start id 1, which runs the service's start path and
        // begins recording.
        val controller = Robolectric.buildService(AudioRecorderService::class.java, started).create().startCommand(0, 1)
        val service = controller.get()
        val file = recordings().listFiles()!!.single()
        assertTrue(file.name.startsWith("sound") && file.name.endsWith(".mp3"))
        val recorder = shadowOf(recorderOf(service))
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
        assertEquals(file.absolutePath, recorder.outputPath)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(CHANNEL_ID, notification.channelId)
        assertNotNull(activity.getSystemService(NotificationManager::class.java).getNotificationChannel(CHANNEL_ID))

        button.performClick()
        assertEquals("Record", button.text)
        assertEquals(started.component, shadowOf(activity.application).nextStoppedService.component)
        // destroy runs onDestroy, which must release the recorder and clear the field.
        controller.destroy()
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.state)
        assertNull(recorderOf(service))
        // A fresh launch lists the folder again, so the new file must appear as the first row.
        val list = launch().get().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(file.name, list.getChildAt(0).findViewById<TextView>(R.id.title).text)

        // savedIntent is the intent held inside the notification's PendingIntent. Launching with
        // it must land on the record screen.
        val fromNotification = shadowOf(notification.contentIntent).savedIntent
        assertTrue(launch(fromNotification).get().shown() is RecordFragment)
    }

    /** A microphone that another app holds: prepare fails, and stop before start throws. */
    @Implements(MediaRecorder::class)
    class BusyMicrophone : ShadowMediaRecorder() {
        @Implementation
        override fun prepare() = throw IOException("microphone busy")

        @Implementation
        override fun stop() = check(state == STATE_RECORDING).also { super.stop() }
    }

    @Test
    @Config(shadows = [BusyMicrophone::class])
    fun aFailedStartStillStopsCleanly() {
        val controller = Robolectric.buildService(AudioRecorderService::class.java).create().startCommand(0, 1)
        assertNull(recorderOf(controller.get()))
        controller.destroy()
    }

    @Test
    fun withoutPermissionsNothingStartsAndTheyAreAskedFor() {
        val activity = recordScreen()
        activity.findViewById<Button>(R.id.recordToggle).performClick()
        // Without granted permissions, no service may start; the permissions are requested
        // instead.
        assertNull(shadowOf(activity.application).nextStartedService)
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
        assertTrue(asked.contains(Manifest.permission.RECORD_AUDIO))
    }

    @Test
    fun opensAsStopWhenTheServiceRuns() {
        val activity = launch().get()
        // The ActivityManager now reports the recorder service as running, so the record screen
        // must open showing Stop.
        shadowOf(activity.getSystemService(android.app.ActivityManager::class.java)).setServices(listOf(
            android.app.ActivityManager.RunningServiceInfo().apply {
                service = android.content.ComponentName(activity, AudioRecorderService::class.java)
            }))
        activity.findViewById<View>(R.id.recordButton).performClick()
        idleFor(10)
        assertEquals("Stop", activity.findViewById<Button>(R.id.recordToggle).text)
    }
}
