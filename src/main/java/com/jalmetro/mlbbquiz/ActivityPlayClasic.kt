/*
 * Runs the classic quiz mode: each question is a randomly chosen quiz fragment shown in fl_quiz,
 * with its own 10-second QuizTimer. The fragments report back through InterfaceAnswer.
 * onCorrectAnswer counts category points, may award a key to the score and schedules the next
 * question. onWrongAnswer takes a life, redraws the hearts, and either schedules the next question
 * or, at zero lives, opens ActivityGameOver with the totals. The timer and questionOpen are shared
 * state: each answer cancels the timer and clears the flag before nextQuestion creates a new
 * timer, and onStop and onStart stop and restart it. Background music loops for the activity's
 * lifetime, while effects and quotes each reuse one player that is released before it is replaced.
 */
package com.jalmetro.mlbbquiz

import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import java.io.IOException
import java.util.Random

class ActivityPlayClasic : AppCompatActivity(), InterfaceAnswer {
    private val tag = "ActivityPlayClasic"
    /**
     * Starts at 3 and only onWrongAnswer changes it; reaching 0 ends the game.
     */
    private var lives = 3
    /**
     * Counts keys won. Below 6 it selects the easy question mix, and it is sent to the game-over
     * screen as the "key" extra.
     */
    var score = 0

    lateinit var timer : CountDownTimer
    // From a question's start until its answer or timeout; onStart resumes the timer only then.
    private var questionOpen = false

    /**
     * Holds the index (0 to 9) of the fragment type on screen. QuizTimer.onFinish casts the
     * current fragment by this index, so it must match what nextQuestion last placed.
     */
    var fragmentType = -1
    /**
     * heroPoints, skillPoints and buildPoints are raised in onCorrectAnswer for fragCat 1, 2 and
     * 3, and are passed to ActivityGameOver.
     */
    var heroPoints = 0
    var skillPoints = 0
    var buildPoints = 0

    /**
     * Effects, key sounds and quotes each use their own player, so they can overlap.
     */
    private var correctPlayer : MediaPlayer? = null
    private var keyPlayer : MediaPlayer? = null
    private var quotePlayer : MediaPlayer? = null
    lateinit var mpBackground : MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.hide()

        //show key
        val iv_keyIcon = findViewById<ImageView>(R.id.iv_key)
        iv_keyIcon.visibility = View.VISIBLE

        // The activity is not yet STARTED here, so nextQuestion does not start the timer; onStart
        // does, because questionOpen is already true.
        nextQuestion()

        //play background music
        mpBackground = MediaPlayer.create(this, R.raw.bg_slow)
        mpBackground.isLooping = true
        mpBackground.start()
    }

    /**
     * Back press never leaves the game; it only shows a toast.
     */
    override fun onBackPressed() {
        Toast.makeText(this, this.resources.getString(R.string.selesaikan), Toast.LENGTH_SHORT).show()
    }

    /**
     * Leaving the screen pauses the question's timer and the music; onStart goes on with both.
     */
    override fun onStop() {
        super.onStop()
        timer.cancel()
        mpBackground.pause()
        correctPlayer?.release()
        keyPlayer?.release()
        quotePlayer?.release()
    }

    override fun onStart() {
        super.onStart()
        // onStart also runs right after onCreate, so this line starts the first question's
        // countdown.
        if (questionOpen) timer.start()
        mpBackground.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        mpBackground.release()
    }

    fun nextQuestion() {
        val fragment = when {
            //soal mudah
            score<6 -> {
                // In the easy mix, values 0 to 5 each pick a type with chance 1/7, and 6 falls
                // through to a second draw.
                fragmentType = Random().nextInt(7)
                when(fragmentType) {
                    0 -> HeroQuizFragment()
                    1 -> RoleQuizFragment()
                    2 -> ItemQuizFragment()
                    3 -> SkillImageQuizFragment()
                    4 -> SkillQuizFragment()
                    5 -> SkinQuizFragment()
                    6 -> {
                        // nextInt(4) + 6 yields 6 to 9, so those four types share the last
                        // seventh, each with chance 1/28.
                        fragmentType = Random().nextInt(4) + 6
                        when(fragmentType) {
                            6 -> ItemNameQuizFragment()
                            7 -> ItemPriceQuizFragment()
                            8 -> SkillTextQuizFragment()
                            9 -> QuoteQuizFragment()
                            else -> null
                        }
                    }
                    else -> null
                }
            }
            //soal susah
            else -> {
                // From score 6 on, all ten types are equally likely at 1/10 each.
                fragmentType = Random().nextInt(10)
                when(fragmentType) {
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
            }
        }
        // nextQuestion also runs from delayed handlers that may fire after state is saved, where a
        // plain commit would throw.
        supportFragmentManager.beginTransaction().replace(R.id.fl_quiz, fragment!!).commitAllowingStateLoss()

        //timer
        // Callers cancel the previous timer first, because this reassignment would otherwise leave
        // its onFinish to lock a later question. Off screen, onStart starts it.
        timer = QuizTimer()
        questionOpen = true
        // Starts the timer only while visible; otherwise onStart starts it on return.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) timer.start()
    }

    /**
     * Any fragCat other than 1 to 3 adds no category point.
     */
    override fun onCorrectAnswer(fragCat: Int) {
        when(fragCat) {
            1 -> heroPoints++
            2 -> skillPoints++
            3 -> buildPoints++
        }
        //stop timer
        timer.cancel()
        questionOpen = false

        //get new key
        val randomSukses = Random().nextInt(2)
        // The key result shows after 200 ms and the next question loads at 500 ms, so the key
        // animation begins before the swap.
        Handler().postDelayed({
            if (randomSukses == 1) {
                animateKey(true)
                //add score
                val tvScore = findViewById<TextView>(R.id.tv_score)
                score++
                tvScore.text = score.toString()
            } else {
                animateKey(false)
            }
        }, 200)

        //load next question
        Handler().postDelayed({
            nextQuestion()
        }, 500)

        playEffect(R.raw.correct)
    }

    override fun onWrongAnswer() {
        //stop timer
        timer.cancel()
        questionOpen = false

        //penalti
        lives--
        val l1 = findViewById<ImageView>(R.id.iv_life1)
        val l2 = findViewById<ImageView>(R.id.iv_life2)
        val l3 = findViewById<ImageView>(R.id.iv_life3)

        when(lives) {
            0 -> {
                l1.setImageResource(R.drawable.i_broken)
                l2.setImageResource(R.drawable.i_broken)
                l3.setImageResource(R.drawable.i_broken)
            }
            1 -> {
                l1.setImageResource(R.drawable.i_broken)
                l2.setImageResource(R.drawable.i_broken)
                l3.setImageResource(R.drawable.i_life)
            }
            2 -> {
                l1.setImageResource(R.drawable.i_broken)
                l2.setImageResource(R.drawable.i_life)
                l3.setImageResource(R.drawable.i_life)
            }
            3 -> {
                l1.setImageResource(R.drawable.i_life)
                l2.setImageResource(R.drawable.i_life)
                l3.setImageResource(R.drawable.i_life)
            }
        }

        // After 1.5 s, the game-over screen gets the score and category points, and finish()
        // removes this screen from the back stack.
        if (lives==0) {
            Handler().postDelayed({
                val intent = Intent(this, ActivityGameOver::class.java)
                intent.putExtra("type","clasic")
                intent.putExtra("key",score)
                intent.putExtra("poinHero", heroPoints)
                intent.putExtra("poinSkill", skillPoints)
                intent.putExtra("poinBuild", buildPoints)
                startActivity(intent)
                finish()
            }, 1500)
        } else {
            Handler().postDelayed({
                nextQuestion()
            }, 1500)
        }
        // Every wrong answer also plays the lost-key animation at 1.2 s, before the 1.5 s
        // follow-up.
        Handler().postDelayed({
            animateKey(false)
        }, 1200)


        playEffect(R.raw.wrong)
    }

    @Throws(IOException::class)
    override fun playQuote(keyQuotes: String) {
        quotePlayer?.release()
        // openFd returns an AssetFileDescriptor; offset and length select the clip inside the
        // packaged asset. It throws IOException if quotes/<key>.mp3 is absent.
        val descriptor = assets.openFd("quotes/" + keyQuotes + ".mp3")
        quotePlayer = MediaPlayer()
        quotePlayer?.setDataSource(
            descriptor.fileDescriptor,
            descriptor.startOffset,
            descriptor.length
        )
        descriptor.close()
        // prepare() is synchronous, so the quote starts playing at once.
        quotePlayer?.prepare()
        quotePlayer?.start()
    }

    /**
     * Ticks every 100 ms for 10 s, so about 100 ticks each shave one point off the bar. After 30
     * ticks it shows 70. Each question gets a fresh timer and counter, so every question starts
     * full.
     */
    inner class QuizTimer : CountDownTimer(10000, 100) {
        private var progress = 0

        override fun onTick(millisUntilFinished: Long) {
            progress++
            val timerProg = findViewById<ProgressBar>(R.id.pb_timer)
            timerProg.progress = 100 - progress
            Log.d("progress", "" + (100 - progress))
        }

        /**
         * A timeout neither costs a life nor loads the next question here. It only empties the bar
         * and calls disableAnswers on the fragment that fragmentType names.
         */
        override fun onFinish() {
            val timerProg = findViewById<ProgressBar>(R.id.pb_timer)
            timerProg.progress = 0

            val curFrag = supportFragmentManager.findFragmentById(R.id.fl_quiz)
            when(fragmentType) {
                0 -> (curFrag as HeroQuizFragment).disableAnswers()
                1 -> (curFrag as RoleQuizFragment).disableAnswers()
                2 -> (curFrag as ItemQuizFragment).disableAnswers()
                3 -> (curFrag as SkillImageQuizFragment).disableAnswers()
                4 -> (curFrag as SkillQuizFragment).disableAnswers()
                5 -> (curFrag as SkinQuizFragment).disableAnswers()
                6 -> (curFrag as ItemNameQuizFragment).disableAnswers()
                7 -> (curFrag as ItemPriceQuizFragment).disableAnswers()
                8 -> (curFrag as SkillTextQuizFragment).disableAnswers()
                9 -> (curFrag as QuoteQuizFragment).disableAnswers()
            }
        }

    }

    /**
     * On success the key spins 360° while sliding 200 px right and fading over 300 ms, snaps back,
     * then fades in over 300 ms. On failure it drops 200 px instead of sliding.
     */
    fun animateKey(success : Boolean) {
        if (success) {
            findViewById<ImageView>(R.id.iv_key).animate().translationX(200F).rotation(360F).alpha(0F).setDuration(300)
                .withEndAction {
                    findViewById<ImageView>(R.id.iv_key).animate().translationX(0F).rotation(0F).withEndAction {
                        findViewById<ImageView>(R.id.iv_key).animate().alpha(1F).setDuration(300)
                    }
                }
            playKeyEffect(R.raw.get_key)
        } else {
            findViewById<ImageView>(R.id.iv_key).animate().translationY(200F).alpha(0F).setDuration(300)
                .withEndAction {
                    findViewById<ImageView>(R.id.iv_key).animate().translationY(0F).withEndAction {
                        findViewById<ImageView>(R.id.iv_key).animate().alpha(1F).setDuration(300)
                    }
                }
            playKeyEffect(R.raw.lose_key)
        }
    }

    private fun playEffect(raw : Int) {
        // Releasing the previous player before creating the next keeps only one effect player
        // alive.
        correctPlayer?.release()
        correctPlayer = MediaPlayer.create(this, raw)
        correctPlayer?.start()
    }

    private fun playKeyEffect(raw : Int) {
        // The key sound has its own player, so it can overlap the correct-answer effect from
        // onCorrectAnswer.
        keyPlayer?.release()
        keyPlayer = MediaPlayer.create(this, raw)
        keyPlayer?.start()
    }
}
