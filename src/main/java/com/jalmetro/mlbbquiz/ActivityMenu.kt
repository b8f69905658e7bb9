/*
 * Runs the game's main menu: it shows one of five page fragments, plays looping music and links
 * the player to a Google games account. If an account is already signed in, onCreate fills the
 * profile views from stored preferences and loads three leaderboard scores, whose listeners store
 * ranks and keep the higher of the local and cloud scores. If not, the sign-in flow starts and
 * onActivityResult loads the player, saves the name and image, reads the saved "key" snapshot and
 * recreates the activity so onCreate runs again with the account. Every dialog shares the fragment
 * tag "dialog", and the dialogName field tells onDialogPositive and onDialogDismissed which one is
 * showing.
 */
package com.jalmetro.mlbbquiz

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.facebook.stetho.Stetho
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.images.ImageManager
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.Games
import com.google.android.gms.games.Player
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.leaderboard.LeaderboardScore
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import java.math.BigInteger

class ActivityMenu : AppCompatActivity(), DialogListener {

    /**
     * Shared with the nested listeners through menu.prefs, so it must be set in onCreate before
     * any of them is started.
     */
    lateinit var prefs: PrefsStore
    /**
     * Filled by ensureSignedIn and onActivityResult; the listeners dereference it with !!, relying
     * on being started only after it has been set.
     */
    var account : GoogleSignInAccount? = null
    lateinit var bgMusic : MediaPlayer
    val logTag = ActivityMenu::class.java.simpleName
    private val requestCodes = RequestCodes()
    /**
     * Names the dialog now shown under the "dialog" tag; the starting value matches no branch in
     * onDialogPositive or onDialogDismissed, so both do nothing until a dialog sets it.
     */
    var dialogName = "dialogName"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        supportActionBar?.hide()
        // Page one is only a first view, because onResume calls navigateMenu("idle"), which
        // replaces it with the stored page.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_awal, MenuPageOne())
            .commit()

        Stetho.initializeWithDefaults(this)

        MobileAds.initialize(this, this.resources.getString(R.string.admob_app_id))

        prefs = PrefsStore(this)

        // ensureSignedIn also launches the sign-in screen when no account exists, so this check
        // has a side effect.
        if(ensureSignedIn()){
            val name = prefs.getString("name")
            val image = prefs.getString("image")

            val twWelcome = findViewById<TextView>(R.id.tv_welcome)
            twWelcome.text = this.resources.getString(R.string.masuk_sebagai)

            val twName = findViewById<TextView>(R.id.tv_name)
            twName.text = name

            val ivProfile = findViewById<ImageView>(R.id.iv_profile)
            ImageManager.create(this).loadImage(ivProfile, Uri.parse(image))

            val ivSignIn = findViewById<ImageView>(R.id.iv_sign)
            ivSignIn.setImageResource(R.drawable.log_out)

            // The three loads run independently, and each listener writes its own preference keys,
            // so the order in which they finish does not matter.
            Games.getLeaderboardsClient(this, account!!).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_ranked))
                .addOnSuccessListener(ActivityMenu.RankedScoreListener(this))
            Games.getLeaderboardsClient(this, account!!).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_survival))
                .addOnSuccessListener(ActivityMenu.SurvivalScoreListener(this))
            Games.getLeaderboardsClient(this, account!!).loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_pvp))
                .addOnSuccessListener(ActivityMenu.PvpScoreListener(this))
        }

        val menu = prefs.getInt("menu")
        // A stored 0 would match no page in navigateMenu and leave a blank fragment, so it is set
        // to 1 before onResume reads it.
        if(menu == 0){prefs.setInt("menu", 1)}

        // Ask for a rating on the tenth start of the menu
        val c = prefs.getInt("rateCount") + 1
        prefs.setInt("rateCount", c)
        // Equality rather than >= means the prompt shows once, and shows again only after
        // onDialogDismissed resets the counter to 0.
        if(c == 10){
            dialogName = "dialogRate"
            val ft = supportFragmentManager.beginTransaction()
            // Any dialog already under the shared tag is removed first, so at most one menu dialog
            // is shown at a time.
            val prev = supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)
            val dialog : DialogFragment = RateDialogFragment()
            dialog.show(ft, "dialog")
        }

        findViewById<ImageView>(R.id.iv_sign).setOnClickListener {
            // When no account exists, this same call has already started sign-in, so no dialog is
            // needed.
            if(ensureSignedIn()){
                val t: String = this.resources.getString(R.string.keluar)
                val m : String = this.resources.getString(R.string.yakin_keluar)
                dialogName = "dialogSignOut"
                val ft = supportFragmentManager.beginTransaction()
                val prev = supportFragmentManager.findFragmentByTag("dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)
                val args = Bundle()
                args.putString("title", t)
                args.putString("msg", m)
                args.putBoolean("cancel", true)
                val dialog = SignOutDialogFragment()
                dialog.arguments = args
                dialog.show(ft, "dialog")
            }
        }

        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            this.navigateMenu("left")
        }
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            this.navigateMenu("right")
        }
    }

    override fun onResume() {
        super.onResume()
        // "idle" skips both branches, so the animations stay 0 (none) and the stored page is shown
        // unchanged.
        this.navigateMenu("idle")
        // A new player is created on each resume and released in onPause, so the field always
        // refers to the player for the current visible period.
        bgMusic = MediaPlayer.create(this, R.raw.menu).apply {
            isLooping = true
            start()
        }
    }

    override fun onPause() {
        super.onPause()
        bgMusic.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == requestCodes.signIn){
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if(result.isSuccess){
                account = GoogleSignIn.getLastSignedInAccount(this)!!
                Games.getPlayersClient(this, account!!).currentPlayer.addOnSuccessListener(PlayerLoadListener(this))
            }else{
                val status = result.status
                val stat = status.statusMessage
                val code = status.statusCode
                // The "ERROR" fallback keeps the message readable when the status has no text,
                // giving "ERROR. <localized text> (code: n)".
                val s : String = if(stat.isNullOrEmpty()) {"ERROR"}else{stat!!}
                val m: String = s + ". " + this.resources.getString(R.string.masalah_masuk) + " (code: "+code+")"
                dialogName = "dialogSignOut"
                val ft = supportFragmentManager.beginTransaction()
                val prev = supportFragmentManager.findFragmentByTag("dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)
                val args = Bundle()
                args.putString("title", "ERROR")
                args.putString("msg", m)
                args.putBoolean("cancel", true)
                val dialog : DialogFragment = MessageDialogFragment()
                dialog.arguments = args
                dialog.show(ft, "dialog")
            }
        }
    }

    // Returns true when an account is already signed in, otherwise starts the sign-in flow
    private fun ensureSignedIn() : Boolean{
        account = GoogleSignIn.getLastSignedInAccount(this)
        if(account == null){
            val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER)
                .build()
            val client = GoogleSignIn.getClient(this, signInOptions)
            // The result comes back to onActivityResult under the same request code.
            startActivityForResult(client.signInIntent, requestCodes.signIn)
            return false
        }else{return true}
    }

    /**
     * When the player has no ranked score, get() returns null and nothing is stored. Otherwise the
     * local "score" keeps the larger value and the rank is always overwritten; for example, local
     * 120 and cloud 90 leave 120, while cloud 150 stores 150.
     */
    private class RankedScoreListener(act: ActivityMenu) : OnSuccessListener<AnnotatedData<LeaderboardScore>>{

        private val menu = act
        override fun onSuccess(score: AnnotatedData<LeaderboardScore>) {
            val extra : LeaderboardScore? = score.get()
            val s : Long? = extra?.rawScore
            val r : Long? = extra?.rank
            Log.d(menu.logTag, "successRanked| score: " + s + " rank:" + r)
            if(s == null || r == null){

            }else{
                Log.d(menu.logTag, "cloud: " + s)
                val local = menu.prefs.getInt("score")
                if(local < s.toInt()){menu.prefs.setInt("score", s.toInt())}
                menu.prefs.setInt("rankRanked", r.toInt())
            }
        }
    }

    /**
     * Same rule as RankedScoreListener, applied to the "survival" and "rankSurvival" keys.
     */
    private class SurvivalScoreListener(act: ActivityMenu) : OnSuccessListener<AnnotatedData<LeaderboardScore>>{

        private val menu = act
        override fun onSuccess(score: AnnotatedData<LeaderboardScore>) {
            val extra : LeaderboardScore? = score.get()
            val s : Long? = extra?.rawScore
            val r : Long? = extra?.rank
            Log.d(menu.logTag, "successSurvival| score: " + s + " rank:" + r)
            if(s == null || r == null){

            }else{
                Log.d(menu.logTag, "cloud: " + s)
                val local = menu.prefs.getInt("survival")
                if(local < s.toInt()){menu.prefs.setInt("survival", s.toInt())}
                menu.prefs.setInt("rankSurvival", r.toInt())
            }
        }
    }

    /**
     * Same rule as RankedScoreListener, applied to the "pvp" and "rankPvp" keys.
     */
    private class PvpScoreListener(act: ActivityMenu) : OnSuccessListener<AnnotatedData<LeaderboardScore>>{

        private val menu = act
        override fun onSuccess(score: AnnotatedData<LeaderboardScore>) {
            val extra : LeaderboardScore? = score.get()
            val s : Long? = extra?.rawScore
            val r : Long? = extra?.rank
            Log.d(menu.logTag, "successPVP| score: " + s + " rank:" + r)
            if(s == null || r == null){

            }else{
                Log.d(menu.logTag, "cloud: " + s)
                val local = menu.prefs.getInt("pvp")
                if(local < s.toInt()){menu.prefs.setInt("pvp", s.toInt())}
                menu.prefs.setInt("rankPvp", r.toInt())
            }
        }
    }

    /**
     * The name and image are rewritten only when the display name differs from the stored one;
     * then the saved "key" snapshot is opened.
     */
    private class PlayerLoadListener(act: ActivityMenu) : OnSuccessListener<Player> {
        private val menu = act
        override fun onSuccess(player: Player) {
            val image: Uri = player.iconImageUri
            val name : String = player.displayName
            val selected = menu.prefs.getString("name")
            if(selected != name){
                menu.prefs.setString("name", name)
                menu.prefs.setString("image", image.toString())
            }
            // The failure listener only logs. continueWith still runs SnapshotReader on a failed
            // task, where reading the result throws and is caught.
            Games.getSnapshotsClient(menu, menu.account!!).open("key")
                .addOnFailureListener(SnapshotOpenErrorListener(menu))
                .continueWith(SnapshotReader(menu))
        }
    }

    private class SnapshotOpenErrorListener(act: ActivityMenu) : OnFailureListener {
        private val menu = act
        override fun onFailure(e: Exception) {
            Log.e(menu.logTag, "Error while opening Snapshot.", e)
        }
    }

    class SnapshotReader(act: ActivityMenu) :
        Continuation<SnapshotsClient.DataOrConflict<Snapshot>, ByteArray?> {

        private val menu = act

        /**
         * Any failure, whether a failed task, a missing snapshot or an unreadable body, is logged
         * and skipped. The activity is still recreated, so the signed-in menu appears either way.
         * The method always returns null.
         */
        private fun readSnapshot(task: Task<SnapshotsClient.DataOrConflict<Snapshot>>): ByteArray? {
            var snapshot: Snapshot? = null
            try{
                snapshot = task.result.data
                val b = snapshot!!.snapshotContents.readFully()
                // The bytes are the key total in two's complement, as ActivityGameOver saves it.
                menu.prefs.setInt("key", BigInteger(b).toInt())
            } catch (e: Exception) {
                Log.e(menu.logTag, "Error while reading Snapshot.", e)
            }
            // Closing with discard releases the opened snapshot without writing anything back.
            snapshot?.let { Games.getSnapshotsClient(menu, menu.account!!).discardAndClose(it) }
            menu.recreate()
            return null
        }

        override fun then(task: Task<SnapshotsClient.DataOrConflict<Snapshot>>): ByteArray? {
            return readSnapshot(task)
        }
    }

    /**
     * The work runs on completion whether or not sign-out succeeded: it clears the "data"
     * preferences and recreates the activity, whose onCreate then finds no account and starts
     * sign-in again.
     */
    class SignOutCompleteListener(act: ActivityMenu) : OnCompleteListener<Void>{

        private val menu = act

        override fun onComplete(task: Task<Void>) {
            val sp = menu.prefs.context.getSharedPreferences("data", Context.MODE_PRIVATE)
            val edit = sp.edit()
            edit.clear().apply()
            menu.recreate()
        }
    }

    // Switches the menu page, wrapping around between pages 1 and 5
    fun navigateMenu(direction : String){
        // Worked wrap: page 1 moved left gives 0, which becomes 5; page 5 moved right gives 6,
        // which becomes 1.
        var menu = prefs.getInt("menu")
        // This stays an empty Fragment if the stored page is outside 1 to 5.
        var f = Fragment()
        var into=0
        var out = 0
        if(direction == "left"){
            into = R.anim.from_left_slide_in
            out = R.anim.from_left_slide_out
            menu--
            if(menu == 0){menu = 5}
            prefs.setInt("menu", menu)
        }else if(direction == "right"){
            into = R.anim.from_right_slide_in
            out = R.anim.from_right_slide_out
            menu++
            if(menu==6){menu = 1}
            prefs.setInt("menu", menu)
        }
        when(menu){
            1 -> f = MenuPageOne()
            2 -> f = AwalRankFragment()
            3 -> f = AwalSurvivalFragment()
            4 -> f = MenuPageFour()
            5 -> f = MenuPageFive()
        }
        supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(into, out)
            .replace(R.id.fl_awal, f)
            .commit()
    }
    override fun onDialogPositive() {
        // Acts on the dialog recorded in dialogName; any other value does nothing.
        when(dialogName){
            "dialogSignOut" -> {
                val signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
                GoogleSignIn.getClient(this, signInOption)
                    .signOut()
                    .addOnCompleteListener(this,  ActivityMenu.SignOutCompleteListener(this))
            }
            "dialogRate" -> {
                // The store app's scheme is tried first, and the web page opens instead when no
                // app can handle it.
                val uri = Uri.parse("market://details?id=com.jalmetro.mlbbquiz")
                val goMarket = Intent(Intent.ACTION_VIEW, uri)
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                goMarket.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

                try {
                    startActivity(goMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.jalmetro.mlbbquiz")
                        )
                    )
                }
            }
        }
    }

    override fun onDialogDismissed() {
        // Resetting the counter restarts the count toward the next rating prompt.
        if(dialogName == "dialogRate"){
            prefs.setInt("rateCount", 0)
        }
    }

}
