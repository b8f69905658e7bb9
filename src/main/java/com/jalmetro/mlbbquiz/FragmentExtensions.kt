/*
 * Gives a fragment's view, or fails at once with a clear message for callers that need the view to
 * exist.
 */
package com.jalmetro.mlbbquiz

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's view, or IllegalStateException while it has none.
 */
fun Fragment.requireView(): View {
    return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
}
