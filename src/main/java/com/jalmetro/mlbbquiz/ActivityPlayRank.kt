/*
 * Runs the ranked quiz mode: each round shows one of ten question fragments, picked at random, and
 * starts a countdown that drains a progress bar. Fragments report back through InterfaceAnswer. A
 * correct answer adds to a category tally and the score, then starts the next round after 300 ms.
 * A wrong answer costs one of three lives, redraws the life icons, and either starts a new round
 * after 800 ms or, at zero lives, sends the score and tallies to ActivityGameOver. The timer and
 * the sound players are stopped in onStop, and onStart restarts the timer and music.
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
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import java.io.IOException
import java.util.HashMap
import java.util.Random

class ActivityPlayRank : AppCompatActivity(), InterfaceAnswer{

    /**
     * Counts correct answers; it is shown in tv_score and passed to the game-over screen.
     */
    var score = 0
    lateinit var timer: CountDownTimer
    // From a question's start until its answer or timeout; onStart resumes the timer only then.
    private var questionOpen = false
    /**
     * Only onWrongAnswer changes this, one life per call; reaching 0 ends the game.
     */
    private var lives = 3
    lateinit var mpBackground: MediaPlayer
    /**
     * Created anew for each sound and released before it is replaced, so only one effect plays at
     * a time.
     */
    private var effectPlayer: MediaPlayer? = null
    private var quotePlayer: MediaPlayer? = null
    /**
     * Maps a view id to the view already found by findCachedView.
     */
    private val viewCache = HashMap<Int,View>()
    /**
     * Stays -1 until the first round; RoundTimer.onFinish reads it to cast the current fragment to
     * the right class.
     */
    var fragmentIndex = -1
    /**
     * Per-category tallies filled by onCorrectAnswer for categories 1, 2 and 3.
     */
    var heroPoints = 0
    var skillPoints = 0
    var buildPoints = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //removing ActionBar
        supportActionBar?.hide()

        // At this point the activity is only CREATED, so startRound leaves the timer unstarted;
        // onStart then starts it because questionOpen is true.
        startRound()

        //play background music
        mpBackground = MediaPlayer.create(this, R.raw.bg_fast)
        mpBackground.isLooping = true
        mpBackground.start()

    }

    /**
     * Back is swallowed and only a toast is shown, so a game can't be left midway this way.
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
        effectPlayer?.release()
        quotePlayer?.release()
        mpBackground.pause()
    }

    override fun onStart() {
        super.onStart()
        if (questionOpen) timer.start()
        mpBackground.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        mpBackground.release()
    }


    fun startRound(){

        //launch the quiz fragment

        // choose random question type here
        fragmentIndex = Random().nextInt(10)
        // nextInt(10) yields 0 to 9, one per question type; the final else only falls back to
        // HeroQuizFragment.
        val fragment: Fragment = if(fragmentIndex == 0)
            HeroQuizFragment()
        else if(fragmentIndex == 1)
            RoleQuizFragment()
        else if(fragmentIndex == 2)
            ItemNameQuizFragment()
        else if(fragmentIndex == 3)
            ItemPriceQuizFragment()
        else if(fragmentIndex == 4)
            ItemQuizFragment()
        else if(fragmentIndex == 5)
            SkillImageQuizFragment()
        else if(fragmentIndex == 6)
            SkillTextQuizFragment()
        else if(fragmentIndex == 7)
            SkillQuizFragment()
        else if(fragmentIndex == 8)
            SkinQuizFragment()
        else if(fragmentIndex == 9)
            QuoteQuizFragment()
        else
            HeroQuizFragment()

        // A round can be started by a delayed handler after the activity's state is saved;
        // commitAllowingStateLoss lets the transaction run then instead of throwing.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_quiz,
                        fragment
                )
                .commitAllowingStateLoss()

        //start countdown timer
        // A fresh timer and counter per round makes the progress bar restart from 100 each
        // time. Off screen, onStart starts it.
        timer = RoundTimer()
        questionOpen = true
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) timer.start()
    }

    /**
     * Categories other than 1 to 3 change no tally but still raise the score.
     */
    override fun onCorrectAnswer(category: Int) {

        when(category){
            1-> heroPoints++
            2-> skillPoints++
            3-> buildPoints++
        }

        //stop timer
        timer.cancel()
        questionOpen = false
        //start the next round after 0.3s
        Handler().postDelayed({
            // The new round is started before the score is raised, so the view shows the new score
            // once the next question is already in place.
            startRound()
            val scoreView = findCachedView(R.id.tv_score) as TextView
            score++
            scoreView.text = score.toString()
        }, 300)

        //launch correct answer sfx
        playEffect(R.raw.correct)

    }

    override fun onWrongAnswer() {
        //stop timer
        timer.cancel()
        questionOpen = false
        // Lives start at 3 and never rise, so the first wrong answer leads to the case 2 below,
        // which breaks only iv_life1.
        --lives

        //update UI
        when(lives){
            3->{
                (findCachedView(R.id.iv_life1) as ImageView).setImageResource(R.drawable.i_life)
                (findCachedView(R.id.iv_life2) as ImageView).setImageResource(R.drawable.i_life)
                (findCachedView(R.id.iv_life3) as ImageView).setImageResource(R.drawable.i_life)
            }
            2 ->{
                (findCachedView(R.id.iv_life1) as ImageView).setImageResource(R.drawable.i_broken)
                (findCachedView(R.id.iv_life2) as ImageView).setImageResource(R.drawable.i_life)
                (findCachedView(R.id.iv_life3) as ImageView).setImageResource(R.drawable.i_life)
            }
            1 ->{
                (findCachedView(R.id.iv_life1) as ImageView).setImageResource(R.drawable.i_broken)
                (findCachedView(R.id.iv_life2) as ImageView).setImageResource(R.drawable.i_broken)
                (findCachedView(R.id.iv_life3) as ImageView).setImageResource(R.drawable.i_life)
            }
            0->{
                (findCachedView(R.id.iv_life1) as ImageView).setImageResource(R.drawable.i_broken)
                (findCachedView(R.id.iv_life2) as ImageView).setImageResource(R.drawable.i_broken)
                (findCachedView(R.id.iv_life3) as ImageView).setImageResource(R.drawable.i_broken)
            }
        }

        //game over
        if(lives == 0){
            // The 800 ms delay lets the last broken-life icon and the wrong sound show before the
            // switch; finish removes this screen so Back from game over does not return to it.
            Handler().postDelayed({
                val intent = Intent(this, ActivityGameOver::class.java)
                intent.putExtra("type", "ranked")
                intent.putExtra("score", score)
                intent.putExtra("poinHero", heroPoints)
                intent.putExtra("poinSkill", skillPoints)
                intent.putExtra("poinBuild", buildPoints)
                startActivity(intent)
                finish()
            }, 800)

        }else{
            //start the next round after 0.8s
            Handler().postDelayed({  startRound() }, 800)
        }

        //launch wrong answer sfx
        playEffect(R.raw.wrong)

    }

    /**
     * openFd throws IOException when no asset has that name; the annotation declares this to Java
     * callers.
     */
    @Throws(IOException::class)
    override fun playQuote(keyQuotes: String) {
        quotePlayer?.release()
        // The key chooses the asset quotes/<key>.mp3.
        val descriptor = assets.openFd("quotes/$keyQuotes.mp3")
        quotePlayer = MediaPlayer().apply {
            setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
            // The descriptor can be closed once setDataSource has returned.
            descriptor.close()
            // prepare is synchronous, so playback starts on the calling thread as soon as the file
            // is ready.
            prepare()
            start()
        }
    }

    private fun playEffect(soundResId: Int){
        effectPlayer?.release()
        effectPlayer = MediaPlayer.create(this, soundResId)
        effectPlayer?.start()
    }

    /**
     * Ticks every 50 ms over 5200 ms; progress is 100 minus the ticks so far, so after 20 ticks (1
     * s) the bar reads 80.
     */
    inner class RoundTimer: CountDownTimer(5200, 50) {
        private var counter = 0

        override fun onTick(millisUntilFinished: Long) {
            counter++
            (findCachedView(R.id.pb_timer) as ProgressBar).progress = 100-counter
            Log.d("progress","${100-counter}")
        }
        /**
         * A timeout costs no life here; it only empties the bar and disables the fragment's
         * answers.
         */
        override fun onFinish() {
            (findCachedView(R.id.pb_timer) as ProgressBar).progress = 0
            val quizFragment = supportFragmentManager.findFragmentById(R.id.fl_quiz)
            // Each cast matches the class startRound created for the same index; for any other
            // index, no answers are disabled.
            when(fragmentIndex){
                0-> (quizFragment as HeroQuizFragment).disableAnswers()
                1-> (quizFragment as RoleQuizFragment).disableAnswers()
                2-> (quizFragment as ItemNameQuizFragment).disableAnswers()
                3-> (quizFragment as ItemPriceQuizFragment).disableAnswers()
                4-> (quizFragment as ItemQuizFragment).disableAnswers()
                5-> (quizFragment as SkillImageQuizFragment).disableAnswers()
                6-> (quizFragment as SkillTextQuizFragment).disableAnswers()
                7-> (quizFragment as SkillQuizFragment).disableAnswers()
                8-> (quizFragment as SkinQuizFragment).disableAnswers()
                9-> (quizFragment as QuoteQuizFragment).disableAnswers()
            }

            /* ======= Masuk end scene/timer kehabisan =======*/
        }
    }

    /**
     * A view is looked up once and then served from viewCache; a null result is stored too, but
     * the null check makes the next call look it up again.
     */
    fun findCachedView(viewId: Int): View?{

        var view: View? = viewCache[viewId]
        if(view == null){
            view = findViewById(viewId)
            viewCache[viewId] = view
        }
        return view
    }

}
