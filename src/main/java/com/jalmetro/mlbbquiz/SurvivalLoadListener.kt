/*
 * Writes the player's survival leaderboard entry into local storage. "survival" is raised only
 * when the cloud raw score is higher, and "rankSurvival" is overwritten and shown in tv_rank. A
 * missing entry, or a null score or rank, skips every update.
 */
package com.jalmetro.mlbbquiz

import android.util.Log
import android.widget.TextView
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.leaderboard.LeaderboardScore
import com.google.android.gms.tasks.OnSuccessListener

class SurvivalLoadListener(private val fragment: AwalSurvivalFragment) : OnSuccessListener<AnnotatedData<LeaderboardScore>> {
    override fun onSuccess(data: AnnotatedData<LeaderboardScore>) {
        val leaderboardScore: LeaderboardScore? = data.get()
        val cloud: Long? = leaderboardScore?.rawScore
        val rank: Long? = leaderboardScore?.rank
        Log.d(fragment.logTag, "successSurvival| score: $cloud rank:$rank")
        if (cloud != null && rank != null) {
            Log.d(fragment.logTag, "cloud: $cloud")
            // A cloud score of 80 against a stored 50 stores 80. Against a stored 90 it leaves 90.
            if (fragment.prefHelper.getInt("survival") < cloud.toInt()) {
                fragment.prefHelper.setInt("survival", cloud.toInt())
            }
            fragment.prefHelper.setInt("rankSurvival", rank.toInt())
            // The label is skipped when the fragment's view is gone by the time the result comes.
            fragment.view?.findViewById<TextView>(R.id.tv_rank)?.text = rank.toString()
        }
    }
}
