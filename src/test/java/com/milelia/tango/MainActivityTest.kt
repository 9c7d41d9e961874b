/*
 * Robolectric checks of MainActivity's action bar and menu. They cover the title tint, the intent
 * each menu item fires, the web fallback for store links and the return to the main screen. They
 * also cover openOtherApp launching an installed app or showing a snackbar. select drives a menu
 * item without a real toolbar: it lets the activity inflate its menu into a MenuBuilder and passes
 * the found item to onOptionsItemSelected.
 */
package com.milelia.tango

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchShowsMainScreenWithTintedTitle() {
        val activity = launch().get()
        assertTrue(activity.shown() is MainFragment)
        val title = activity.supportActionBar!!.title as Spanned
        // single() throws if there is no ForegroundColorSpan or more than one, so exactly one tint
        // span is required.
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals(ContextCompat.getColor(activity, R.color.main_color), span.foregroundColor)
        assertEquals(title.length, title.getSpanEnd(span))
    }

    private fun select(activity: MainActivity, id: Int): Intent? {
        val menu = MenuBuilder(activity)
        activity.onCreateOptionsMenu(menu)
        activity.onOptionsItemSelected(menu.findItem(id))
        // Posted work runs first. nextStartedActivity then removes the intent from the queue, so
        // each select returns only what its own item started, or null.
        idleFor(10)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun menuItemsStartTheirIntents() {
        val activity = launch().get()
        val chooser = select(activity, R.id.shareApp)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text must carry the package's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.milelia.tango"))
        assertEquals("market://details?id=com.milelia.tango", select(activity, R.id.rateApp)!!.dataString)
        assertTrue(select(activity, R.id.browseOtherApps)!!.dataString!!.startsWith("market://search?q=pub:"))
        assertEquals("https", select(activity, R.id.privacyPolicy)!!.data!!.scheme)
    }

    @Test
    fun storeLinksFallBackToTheWebWhenNoStoreAppHandlesThem() {
        val activity = launch().get()
        // With checkActivities on, startActivity throws when nothing resolves the intent. Only an
        // http and https browser is registered, so market links have no handler and must fall back
        // to web URLs.
        shadowOf(activity.application).checkActivities(true)
        val browser = ComponentName("web.browser", "Browser")
        shadowOf(activity.packageManager).addActivityIfNotPresent(browser)
        shadowOf(activity.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http"); addDataScheme("https") })
        assertEquals("http", select(activity, R.id.browseOtherApps)!!.data!!.scheme)
        assertEquals("https://play.google.com/store/apps/details?id=com.milelia.tango",
            select(activity, R.id.rateApp)!!.dataString)
    }

    @Test
    fun homeShowsMainScreenAgain() {
        val activity = launch().get()
        // Puts RecordFragment in the container so that the home item has another screen to leave.
        openFragment(activity.supportFragmentManager, RecordFragment.newInstance(), true)
        idleFor(10)
        select(activity, R.id.home)
        assertTrue(activity.shown() is MainFragment)
    }

    @Test
    fun openOtherAppLaunchesAnInstalledAppElseShowsSnackbar() {
        val activity = launch().get()
        val pm = shadowOf(activity.packageManager)
        val component = ComponentName("other.app", "other.app.Main")
        // The package must be installed and must have a launcher activity for the package manager
        // to return a launch intent for it.
        pm.installPackage(PackageInfo().apply {
            packageName = component.packageName
            applicationInfo = ApplicationInfo().apply { packageName = component.packageName }
        })
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        openOtherApp(component.packageName, activity)
        assertEquals(component, shadowOf(activity).nextStartedActivity.component)

        // No package by this name exists, so no activity may start and a snackbar must appear
        // instead.
        openOtherApp("missing.app", activity)
        idleFor(10)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNotNull(activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
    }
}
