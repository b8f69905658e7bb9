/*
 * Plays the classic, ranked and survival activities by clicking answers in the quiz fragment in
 * fl_quiz and moving the looper clock across the answer delays and question timers. Lives are read
 * from the drawables on the life icons, and the end of a run is checked through the
 * ActivityGameOver intent and its extras. Each idle span is picked to land just past a delay or a
 * timer.
 */
package com.jalmetro.mlbbquiz

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PlayModesTest : AppTest() {

    private fun life(game: android.app.Activity, id: Int) = drawableRes(game.findViewById<ImageView>(id))

    private fun gameOver(game: android.app.Activity, type: String): Intent {
        // Pops the next started intent, so each call uses up one start.
        val over = shadowOf(game).nextStartedActivity
        assertEquals(ActivityGameOver::class.java.name, over.component!!.className)
        assertEquals(type, over.getStringExtra("type"))
        assertTrue(game.isFinishing)
        return over
    }

    @Test
    fun classicLosesLivesToWrongAnswersAndTimeouts() {
        val game = Robolectric.buildActivity(ActivityPlayClasic::class.java).setup().get()
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.iv_key).visibility)
        val first = quiz(game)!!
        // A right pick turns the clicked view green and adds one point to exactly one category.
        assertEquals(color(R.color.green), color(pick(first, true)))
        assertEquals(1, game.heroPoints + game.skillPoints + game.buildPoints)
        // After 600 ms a new fragment holds the next question.
        idle(600)
        assertNotSame(first, quiz(game))

        pick(quiz(game)!!, false)
        // A wrong answer breaks the first life and leaves the second whole.
        assertEquals(R.drawable.i_broken, life(game, R.id.iv_life1))
        assertEquals(R.drawable.i_life, life(game, R.id.iv_life2))
        idle(1500)
        // Past the 1.5 s wait, the next question's 10 s timer runs out with no click and breaks
        // the second life.
        idle(10_100)
        assertEquals(R.drawable.i_broken, life(game, R.id.iv_life2))
        idle(1500)
        // A third wrong answer ends the run, and the activity finishes after starting
        // ActivityGameOver.
        pick(quiz(game)!!, false)
        idle(1500)

        val over = gameOver(game, "clasic")
        // The round's score travels as "key", next to the points for each category.
        assertEquals(game.score, over.getIntExtra("key", -1))
        assertEquals(game.heroPoints, over.getIntExtra("poinHero", -1))
        assertEquals(game.skillPoints, over.getIntExtra("poinSkill", -1))
        assertEquals(game.buildPoints, over.getIntExtra("poinBuild", -1))
    }

    @Test
    fun rankedScoresEachRightAnswer() {
        val game = Robolectric.buildActivity(ActivityPlayRank::class.java).setup().get()
        pick(quiz(game)!!, true)
        idle(400)
        // The score text shows 1 after one right answer.
        assertEquals("1", text(game.window.decorView, R.id.tv_score))
        // Ranked gives 5.2 s per question, so 5.3 s with no answer breaks the first life.
        idle(5300)
        assertEquals(R.drawable.i_broken, life(game, R.id.iv_life1))
        idle(800)
        pick(quiz(game)!!, false)
        idle(800)
        pick(quiz(game)!!, false)
        idle(800)

        // Two wrong answers after that timeout end the round with its single point.
        assertEquals(1, gameOver(game, "ranked").getIntExtra("score", -1))
    }

    @Test
    fun leavingMidRoundPausesTheTimerAndTheMusic() {
        // Each mode is paired with its question timer in ms.
        val modes = listOf(ActivityPlayClasic::class.java to 10_000L, ActivityPlayRank::class.java to 5_200L,
            ActivityPlaySurvival::class.java to 4_160L)
        for ((mode, round) in modes) {
            val controller = Robolectric.buildActivity(mode).setup()
            val game = controller.get()
            pick(quiz(game)!!, false)
            controller.pause().stop()
            // While the activity is stopped, 30 s pass and life two stays whole, so the timer does
            // not run in the background.
            idle(30_000)
            assertEquals(R.drawable.i_life, life(game, R.id.iv_life2))
            controller.restart().resume()
            // Resuming starts the background music again.
            assertTrue((field(game, "mpBackground") as MediaPlayer).isPlaying)
            // One full timer plus 100 ms after resuming breaks life two.
            idle(round + 100)
            assertEquals(R.drawable.i_broken, life(game, R.id.iv_life2))
            // Back before the next question: only that question's own timer runs
            controller.pause().stop().restart().resume()
            idle(round + 100)
            // A second timer started on resume would have broken life three by now.
            assertEquals(R.drawable.i_life, life(game, R.id.iv_life3))
        }
    }

    @Test
    fun survivalChargesALifeBack() {
        val game = Robolectric.buildActivity(ActivityPlaySurvival::class.java).setup().get()
        pick(quiz(game)!!, false)
        idle(800)
        // One wrong answer leaves 2 lives.
        assertEquals(2, game.lives)
        val charges = mutableListOf<Int>()
        // The score cap stops the loop if the life never comes back.
        while (game.lives < 3 && game.score < 400) {
            pick(quiz(game)!!, true)
            idle(1000)
            val charge = life(game, R.id.iv_life_charge)
            // Each new stage that is not broken is recorded once, so the list keeps the order the
            // stages appeared in.
            if (charge != R.drawable.i_broken && charges.lastOrNull() != charge) charges.add(charge)
        }
        // Four charge stages, life1 to life4, come before the charge empties and the third life
        // returns.
        assertEquals(listOf(R.drawable.life1, R.drawable.life2, R.drawable.life3, R.drawable.life4), charges)
        assertEquals(R.drawable.i_broken, life(game, R.id.iv_life_charge))
        assertEquals(3, game.lives)
        assertEquals(R.drawable.i_life, life(game, R.id.iv_life1))

        repeat(3) {
            pick(quiz(game)!!, false)
            idle(800)
        }
        val over = gameOver(game, "survival")
        assertEquals(game.score, over.getIntExtra("score", -1))
        // Three more wrong answers end the run, and poinFalse counts all four wrong answers.
        assertEquals(4, over.getIntExtra("poinFalse", -1))
    }
}
