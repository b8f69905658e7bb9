/*
 * Shows the ranked mode's stored score, rank and key count, spends ten keys to start a ranked
 * game, and opens the ranked leaderboard. Values come from PrefsStore when the view is created.
 * The play button checks the key count, then Google sign-in, before it deducts keys and launches
 * ActivityPlayRank. The companion's ensureSignedIn must run before loadRankScores, because it
 * fills the account that the leaderboard calls force-unwrap. RankLoadListener later writes the
 * fetched score and rank back through prefHelper and into the rank label.
 */
package com.jalmetro.mlbbquiz

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.games.Games

class AwalRankFragment : Fragment() {

    /**
     * RankLoadListener also logs under this tag.
     */
    val logTag = "FragmentAwalRank"
    private val requestCodes = RequestCodes()
    /**
     * Assigned in onViewCreated. RankLoadListener reads and writes through it when a leaderboard
     * load succeeds.
     */
    lateinit var prefHelper: PrefsStore
    private var account: GoogleSignInAccount? = null

    companion object {
        /**
         * Reloads account from the last signed-in Google account on every call. When there is
         * none, it shows the sign-in dialog, returns false and leaves account null.
         */
        fun ensureSignedIn(fragment: AwalRankFragment): Boolean {
            fragment.account = GoogleSignIn.getLastSignedInAccount(fragment.context)
            if (fragment.account == null) {
                val title = fragment.resources.getString(R.string.masuk)
                val msg = fragment.resources.getString(R.string.belum_masuk)
                fragment.showDialog(title, msg)
                return false
            }
            return true
        }

        /**
         * Needs a prior true result from ensureSignedIn, since account is force-unwrapped. Only a
         * success listener is attached, so a failed load changes nothing.
         */
        fun loadRankScores(fragment: AwalRankFragment) {
            val leaderboardsClient =
                    Games.getLeaderboardsClient(fragment.context!!, fragment.account!!)
            leaderboardsClient.loadCurrentPlayerLeaderboardScore(fragment.getString(R.string.leaderboard_ranked))
                    .addOnSuccessListener(RankLoadListener(fragment))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(R.layout.fragment_awal_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        prefHelper = PrefsStore(context!!)
        view.findViewById<TextView>(R.id.tv_score).text =
            "${prefHelper.getInt("score")}"
        view.findViewById<TextView>(R.id.tv_rank).text =
            "${prefHelper.getInt("rankRanked")}"
        // This is a var because the play click handler captures it and keeps it in step with the
        // stored value after each spend.
        var key = prefHelper.getInt("key")
        val pbKey = view.findViewById<ProgressBar>(R.id.pb_Key)
        // Each key fills ten percent of the bar. From ten keys up, the bar keeps whatever progress
        // the layout gives it, while the label can pass ten: 13 keys show "13/10".
        if (key < 10) {
            pbKey.progress = key * 10
        }

        val tvKey = view.findViewById<TextView>(R.id.tv_key)
        tvKey.text = "$key/10"

        view.findViewById<Button>(R.id.b_rank).setOnClickListener {
            // A game costs ten keys. With fewer, only the warning dialog appears.
            if (key < 10) {
                val title = resources.getString(R.string.perhatian)
                val msg = resources.getString(R.string.key_tidak_cukup)

                showDialog(title, msg)
                return@setOnClickListener
            }
            if (ensureSignedIn(this)) {
                val keySound = MediaPlayer.create(context, R.raw.transition)
                keySound.start()
                // The player is handed to MediaReleaseRunnable one second later through a Handler
                // on the clicking thread.
                Handler().postDelayed(MediaReleaseRunnable(keySound), 1000)
                // For example, 13 keys become 3. That value is stored under "key", the bar is set
                // to 30 and the label reads "3/10".
                key -= 10
                PrefsStore(context!!).setInt("key", key)
                if (key < 10) {
                    pbKey.progress = key * 10
                }
                tvKey.text = "$key/10"
                val intent = Intent(activity, ActivityPlayRank::class.java)
                // Started from the host activity, so the result goes to the activity's
                // onActivityResult, not to this fragment's.
                activity?.startActivityForResult(intent, requestCodes.game)
            }
        }
        // Opens the ranked leaderboard screen and also fetches the player's own entry to refresh
        // the stored score and rank.
        view.findViewById<LinearLayout>(R.id.ll_leaderboard).setOnClickListener {
            if (ensureSignedIn(this)) {
                val leaderboardsClient =
                    Games.getLeaderboardsClient(context!!, account!!)
                leaderboardsClient.getLeaderboardIntent(getString(R.string.leaderboard_ranked))
                        .addOnSuccessListener { intent ->
                            startActivityForResult(intent, requestCodes.leaderboard)
                        }
                loadRankScores(this)
            }
        }
    }

    /**
     * Removes any fragment already tagged "dialog" in the same transaction before showing the new
     * one, and records the transaction on the back stack. A null activity leaves the transaction
     * null.
     */
    fun showDialog(title: String, msg: String) {
        val ft = activity?.supportFragmentManager?.beginTransaction()
        val df = activity?.supportFragmentManager?.findFragmentByTag("dialog")

        if (df != null) {
            ft?.remove(df)
        }

        ft?.addToBackStack(null)

        val args = Bundle()
        args.putString("title", title)
        args.putString("msg", msg)
        args.putBoolean("cancel", true)

        val dialog = MessageDialogFragment()
        dialog.arguments = args
        dialog.show(ft, "dialog")
    }
}
