/*
 * Shared helpers for these Robolectric tests: the recordings folder, starting MainActivity,
 * finding the fragment in main_container and advancing the main looper.
 */
package com.milelia.tango

import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** The recordings folder that AudioRecorderService writes and MainFragment lists. */
fun recordings() = File(Environment.getExternalStorageDirectory(), "com.milelia.tango").apply { mkdirs() }

/** Starts MainActivity as the launcher does, from the app's launch intent. */
fun launch(intent: Intent? = null): ActivityController<MainActivity> {
    val context = org.robolectric.RuntimeEnvironment.getApplication()
    // A given intent, such as one saved from a notification, replaces the launcher intent.
    val start = intent ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    // setup runs create through resume, and idleFor then runs what those steps posted.
    return Robolectric.buildActivity(MainActivity::class.java, start).setup().visible().also { idleFor(10) }
}

fun MainActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_container)

/**
 * Advances the paused main looper's clock by millis and runs tasks that fall due in that span,
 * without waiting in real time.
 */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
