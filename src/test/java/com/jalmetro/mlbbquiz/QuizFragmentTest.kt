/*
 * Runs every quiz fragment inside a real ActivityPlayRank under Robolectric, once per row of
 * params(). A row gives the fragment class, the fragmentIndex the activity is told, the category
 * whose point total a right pick raises (1 hero, 2 skill, 3 build, in the order points() lists
 * them), and an answer bundle with the key it must produce. Each test first calls host(), which
 * builds a fresh activity and commits the fragment. It then picks answers and checks the
 * activity's point totals and its first life icon.
 */
package com.jalmetro.mlbbquiz

import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Each quiz fragment hosted by ActivityPlayRank, whose index tells its timeout which fragment it holds. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class QuizFragmentTest(
    private val type: String,
    private val index: Int,
    private val category: Int,
    private val answer: Array<String>,
    private val correct: Int,
    private val rightKey: String
) : AppTest() {

    companion object {
        /**
         * The two six-choice skill rows share this array, so the SkillImage row's correct index of
         * 4 stays in range; the four-entry rows allow only 0 to 3.
         */
        private val six = arrayOf("0-0", "1-1", "2-2", "3-3", "4-0", "5-1")

        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun params() = listOf(
            arrayOf("HeroQuizFragment", 0, 1, arrayOf("0", "1", "2", "3"), 2, "tiga"),
            arrayOf("RoleQuizFragment", 1, 1, arrayOf("4"), 0, "marksman"),
            arrayOf("ItemNameQuizFragment", 2, 3, arrayOf("0", "1", "2", "3"), 1, "tongkat"),
            arrayOf("ItemPriceQuizFragment", 3, 3, arrayOf("0", "1", "2", "3"), 3, "sepatu"),
            arrayOf("ItemQuizFragment", 4, 3, arrayOf("6"), 0, "magic"),
            arrayOf("SkillImageQuizFragment", 5, 2, six, 4, "lima"),
            arrayOf("SkillTextQuizFragment", 6, 2, arrayOf("0-0", "1-1", "2-2", "3-3"), 1, "dua_s2"),
            arrayOf("SkillQuizFragment", 7, 2, six, 0, "satu_s1"),
            arrayOf("SkinQuizFragment", 8, 1, arrayOf("0-0", "1-0", "2-0", "3-0"), 3, "empat_skin1"),
            arrayOf("QuoteQuizFragment", 9, 1, arrayOf("0-0", "1-0", "2-0", "3-0"), 0, "satu_q1#Aku tidak akan mundur!"))
    }

    private lateinit var game: ActivityPlayRank

    private fun host(args: Bundle? = null): Fragment {
        game = Robolectric.buildActivity(ActivityPlayRank::class.java).setup().get()
        // Loads the class the row names, so that class needs a public no-argument constructor, and
        // a misspelled name fails every test of that row.
        val f = Class.forName("com.jalmetro.mlbbquiz.$type").newInstance() as Fragment
        f.arguments = args
        // This is set before commitNow, which runs the fragment's start synchronously, so the
        // value is already in place while the fragment starts.
        game.fragmentIndex = index
        game.supportFragmentManager.beginTransaction().replace(R.id.fl_quiz, f).commitNow()
        return f
    }

    private fun points() = listOf(game.heroPoints, game.skillPoints, game.buildPoints)

    private fun lifeBroken() = drawableRes(game.findViewById<ImageView>(R.id.iv_life1)) == R.drawable.i_broken

    @Test
    fun rightPickCountsOnce() {
        val f = host()
        val image = f.view!!.findViewById<ImageView?>(R.id.iv_question) ?: f.view!!.findViewById<ImageView?>(R.id.iv_hero)
        if (type != "QuoteQuizFragment") assertNotNull(image!!.drawable)
        else assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(field(game, "quotePlayer") as MediaPlayer).state)

        assertEquals(color(R.color.green), color(pick(f, true)))
        // Example: category 2 gives [0, 1, 0], one skill point.
        val expected = mutableListOf(0, 0, 0).apply { this[category - 1] = 1 }
        assertEquals(expected, points())
        // The second pick must leave the totals unchanged, so an answered question stays locked.
        pick(f, false)
        assertEquals(expected, points())
        assertEquals(false, lifeBroken())
    }

    @Test
    fun wrongPickShowsTheRightOne() {
        val f = host()
        val wrong = pick(f, false)
        assertEquals(color(R.color.red), color(wrong))
        val (views, right) = choices(f)
        assertEquals(color(R.color.green), color(views[right]))
        assertEquals(true, lifeBroken())
        pick(f, true)
        assertEquals(listOf(0, 0, 0), points())
    }

    @Test
    fun timeoutLocksIt() {
        val f = host()
        // The wait of 5300 has to outlast the question's time limit; otherwise no life breaks and
        // the test fails.
        idle(5300)
        assertEquals(true, lifeBroken())
        pick(f, true)
        assertEquals(listOf(0, 0, 0), points())
    }

    @Test
    fun argumentsGiveExactlyThatQuestion() {
        val f = host(Bundle().apply { putStringArray("answer", answer); putInt("correct", correct) })
        // The Role and Item rows give a single answer with correct 0, so their key is read from a
        // field and not from the shown choices.
        val key = when (f) {
            is RoleQuizFragment -> field(f, "correctRole")
            is ItemQuizFragment -> field(f, "itemType")
            else -> {
                assertEquals(correct, choices(f).second)
                options(f)[correct].key
            }
        }
        assertEquals(rightKey, key)
    }
}
