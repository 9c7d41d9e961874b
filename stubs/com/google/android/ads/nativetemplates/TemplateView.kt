// Stand-in for the native-ad template view, which no registry here serves: a plain empty layout,
// since no native ad ever loads.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.formats.UnifiedNativeAd

class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setNativeAd(ad: UnifiedNativeAd) {}
}
