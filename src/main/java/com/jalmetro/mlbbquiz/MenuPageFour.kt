/*
 * Hosts the PvP menu. On view creation it shows the locally stored "pvp" score and "rankPvp" rank,
 * then wires two buttons that both call checkSignIn first. checkSignIn stores the last signed-in
 * account in the fragment, or shows a sign-in dialog and returns false. The leaderboard row opens
 * the Play Games leaderboard screen and also loads the player's own entry, which
 * LeaderboardSuccessListener writes back into spHelper and tv_rank. The play button starts
 * ActivityPlayPvP. spHelper and account are public so the companion functions and the listener can
 * use them.
 */
package com.jalmetro.mlbbquiz

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.games.Games
import com.google.android.gms.tasks.OnSuccessListener

class MenuPageFour : Fragment() {
    val logTag = "FragmentAwalPvP"
    /**
     * Initialized in onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var spHelper : PrefsStore
    /**
     * Filled by checkSignIn; the later account!! uses rely on a true result from that check.
     */
    var account : GoogleSignInAccount? = null
    val requestCodes = RequestCodes()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.fragment_awal_pvp, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        spHelper = PrefsStore(context!!)

        //---- tanpilin skor pvp
        view.findViewById<TextView>(R.id.tv_score).text = spHelper.getInt("pvp").toString()
        view.findViewById<TextView>(R.id.tv_rank).text = spHelper.getInt("rankPvp").toString()

        //----------btn leadboard
        view.findViewById<LinearLayout>(R.id.ll_leaderboard).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (checkSignIn(this@MenuPageFour)){
                    // Runs only after a successful check, so account!! holds the account just
                    // stored by checkSignIn.
                    Games.getLeaderboardsClient(context!!, account!!).getLeaderboardIntent(getString(R.string.leaderboard_pvp))
                        .addOnSuccessListener(object : OnSuccessListener<Intent> {
                            override fun onSuccess(result: Intent) {
                                // Intent result dikeluarkan setelah Task berhasil dijalankan.
                                startActivityForResult(result, requestCodes.leaderboard)
                            }

                        })
                    // Called right after requesting the leaderboard intent without waiting for it;
                    // its result updates the rank independently.
                    showLeaderboard(this@MenuPageFour)
                }
            }

        })

        //----------Btn Play
        view.findViewById<Button>(R.id.b_pvp).setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View?) {
                if (checkSignIn(this@MenuPageFour)) {
                    val intent = Intent(activity, ActivityPlayPvP::class.java)
                    activity?.startActivity(intent)
                }
            }

        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun checkSignIn(fragment: MenuPageFour): Boolean {
            // Re-reads the account on every call, so a sign-out since the last click makes the
            // check fail.
            fragment.account = GoogleSignIn.getLastSignedInAccount(fragment.context)
            if (fragment.account == null) {
                val title = fragment.resources.getString(R.string.masuk)
                val msg = fragment.resources.getString(R.string.belum_masuk)

                // Removes any fragment already tagged "dialog" in the same transaction that shows
                // the new one.
                val t3 = fragment.activity?.supportFragmentManager?.beginTransaction()
                val prev = fragment.activity?.supportFragmentManager?.findFragmentByTag("dialog")
                if (prev != null && t3 != null) {
                    t3.remove(prev)
                }

                val fragArgs = Bundle()
                fragArgs.putString("title", title)
                fragArgs.putString("msg", msg)
                fragArgs.putBoolean("cancel", true)

                val d3 = MessageDialogFragment()
                d3.arguments = fragArgs
                d3.show(t3, "dialog")
                return false
            }
            return true
        }

        fun showLeaderboard(fragment: MenuPageFour) {
            // Muat skor pemain di leaderboard pvp lalu perbarui rank.
            Games.getLeaderboardsClient(fragment.context!!, fragment.account!!).loadCurrentPlayerLeaderboardScore(fragment.getString(R.string.leaderboard_pvp))
                .addOnSuccessListener(LeaderboardSuccessListener(fragment))
        }
    }

}
