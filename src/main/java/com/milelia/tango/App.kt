/*
 * Creates, when the application starts, the low-importance notification channel that the recording
 * service posts its foreground notification to.
 */
package com.milelia.tango

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

private const val NOTIFICATION_NAME = "notification_name"
const val CHANNEL_ID = "serviceChanel"

class App : Application() {

	override fun onCreate() {
		super.onCreate()
		// Channels exist only from API 26, so older versions skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val channel = NotificationChannel(CHANNEL_ID, NOTIFICATION_NAME, NotificationManager.IMPORTANCE_LOW)
			getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
		}
	}
}
