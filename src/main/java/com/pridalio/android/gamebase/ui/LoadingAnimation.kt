package com.pridalio.android.gamebase.ui

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView

/**
 * A loading indicator that plays an animation-list drawable instead of the spinner.
 */
abstract class LoadingAnimation : LoadingIndicator() {
    abstract val animationResId: Int

    /**
     * If the resource is not an AnimationDrawable, the image is shown still instead of failing.
     */
    override fun createView(activity: Activity): View = ImageView(activity).apply {
        setImageResource(animationResId)
        (drawable as? AnimationDrawable)?.start()
    }
}
