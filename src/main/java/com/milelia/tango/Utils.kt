/*
 * Top-level helpers for native and interstitial ads, sharing, store links, launching another app,
 * swapping fragments, and checking permissions and running services. The store helpers try a
 * market: intent first and fall back to a web address when no app handles it. showAdAndMoveOn
 * gates navigation on MainActivity.mInterstitialAd: a loaded ad is shown, and the caller's action
 * is deferred until the ad closes.
 */
package com.milelia.tango

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.material.snackbar.Snackbar

/**
 * Requests one native ad with the unit id from R.string.native_add and puts it into templateView
 * when it arrives; a failed load leaves the view untouched.
 */
fun initNativeAd(context: Context, templateView: TemplateView) {
    val adLoader = AdLoader.Builder(context, context.getString(R.string.native_add))
            .forUnifiedNativeAd { templateView.setNativeAd(it) }
            .build()
    adLoader.loadAd(AdRequest.Builder().build())
}

/**
 * With a null context the intent is built but never started; any exception from starting it is
 * swallowed.
 */
fun shareLink(context: Context?) {
    try {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            context?.getString(R.string.app_name)
        )
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Let me recommend you this application \n https://play.google.com/store/apps/details?id=com.milelia.tango"
        )
        // The chooser makes the system show a picker even when the user has set a default app for
        // sharing text.
        context?.startActivity(Intent.createChooser(shareIntent, "choose one"))
    } catch (e: Exception) {
    }
}

/**
 * Does nothing when the activity is null or finishing.
 */
fun rateUs(activity: Activity?) {
    if (activity != null && !activity.isFinishing) {
        // Without a store app to take the market link, the store's web page opens instead.
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.milelia.tango")
                )
            )
        } catch (e: ActivityNotFoundException) {
            // This fallback is outside the try, so an ActivityNotFoundException raised here
            // reaches the caller.
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.milelia.tango")
                )
            )
        }
    }
}



/**
 * With a loaded ad, function runs only in onAdClosed, after a new ad load has been started; with
 * no loaded ad, it runs at once. onAdFailedToLoad only logs the code and never calls function.
 * Each call replaces adListener, so only the latest function runs on close.
 */
fun showAdAndMoveOn(function: () -> Unit) {
    if (MainActivity.mInterstitialAd.isLoaded) {
        MainActivity.mInterstitialAd.show()
        MainActivity.mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                MainActivity.mInterstitialAd.loadAd(AdRequest.Builder().build())
                function()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Log.i("add", "" + errorCode)
            }
        }
    } else {
        function()
    }
}

fun openOurOtherApps(activity: Activity?, accountName: String) {
    // Uses the same market-then-web fallback as rateUs, with setFlags applied to both intents. The
    // null or finishing check sits inside the try, so nothing starts for a null activity.
    val marketUri = "market://search?q=pub:$accountName"
    val googlePlayUrl = "http://play.google.com/store/search?q=pub:$accountName"
    try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketUri))
        setFlags(intent)
        if (activity != null && !activity.isFinishing) {
            activity.startActivity(intent)
        }
    } catch (e: ActivityNotFoundException) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl))
        setFlags(intent)
        if (activity != null && !activity.isFinishing) {
            activity.startActivity(intent)
        }
    }
}

fun openPrivacyPolicy(context: Context) {
    context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/home"))
    )
}

/**
 * Starts the package's launch intent when the package is installed and enabled; otherwise shows an
 * indefinite snackbar whose OK action only dismisses it.
 */
fun openOtherApp(packageName: String, activity: Activity) {
    if (isPackageInstalled(activity, packageName)) {
        val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
        activity.startActivity(intent)
    } else {
        Snackbar.make(activity.findViewById(android.R.id.content), "Please install Tango and try again", Snackbar.LENGTH_INDEFINITE)
        .setAction("OK") {}
        .setActionTextColor(Color.parseColor("#ff0000"))
        .show()
    }
}

/**
 * Returns false for an unknown package, for a lookup that throws any RuntimeException, and for an
 * installed but disabled app.
 */
private fun isPackageInstalled(context: Context, packageName: String): Boolean {
    var found = false
    try {
        found = context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).enabled
    } catch (e: PackageManager.NameNotFoundException) {
    } catch (ignored: RuntimeException) {
    }
    return found
}

/**
 * NO_HISTORY drops the store screen from the back stack once the user leaves it. Below API 21,
 * CLEAR_WHEN_TASK_RESET is added instead of NEW_DOCUMENT.
 */
private fun setFlags(intent: Intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    else
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
}

/**
 * A null fragmentManager turns the whole call into a no-op. The back stack entry is named by
 * fragment.tag, which is still null for a fragment that has not yet been added.
 */
fun openFragment(fragmentManager: FragmentManager?,
                 fragment: Fragment,
                 addToBackStack: Boolean
) {
    val transaction = fragmentManager?.beginTransaction()?.replace(R.id.main_container, fragment)
    if (addToBackStack) {
        transaction?.addToBackStack(fragment.tag)
    }
    transaction?.commit()
}

/**
 * Fails fast on a null permission instead of passing it to ContextCompat; returns true only for
 * PERMISSION_GRANTED.
 */
fun hasPermission(context: Context, permission: String?): Boolean {
    if (permission == null) throw IllegalArgumentException("permission is null")
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}

fun isMyServiceRunning(serviceClass: Class<*>, context: Context): Boolean {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Matches on the fully qualified class name. From API 26 on, getRunningServices lists only the
    // caller's own services.
    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}
