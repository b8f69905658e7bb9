/*
 * Shows the end-of-game result for the mode named by the "type" extra and records it in PrefsStore
 * and, when a Google account is signed in, in Play Games achievements, leaderboards and a
 * saved-game snapshot. All the work happens in onCreate, in this order: achievement counters are
 * increased, a coin flip decides whether an interstitial ad is loaded, and then the mode branch
 * reads its extras, updates stored totals and fills the layout. The result views are revealed when
 * the ad loads or fails, or after a one-second delay when no ad is used. The return button and the
 * ad listener share the adClosed flag, so the ad is shown at most once before finish().
 */
package com.jalmetro.mlbbquiz

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.images.ImageManager
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import java.math.BigInteger
import java.util.Random

/**
 * Fields keep the state that outlives onCreate: the listeners and click handlers read newHighScore
 * and adClosed after onCreate returns. fullAd is initialised only when the coin flip loads an ad,
 * and achievementClient only when an account is signed in.
 */
class ActivityGameOver : AppCompatActivity() {

    //ad
    lateinit var fullAd: InterstitialAd
    //onTime
    var newHighScore = false
    //onTime

    //preference
    lateinit var spHelp: PrefsStore
    //preference

    //ad
    var adClosed = false
    //ad
    //log
    private val logTag = "ActivityGameOver"
    //log

    //signin
    private var mGoogleSignIn: GoogleSignInAccount? = null
    //signin

    //achievement
    lateinit var achievementClient: AchievementsClient
    //achievement
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_over)
        supportActionBar?.hide()
        val context = this
        // PrefsStore must exist before any mode branch reads or writes the stored totals.
        spHelp = PrefsStore(context)


        //signin
        mGoogleSignIn = GoogleSignIn.getLastSignedInAccount(this)
        //signin

        //achievement
        val poinHero = intent.getIntExtra("poinHero", 0)
        val poinSkill = intent.getIntExtra("poinSkill", 0)
        val poinBuild = intent.getIntExtra("poinBuild", 0)

        // achievementClient is initialised only inside this check, so each later achievement call
        // sits behind the same signed-in test.
        if (mGoogleSignIn!=null){
            achievementClient = Games.getAchievementsClient(this, mGoogleSignIn!!)

            // Each finished game adds one step to all six tiers of this family at once, so the
            // tiers advance together rather than one after another.
            achievementClient.increment(getString(R.string.achievement_moba_player_i),1)
            achievementClient.increment(getString(R.string.achievement_moba_player_ii),1)
            achievementClient.increment(getString(R.string.achievement_moba_player_iii),1)
            achievementClient.increment(getString(R.string.achievement_moba_player_iv),1)
            achievementClient.increment(getString(R.string.achievement_moba_player_v),1)
            achievementClient.increment(getString(R.string.achievement_moba_player_vi),1)

            // Counts of zero or less are skipped; for example poinHero 4 adds 4 steps to each of
            // the six hero tiers.
            if (poinHero > 0) {
                achievementClient.increment(getString(R.string.achievement_hero_master_i), poinHero)
                achievementClient.increment(getString(R.string.achievement_hero_master_ii), poinHero)
                achievementClient.increment(getString(R.string.achievement_hero_master_iii), poinHero)
                achievementClient.increment(getString(R.string.achievement_hero_master_iv), poinHero)
                achievementClient.increment(getString(R.string.achievement_hero_master_v), poinHero)
                achievementClient.increment(getString(R.string.achievement_hero_master_vi), poinHero)
            }
            if (poinSkill > 0){
                achievementClient.increment(getString(R.string.achievement_skill_control_i),poinSkill)
                achievementClient.increment(getString(R.string.achievement_skill_control_ii),poinSkill)
                achievementClient.increment(getString(R.string.achievement_skill_control_iii),poinSkill)
                achievementClient.increment(getString(R.string.achievement_skill_control_iv),poinSkill)
                achievementClient.increment(getString(R.string.achievement_skill_control_v),poinSkill)
                achievementClient.increment(getString(R.string.achievement_skill_control_vi),poinSkill)
            }
            if (poinBuild > 0){
                achievementClient.increment(getString(R.string.achievement_item_builder_i),poinBuild)
                achievementClient.increment(getString(R.string.achievement_item_builder_ii),poinBuild)
                achievementClient.increment(getString(R.string.achievement_item_builder_iii),poinBuild)
                achievementClient.increment(getString(R.string.achievement_item_builder_iv),poinBuild)
                achievementClient.increment(getString(R.string.achievement_item_builder_v),poinBuild)
                achievementClient.increment(getString(R.string.achievement_item_builder_vi),poinBuild)
            }
        }

        //achievement


        //ad
        val spin = Random().nextInt(2)
        Log.d(logTag,"spin: $spin")
        // nextInt(2) yields 0 or 1, so roughly half of the games load an interstitial; the click
        // handlers and listeners capture spin later to choose between showing the ad and
        // finishing.
        if (spin==1) {
            val adRequest =
                AdRequest.Builder().addTestDevice("F272E9F42E7BA40A00E835BACF2D64BB").build()
            // fullAd is assigned only on this branch, so every later use of it is guarded by
            // spin==1.
            fullAd = InterstitialAd(context)
            fullAd.setAdUnitId(resources.getString(R.string.MLBB_quiz_interstisial))
            fullAd.loadAd(adRequest)
        }

        //ad

        //value passing
        val type = intent.getStringExtra("type")
        Log.d(logTag,type)
        //value passing
        if(type=="clasic" ||type== "ranked" || type== "survival") {
            // The wait image plays first; the code below only reveals the score, the button and
            // the high-score label once waiting ends.
            Glide.with(this).load(R.drawable.wait2).into(findViewById<ImageView>(R.id.iv_wait))
            if (spin==1) {
                // newHighScore is read when the callback runs, not when it is registered, so the
                // survival branch further down can still set it before the reveal.
                fullAd.setAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        findViewById<ImageView>(R.id.iv_wait).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
                        findViewById<Button>(R.id.b_main).visibility = View.VISIBLE
                        if (newHighScore) {
                            findViewById<TextView>(R.id.tv_new).visibility = View.VISIBLE
                        }

                    }

                    // On a load failure, adClosed is set so that the first tap on the button
                    // finishes the activity instead of calling fullAd.show().
                    override fun onAdFailedToLoad(i: Int) {
                        findViewById<ImageView>(R.id.iv_wait).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
                        findViewById<Button>(R.id.b_main).visibility = View.VISIBLE
                        adClosed = true
                        if (newHighScore) {
                            findViewById<TextView>(R.id.tv_new).visibility = View.VISIBLE
                        }
                    }
                })
            } else{
                // Without an ad the same views appear after a fixed 1000 ms delay; by then the
                // survival branch below has already had its chance to set newHighScore.
                Handler().postDelayed({
                    findViewById<ImageView>(R.id.iv_wait).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_score).visibility = View.VISIBLE
                    findViewById<Button>(R.id.b_main).visibility = View.VISIBLE
                    if (newHighScore) {
                        findViewById<TextView>(R.id.tv_new).visibility = View.VISIBLE
                    }
                }, 1000)
            }

        ///main

            findViewById<Button>(R.id.b_main).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    // With spin 0, fullAd was never initialised, so this path must finish without
                    // touching it.
                    if(spin==1) {
                        // The first tap with an ad calls fullAd.show() once and sets adClosed. Any
                        // later tap finishes the activity.
                        if (!adClosed) {
                            fullAd.show()
                            adClosed = true
                        } else {
                            finish()
                        }
                    } else{
                        finish()
                    }
                }
            })
        }

        // Classic mode counts golden keys from the "key" extra and adds them to the stored total;
        // a game giving 3 keys with 10 already stored leaves 13.
        if(type==("clasic")){
            Log.d(logTag,"masuk clasic")

            //pass
            val sc = intent.getIntExtra("key", 0)
            findViewById<TextView>(R.id.tv_title).text="Golden Key"
            findViewById<TextView>(R.id.tv_score).text = sc.toString()
            //pass
            //preference
            val prv = spHelp.getInt("key")
            // The new total is written before saveKeySnapshot runs, because that method reads
            // "key" from PrefsStore to build the snapshot bytes.
            spHelp.setInt("key", prv + sc)
            //preference

            //signin
            if (mGoogleSignIn!=null) {
                saveKeySnapshot()
                //achievement
                if (sc > 0) {
                    achievementClient.increment(getString(R.string.achievement_key_collector_i), sc)
                    achievementClient.increment(getString(R.string.achievement_key_collector_ii), sc)
                    achievementClient.increment(getString(R.string.achievement_key_collector_iii), sc)
                    achievementClient.increment(getString(R.string.achievement_key_collector_iv), sc)
                    achievementClient.increment(getString(R.string.achievement_key_collector_v), sc)
                    achievementClient.increment(getString(R.string.achievement_key_collector_vi), sc)
                }
                // A fixed 3 is passed here and in the ranked branch, so each of the six nob tiers
                // gains 3 steps per game in these modes.
                unlockNobAchievements(3)
                //achievement
            }
            //signin
        }

        if(type=="ranked"){
            if (mGoogleSignIn!=null) {
                // Ranked writes the snapshot with the stored key total, which this mode does not
                // change.
                saveKeySnapshot()
                unlockNobAchievements(3)
            }
            Log.d(logTag,"masuk ranked")

            //pass
            val sc = intent.getIntExtra("score", 0)
            findViewById<TextView>(R.id.tv_title).text=resources.getString(R.string.skor_kamu)
            findViewById<TextView>(R.id.tv_score).text = sc.toString()
            //pass

            //preference
            val prv = spHelp.getInt("score")
            // Ranked accumulates: the stored score grows by each game's score.
            spHelp.setInt("score", prv + sc)
            //preference

            //leaderboard
            //signin
            if (mGoogleSignIn!=null) {
                val scoreLast = spHelp.getInt("score")
                Log.d(logTag,"last score: $scoreLast")
                val leaderboardsClient = Games.getLeaderboardsClient(this, mGoogleSignIn!!)
                // The accumulated total is submitted, not this game's score; a stored 40 plus 15
                // this game submits 55.
                leaderboardsClient.submitScore(getString(R.string.leaderboard_ranked), scoreLast.toLong())
            }
            //signin
            //leaderboard
        }

        if (type==("survival")){
            // The poinFalse extra decides the nob increments here instead of the fixed 3; zero or
            // a negative count adds nothing.
            val poinfalse = intent.getIntExtra("poinFalse", 0)
            if (mGoogleSignIn!=null) {
                saveKeySnapshot()
                unlockNobAchievements(poinfalse)
            }
            Log.d(logTag,"masuk survival")

            //pass
            val sc = intent.getIntExtra("score", 0)
            findViewById<TextView>(R.id.tv_title).text=resources.getString(R.string.skor_kamu)
            findViewById<TextView>(R.id.tv_score).text = sc.toString()
            //pass

            //preference
            val surv = spHelp.getInt("survival")
            // Survival keeps only the best score, and only a strictly higher score replaces it;
            // with 12 stored, a score of 12 changes nothing, while 13 is saved and sets
            // newHighScore for the reveal.
            if(sc>surv){
                spHelp.setInt("survival", sc)
                newHighScore = true
            }
            //preference

            //leaderboard
            //signin
            if (mGoogleSignIn!=null) {
                val leaderboardsClient = Games.getLeaderboardsClient(this, mGoogleSignIn!!)
                // Unlike ranked, this single game's score is submitted rather than a running
                // total.
                leaderboardsClient.submitScore(getString(R.string.leaderboard_survival), sc.toLong())
            }
            //signin
            //leaderboard

        }
        if(type=="pvp"){
            // pvp is not in the first mode list, so none of the wait-and-reveal logic above
            // applies; this branch replaces the layout and wires its own button.
            setContentView(R.layout.activity_game_over_pvp)

            //pass
            val myScore = intent.getIntExtra("myScore",0)
            // The player's own picture and name come from PrefsStore, while the opponent's come
            // from the intent.
            val myPict = spHelp.getString("image")
            val myName = spHelp.getString("name")
            val opoScore = intent.getIntExtra("opoScore",0)
            val opoPict = intent.getStringExtra("opoPict")
            val opoName = intent.getStringExtra("opoName")
            //pass

            //achievement
            val poinFalse = 20 - myScore
            if (poinFalse > 0 && mGoogleSignIn!=null){
                unlockNobAchievements(poinFalse)
            }
            //achievement

            //comparation
            if(myScore==opoScore){
                findViewById<TextView>(R.id.tv_status).text =resources.getString(R.string.draw)
            }
            else{
                if(myScore<opoScore){
                    findViewById<TextView>(R.id.tv_status).text =resources.getString(R.string.kalah)
                }else{
                    if(myScore>opoScore){
                        if (mGoogleSignIn!=null) {
                            achievementClient.increment(getString(R.string.achievement_victory_battle_i), 1)
                            achievementClient.increment(getString(R.string.achievement_victory_battle_ii), 1)
                            achievementClient.increment(getString(R.string.achievement_victory_battle_iii), 1)
                            achievementClient.increment(getString(R.string.achievement_victory_battle_iv), 1)
                            achievementClient.increment(getString(R.string.achievement_victory_battle_v), 1)
                            achievementClient.increment(getString(R.string.achievement_victory_battle_vi), 1)
                        }

                        findViewById<TextView>(R.id.tv_status).text =resources.getString(R.string.menang)
                        val prv = spHelp.getInt("pvp")
                        // The stored pvp total grows only by winning scores; 30 stored plus a
                        // winning 17 gives 47.
                        spHelp.setInt("pvp", prv + myScore)
                        //leaderboard
                        //signin
                        if (mGoogleSignIn!=null) {
                            val scoreLast = spHelp.getInt("pvp")
                            val leaderboardsClient = Games.getLeaderboardsClient(this, mGoogleSignIn!!)
                            // The accumulated pvp total is submitted, not this match's score.
                            leaderboardsClient.submitScore(getString(R.string.leaderboard_pvp), scoreLast.toLong())
                        }
                        //signin
                        //leaderboard
                    }
                }
            }
            //comparation

            findViewById<TextView>(R.id.tv_myScore).text = myScore.toString()
            findViewById<TextView>(R.id.tv_opoScore).text = opoScore.toString()
            // Both pictures are loaded through Play Games ImageManager from URI strings.
            val mManager = ImageManager.create(context)
            mManager.loadImage(findViewById<ImageView>(R.id.iv_myPict), Uri.parse(myPict))
            mManager.loadImage(findViewById<ImageView>(R.id.iv_opoPict), Uri.parse(opoPict))
            findViewById<TextView>(R.id.tv_myName).text = myName
            findViewById<TextView>(R.id.tv_opoName).text = opoName



            if(spin==1){
                // While an ad is pending, the pvp button stays hidden until the ad loads or fails,
                // so the player cannot leave before the ad can be shown.
                findViewById<Button>(R.id.b_main_pvp).visibility = View.GONE
                fullAd.setAdListener(object : AdListener(){
                    override fun onAdLoaded() {
                        findViewById<Button>(R.id.b_main_pvp).visibility = View.VISIBLE
                    }

                    override fun onAdFailedToLoad(i: Int) {
                        findViewById<Button>(R.id.b_main_pvp).visibility = View.VISIBLE
                        // A failed load sets adClosed, so the first tap finishes the activity just
                        // as in the other modes.
                        adClosed = true
                    }
                })
            }
            findViewById<Button>(R.id.b_main_pvp).setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View) {
                    // The same one-ad-then-finish rule as the other modes' button, driven by the
                    // shared adClosed flag.
                    if(spin==1) {
                        if (!adClosed) {
                            fullAd.show()
                            adClosed = true
                        } else {
                            finish()
                        }
                    } else{
                        finish()
                    }
                }
            })
        }
    }

    /**
     * Takes the task from snapshotsClient.open("key") and, once it succeeds, writes the stored key
     * total as two's-complement bytes. The snapshot is then passed back with an empty metadata
     * change. A failure is only logged.
     */
    private fun saveKeySnapshot(){

        // Needs a signed-in account; every caller checks mGoogleSignIn before calling.
        val snapshotsClient: SnapshotsClient = Games.getSnapshotsClient(this,mGoogleSignIn!!)
        snapshotsClient.open("key").addOnFailureListener {
            Log.e(logTag, "Error while opening Snapshot.", it)
        }.continueWith<ByteArray> {


            // The key total is read when the continuation runs, after open completes, not when
            // saveKeySnapshot was called.
            val key = spHelp.getInt("key")

            // toByteArray gives the shortest big-endian form, so the length varies: 5 becomes the
            // single byte 0x05, 300 becomes 0x01 0x2C, and 128 needs 0x00 0x80 to keep the sign
            // bit clear.
            val keyBytes = BigInteger.valueOf(key.toLong()).toByteArray()
            var snapshot = it.result.data

            // Store the key count in the snapshot and commit it
            snapshot?.snapshotContents?.writeBytes(keyBytes)

            val metadataChange = SnapshotMetadataChange.Builder().build()
            snapshotsClient.commitAndClose(snapshot!!, metadataChange)
            // The continuation returns null as its ByteArray result, and the task returned by
            // commitAndClose is not observed.
            null
        }.addOnCompleteListener(NoOpCompleteListener)
    }

    /**
     * Adds the same point count to all six nob tiers and skips zero or negative points; it uses
     * achievementClient, so callers only reach it when an account is signed in.
     */
    private fun unlockNobAchievements(point:Int){
        if(point>0){
            achievementClient.increment(getString(R.string.achievement_nob_player_i),point)
            achievementClient.increment(getString(R.string.achievement_nob_player_ii),point)
            achievementClient.increment(getString(R.string.achievement_nob_player_iii),point)
            achievementClient.increment(getString(R.string.achievement_nob_player_iv),point)
            achievementClient.increment(getString(R.string.achievement_nob_player_v),point)
            achievementClient.increment(getString(R.string.achievement_nob_player_vi),point)
        }
    }
}
