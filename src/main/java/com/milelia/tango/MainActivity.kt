/*
 * Hosts the app's fragments behind a tinted action bar, a banner ad and a shared interstitial ad.
 * onCreate loads the interstitial into the companion field, sets the layout, and starts the ads
 * SDK and the banner. It then shows the record screen when opened from the recording notification
 * and the main screen otherwise. Both ad listeners request a new ad after one is closed. Menu
 * items call helpers for sharing, rating, other apps and the privacy policy, or reopen the main
 * fragment.
 */
package com.milelia.tango

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Runs before setContentView; it needs only the context, not any views.
		initInterstitialAd()
		setContentView(R.layout.activity_main)
		MobileAds.initialize(this, getString(R.string.app_add_id))
		initAdView()
		// The span covers the whole title, from 0 to its length, and the result replaces the
		// action bar title text.
		val tintedTitle = SpannableString(title)
		tintedTitle.setSpan(
			ForegroundColorSpan(
				ContextCompat.getColor(
					baseContext,
					R.color.main_color
				)
			), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
		)
		supportActionBar?.let {
			it.title = tintedTitle
		}
		val extras = intent.extras
		// This extra is present only when the activity is opened from the recording notification.
		// A recreated activity keeps the fragment it showed.
		if (savedInstanceState == null) {
			if (extras != null && extras.containsKey("abc")) {
				openFragment(supportFragmentManager, RecordFragment.newInstance(), false)
			} else
				openFragment(supportFragmentManager, MainFragment.newInstance(), false)
		}

	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.menu, menu)
		// MenuBuilder is the AppCompat menu class; this check lets overflow items show their
		// icons.
		if (menu is MenuBuilder) {
			menu.setOptionalIconsVisible(true)
		}
		return true
	}

	private fun initAdView() {
		MobileAds.initialize(baseContext, getString(R.string.banner_add))
		// The builder is kept so the listener can build a fresh request after the banner closes.
		val adRequest = AdRequest.Builder()
		findViewById<AdView>(R.id.adView).loadAd(adRequest.build())
		findViewById<AdView>(R.id.adView).adListener = object : AdListener() {
			override fun onAdClosed() {
				findViewById<AdView>(R.id.adView).loadAd(adRequest.build())
			}
		}
	}

	private fun initInterstitialAd() {
		mInterstitialAd = InterstitialAd(this)
		mInterstitialAd.adUnitId = getString(R.string.interstitial_add)
		val adRequest: AdRequest.Builder =
			AdRequest.Builder()
		mInterstitialAd.loadAd(adRequest.build())
		mInterstitialAd.adListener = object : AdListener() {
			override fun onAdClosed() {
				super.onAdClosed()
				mInterstitialAd.loadAd(adRequest.build())
			}

			override fun onAdFailedToLoad(errorCode: Int) {
				super.onAdFailedToLoad(errorCode)
				Log.i("inAdsError", errorCode.toString())

			}
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.shareApp ->
				shareLink(this)

			R.id.home -> {
				openFragment(supportFragmentManager, MainFragment.newInstance(), false)
			}
			R.id.rateApp -> {
				rateUs(this)
			}
			R.id.browseOtherApps -> {
				openOurOtherApps(this, "Example Apps Studio")
			}
			R.id.privacyPolicy -> {
				openPrivacyPolicy(this)
			}
		}
		// Returns false even for handled items, so the selection also reaches other handlers.
		return false
	}

	companion object {
		lateinit var mInterstitialAd: InterstitialAd

	}
}
