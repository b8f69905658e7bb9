/*
 * Hosts the classic-mode menu. The achievements row first checks sign-in through the companion
 * checkSignIn, which stores the last signed-in account or shows a sign-in dialog. It then opens
 * the Play Games achievements screen with the achievements request code. The start button plays a
 * short transition sound, schedules the player's release one second later, and launches
 * ActivityPlayClasic for a result with the game request code.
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
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.games.Games
import com.google.android.gms.tasks.OnSuccessListener

class MenuPageOne : Fragment() {
    val requestCodes = RequestCodes()
    /**
     * Set by checkSignIn; null before the first check and whenever no account is signed in.
     */
    var account : GoogleSignInAccount? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.fragment_awal_clasic, container, false)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //-----------achivement
        view.findViewById<LinearLayout>(R.id.ll_achieve).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (checkSignIn(this@MenuPageOne)) {
                    // account!! holds here because checkSignIn just returned true after storing a
                    // non-null account.
                    Games.getAchievementsClient(context!!, account!!)
                        .getAchievementsIntent().addOnSuccessListener(object : OnSuccessListener<Intent> {
                            override fun onSuccess(result: Intent) {
                                // Intent result dikeluarkan setelah Task berhasil dijalankan.
                                startActivityForResult(result, requestCodes.achievements)
                            }

                        })
                }
            }

        })


        //-----------button start
        val b_start = view.findViewById<Button>(R.id.b_clasic)
        b_start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //play transition sound
                val mp = MediaPlayer.create(context, R.raw.transition)
                mp.start()
                // The player is released 1000 ms after the click through a Handler on the current
                // thread, so playback longer than one second is cut off.
                Handler().postDelayed(MediaReleaseRunnable(mp), 1000)


                val intent = Intent(activity, ActivityPlayClasic::class.java)
                // Started through the activity, so the game's result reaches the activity's
                // onActivityResult, not this fragment's.
                activity?.startActivityForResult(intent, requestCodes.game)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns true only when an account is signed in. Otherwise it shows the sign-in dialog
         * with the cancel flag set, replaces any existing "dialog" fragment, and returns false.
         */
        fun checkSignIn(fragment: MenuPageOne): Boolean {
            fragment.account = GoogleSignIn.getLastSignedInAccount(fragment.context)
            if (fragment.account == null) {
                val title = fragment.resources.getString(R.string.masuk)
                val msg = fragment.resources.getString(R.string.belum_masuk)

                val t2 = fragment.activity?.supportFragmentManager?.beginTransaction()
                val prev = fragment.activity?.supportFragmentManager?.findFragmentByTag("dialog")
                if (prev != null && t2 != null) {
                    t2.remove(prev)
                }

                // Uses the same title, msg and cancel argument keys as the sign-in dialog in
                // MenuPageFour.
                val fragArgs = Bundle()
                fragArgs.putString("title", title)
                fragArgs.putString("msg", msg)
                fragArgs.putBoolean("cancel", true)

                val d2 = MessageDialogFragment()
                d2.arguments = fragArgs
                d2.show(t2, "dialog")
                return false
            }
            return true
        }
    }
}
