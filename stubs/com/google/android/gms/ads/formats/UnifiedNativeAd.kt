// Stand-in for the Google Mobile Ads SDK's native ad: none is ever loaded, so none is ever made.
package com.google.android.gms.ads.formats

abstract class UnifiedNativeAd
