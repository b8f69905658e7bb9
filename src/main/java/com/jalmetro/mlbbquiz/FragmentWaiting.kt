/*
 * A bare fragment that only inflates the waiting layout and keeps no state or callbacks of its
 * own.
 */
package com.jalmetro.mlbbquiz

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Shown in fl_quiz once all 20 PvP questions are answered while the opponent is still playing.
 */
class FragmentWaiting : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager, not the inflater, adds the view to
        // the container.
        return LayoutInflater.from(context).inflate(R.layout.fragment_waiting, container, false)
    }
}
