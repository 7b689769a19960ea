package com.pridalio.android.gamebase.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinner over an activity's content while its page loads. Called on the main thread; show while
 * shown and hide while hidden do nothing.
 */
open class LoadingIndicator {
    private var view: View? = null

    protected open fun createView(activity: Activity): View = ProgressBar(activity)

    fun show(activity: Activity) {
        // A second show, even for another activity, keeps the first view and adds nothing.
        if (view != null) return
        view = createView(activity).also {
            activity.addContentView(it, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    fun hide() {
        // The view is removed through its parent, so a view that is already detached is simply
        // forgotten.
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }
}
