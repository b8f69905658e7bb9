/*
 * Handles the loaded leaderboard entry for the current player. When both raw score and rank are
 * present, it raises the stored "pvp" score only if the cloud value is higher, always overwrites
 * "rankPvp", and shows the rank in tv_rank.
 */
package com.jalmetro.mlbbquiz

import android.util.Log
import android.widget.TextView
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.leaderboard.LeaderboardScore
import com.google.android.gms.tasks.OnSuccessListener

class LeaderboardSuccessListener(private val fragment: MenuPageFour) : OnSuccessListener<AnnotatedData<LeaderboardScore>> {
    override fun onSuccess(result: AnnotatedData<LeaderboardScore>) {
        val leaderboardScore = result.get()
        val score = leaderboardScore?.rawScore
        val rank = leaderboardScore?.rank
        Log.d(fragment.logTag, "successPVP| score: $score rank:$rank")
        if (score != null && rank != null) {
            Log.d(fragment.logTag, "cloud: $score")
            // Keeps the higher of the local and cloud scores; e.g. local 120 and cloud 90 leaves
            // 120, while cloud 150 replaces it.
            if (fragment.spHelper.getInt("pvp") < score.toInt()) {
                fragment.spHelper.setInt("pvp", score.toInt())
            }
            fragment.spHelper.setInt("rankPvp", rank.toInt())
            // The safe call skips the update when the fragment's view no longer exists, but the
            // stored values are still written.
            fragment.view?.findViewById<TextView>(R.id.tv_rank)?.text = rank.toString()

        }
    }

}
