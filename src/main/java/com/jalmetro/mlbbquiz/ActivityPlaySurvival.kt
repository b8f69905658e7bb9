/*
 * Runs a survival quiz in which each round shows one of ten quiz fragments, picked at random, and
 * races it against a short countdown. The fragment reports back through InterfaceAnswer:
 * onCorrectAnswer adds to the score and sometimes a life-charge piece, while onWrongAnswer costs a
 * life. Five pieces give a lost life back. The counters are shared by the callbacks, the delayed
 * Handler posts and ResetLifeRunnable. At zero lives the score and per-category counts go to
 * ActivityGameOver. startRound must run before any lifecycle call touches the lateinit timer;
 * onCreate runs it first, so onStart and onStop can use it.
 */
package com.jalmetro.mlbbquiz

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import java.util.Random

class ActivityPlaySurvival : AppCompatActivity(), InterfaceAnswer {
    /**
     * Shown in tv_score and passed to the game-over screen as the "score" extra.
     */
    var score = 0
    /**
     * Pieces collected, from 0 to 5; the life-charge icon is drawn only for 1 to 5, and
     * ResetLifeRunnable or the refund in onWrongAnswer sets it back to 0.
     */
    var lifeCharge = 0
    /**
     * Starts at 3; updateLifeIcons draws only 0 to 3, and reaching 0 ends the game.
     */
    var lives = 3
    lateinit var timer: CountDownTimer
    // From a question's start until its answer or timeout; onStart resumes the timer only then.
    private var questionOpen = false
    /**
     * Looping music: created in onCreate, paused in onStop, resumed in onStart and released in
     * onDestroy.
     */
    lateinit var mpBackground: MediaPlayer
    /**
     * -1 until the first round, then 0 to 9; onFinish uses it to cast the fragment, so it must
     * match what startRound added.
     */
    var fragmentType = -1

    /**
     * Correct answers by the category code passed to onCorrectAnswer (1, 2 or 3); falsePoints
     * counts wrong answers. All four go to ActivityGameOver as "poin" extras.
     */
    var heroPoints = 0
    var skillPoints = 0
    var buildPoints = 0
    var falsePoints = 0

    /**
     * Each slot keeps one player and releases it before making a new one, so no slot ever plays
     * two sounds at once.
     */
    private var correctSound: MediaPlayer? = null
    private var wrongSound: MediaPlayer? = null
    private var quotePlayer: MediaPlayer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_survival)
        supportActionBar?.hide()
        // The first round starts before the music player exists; onStart, which follows onCreate,
        // starts both the timer and the music.
        startRound()

        mpBackground = MediaPlayer.create(this, R.raw.bg_fast)
        mpBackground.isLooping = true
        mpBackground.start()
    }

    /**
     * super is not called, so the back key only shows a toast and the player cannot leave
     * mid-game.
     */
    override fun onBackPressed() {
        Toast.makeText(this, resources.getString(R.string.selesaikan), Toast.LENGTH_SHORT).show()
    }

    /**
     * Leaving the screen pauses the round's timer and the music; onStart goes on with both.
     */
    override fun onStop() {
        super.onStop()
        timer.cancel()
        mpBackground.pause()
        correctSound?.release()
        wrongSound?.release()
        quotePlayer?.release()
    }

    override fun onStart() {
        super.onStart()
        // A timer that was cancelled after an answer stays off, because the answer cleared
        // questionOpen.
        if (questionOpen) timer.start()
        mpBackground.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        mpBackground.release()
    }

    fun startRound() {
        val fragment: Fragment?

        fragmentType = Random().nextInt(10)

        fragment = when (fragmentType) {
            0 -> HeroQuizFragment()
            1 -> RoleQuizFragment()
            2 -> ItemQuizFragment()
            3 -> SkillImageQuizFragment()
            4 -> SkillQuizFragment()
            5 -> SkinQuizFragment()
            6 -> ItemNameQuizFragment()
            7 -> ItemPriceQuizFragment()
            8 -> SkillTextQuizFragment()
            9 -> QuoteQuizFragment()
            else -> null
        }

        // commitAllowingStateLoss lets a round posted by a delayed Handler commit even after the
        // activity has saved its state.
        supportFragmentManager.beginTransaction().add(R.id.fl_quiz, fragment!!).commitAllowingStateLoss()
        // A fresh timer each round, so its progress counter restarts at 0. Off screen, onStart
        // starts it.
        timer = QuizCountDownTimer()
        questionOpen = true
        // When a delayed startRound runs while the activity is stopped, the timer waits, and
        // onStart starts it because questionOpen is true.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) timer.start()
    }

    /**
     * Codes other than 1 to 3 add only to the score. With 4 pieces and 2 lives, a rand of 1 makes
     * the piece animation raise the charge to 5 and lives to 3.
     */
    override fun onCorrectAnswer(i: Int) {
        when (i) {
            1 -> heroPoints++ // question about hero
            2 -> skillPoints++ // question about skill
            3 -> buildPoints++ // question about item/build
            else -> {
            }
        }

        timer.cancel()
        questionOpen = false
        // Values run from 0 to 3, so a piece is gained on one correct answer in four.
        val rand = Random().nextInt(4)
        Handler().postDelayed({
            val scoreView = findViewById<TextView>(R.id.tv_score)
            score++
            scoreView.text = "" + score
            if (rand == 1) {
                animateLifePiece(true)
            } else {
                animateLifePiece(false)
            }
        }, 200)
        // The next round is posted at 500 ms, after the 200 ms score update.
        Handler().postDelayed({ startRound() }, 500)
        playSfx(R.raw.correct)
    }

    override fun onWrongAnswer() {
        falsePoints++
        timer.cancel()
        questionOpen = false
        // The heart drops at once, before the game-over or next-round post runs 800 ms later.
        lives--
        updateLifeIcons()

        if (lives == 0) {
            Handler().postDelayed({
                val v = Intent(this@ActivityPlaySurvival, ActivityGameOver::class.java)
                v.putExtra("type", "survival")
                v.putExtra("score", score)
                v.putExtra("poinHero", heroPoints)
                v.putExtra("poinSkill", skillPoints)
                v.putExtra("poinBuild", buildPoints)
                v.putExtra("poinFalse", falsePoints)
                startActivity(v) //start the GameOver activity
                finish()
            }, 800)
        } else {
            //start new fragment
            Handler().postDelayed({ startRound() }, 800)
        }

        // A wrong answer always plays the piece-falling animation, which leaves lifeCharge
        // unchanged.
        Handler().postDelayed({ animateLifePiece(false) }, 500)
        //play wrong sound
        playSfx(R.raw.wrong)

        // a full life charge gives back a life
        if (lifeCharge > 4) {
            // Example: with 3 lives and a charge of 5, a wrong answer drops lives to 2, and this
            // post sets the charge to 0 and lives back to 3.
            Handler().postDelayed({
                lifeCharge = 0
                findViewById<ImageView>(R.id.iv_life_charge).setImageResource(R.drawable.i_broken)
                lives++
                updateLifeIcons()
            }, 600)
        }
    }

    /**
     * openFd throws if quotes/<key>.mp3 is not in the assets. prepare loads the clip synchronously
     * before start.
     */
    override fun playQuote(keyQuotes: String) {
        quotePlayer?.release()

        val afd = assets.openFd("quotes/$keyQuotes.mp3")
        quotePlayer = MediaPlayer()
        quotePlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        // The caller may close the descriptor once setDataSource has returned.
        afd.close()
        quotePlayer?.prepare()
        quotePlayer?.start()
    }

    /**
     * Hearts empty from iv_life1 toward iv_life3. For example, lives 2 breaks iv_life1 and keeps
     * iv_life2 and iv_life3 full. Values outside 0 to 3 leave the icons as they are.
     */
    fun updateLifeIcons() {
        when (lives) {
            0 -> {
                findViewById<ImageView>(R.id.iv_life1).setImageResource(R.drawable.i_broken)
                findViewById<ImageView>(R.id.iv_life2).setImageResource(R.drawable.i_broken)
                findViewById<ImageView>(R.id.iv_life3).setImageResource(R.drawable.i_broken)
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_life1).setImageResource(R.drawable.i_broken)
                findViewById<ImageView>(R.id.iv_life2).setImageResource(R.drawable.i_broken)
                findViewById<ImageView>(R.id.iv_life3).setImageResource(R.drawable.i_life)
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_life1).setImageResource(R.drawable.i_broken)
                findViewById<ImageView>(R.id.iv_life2).setImageResource(R.drawable.i_life)
                findViewById<ImageView>(R.id.iv_life3).setImageResource(R.drawable.i_life)
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_life1).setImageResource(R.drawable.i_life)
                findViewById<ImageView>(R.id.iv_life2).setImageResource(R.drawable.i_life)
                findViewById<ImageView>(R.id.iv_life3).setImageResource(R.drawable.i_life)
            }
        }
    }

    /**
     * A success slides the piece 200 px right with a spin and fade, then counts it. A failure
     * drops it 200 px. Either way it then returns and fades back in, and the sound plays at once
     * rather than at the end.
     */
    fun animateLifePiece(success: Boolean) {
        val piece = findViewById<ImageView>(R.id.iv_life_piece)
        if (success) {
            findViewById<ImageView>(R.id.iv_life_piece)
                    .animate().translationX(200f).rotation(360f).alpha(0f).setDuration(300).withEndAction {
                        lifeCharge++
                        when (lifeCharge) {
                            1 -> findViewById<ImageView>(R.id.iv_life_charge).setImageResource(R.drawable.life1)
                            2 -> findViewById<ImageView>(R.id.iv_life_charge).setImageResource(R.drawable.life2)
                            3 -> findViewById<ImageView>(R.id.iv_life_charge).setImageResource(R.drawable.life3)
                            4 -> findViewById<ImageView>(R.id.iv_life_charge).setImageResource(R.drawable.life4)
                            5 -> {
                                findViewById<ImageView>(R.id.iv_life_charge).setImageResource(R.drawable.life5)
                                // At full lives the charge stays at 5, and the next wrong answer
                                // refunds the lost life through the lifeCharge > 4 check.
                                if (lives < 3) {
                                    lives++
                                    Handler().postDelayed(ResetLifeRunnable(this@ActivityPlaySurvival), 500)
                                }
                            }
                        }
                        //after the animation end, return the position to zero
                        findViewById<ImageView>(R.id.iv_life_piece).animate().translationX(0f).rotation(0f).withEndAction { findViewById<ImageView>(R.id.iv_life_piece).animate().alpha(1f).setDuration(300) }
                    }
            playKeySound(R.raw.get_key)
        } else {
            findViewById<ImageView>(R.id.iv_life_piece).animate().translationY(200f).alpha(0f).setDuration(300).withEndAction {
                findViewById<ImageView>(R.id.iv_life_piece).animate().translationY(0f).withEndAction { findViewById<ImageView>(R.id.iv_life_piece).animate().alpha(1f).setDuration(300) }
            }
            playKeySound(R.raw.lose_key)
        }
    }

    /**
     * 4160 ms in 40 ms ticks gives about 104 ticks. The bar shows 100 minus the tick count, and a
     * new instance each round starts the count at 0.
     */
    private inner class QuizCountDownTimer : CountDownTimer(4160, 40) {

        private var progress = 0

        override fun onTick(millisUntilFinished: Long) {
            progress++
            val mProgress = findViewById<ProgressBar>(R.id.pb_timer)
            mProgress.progress = 100 - progress
            Log.d("progress", "" + (100 - progress))
        }

        /**
         * On timeout the bar is set to 0 and the current fragment is told to lock its answers. The
         * timer itself does not call onWrongAnswer.
         */
        override fun onFinish() {
            val mProgress = findViewById<ProgressBar>(R.id.pb_timer)
            mProgress.progress = 0
            val fragment = supportFragmentManager.findFragmentById(R.id.fl_quiz)

            // Each fragment type locks its answers on timeout with disableAnswers; the cast relies on
            // fragmentType matching the fragment added in startRound.
            when (fragmentType) {
                0 -> (fragment as HeroQuizFragment).disableAnswers()
                1 -> (fragment as RoleQuizFragment).disableAnswers()
                2 -> (fragment as ItemQuizFragment).disableAnswers()
                3 -> (fragment as SkillImageQuizFragment).disableAnswers()
                4 -> (fragment as SkillQuizFragment).disableAnswers()
                5 -> (fragment as SkinQuizFragment).disableAnswers()
                6 -> (fragment as ItemNameQuizFragment).disableAnswers()
                7 -> (fragment as ItemPriceQuizFragment).disableAnswers()
                8 -> (fragment as SkillTextQuizFragment).disableAnswers()
                9 -> (fragment as QuoteQuizFragment).disableAnswers()
            }
        }
    }

    /**
     * Posted 500 ms after a life is restored; it redraws the hearts, then empties the charge and
     * its icon.
     */
    private class ResetLifeRunnable(private val survival: ActivityPlaySurvival) : Runnable {
        override fun run() {
            survival.updateLifeIcons()
            survival.lifeCharge = 0
            survival.findViewById<ImageView>(R.id.iv_life_charge).setImageResource(R.drawable.i_broken)
        }

    }

    /**
     * Used for both the correct and the wrong answer sounds, so a new one cuts off the last.
     */
    private fun playSfx(sound: Int) {
        correctSound?.release()
        correctSound = MediaPlayer.create(this, sound)
        correctSound?.start()
    }

    /**
     * Holds the piece gained or lost sound, separate from playSfx so both can sound together.
     */
    private fun playKeySound(sound: Int) {
        wrongSound?.release()
        wrongSound = MediaPlayer.create(this, sound)
        wrongSound?.start()
    }
}
