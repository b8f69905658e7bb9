/*
 * Each test plays both sides of a match in one process, with each activity built right after
 * signing in as its own account, and lets the looper carry room traffic between them. match takes
 * both players through searching, preparing and the countdown, and the tests then answer, leave,
 * or inject room failures. The checks cover status text, answer marks, dialogs and the
 * ActivityGameOver intents.
 */
package com.jalmetro.mlbbquiz

import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.google.android.gms.games.GamesStatusCodes
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Two players, two accounts, two ActivityPlayPvP in one process, matched by the room stand-in. */
class PvpTest : AppTest() {

    private fun player(id: String, name: String): ActivityPlayPvP {
        // The activity is built right after its account is signed in, so the order of calls
        // decides who plays as whom.
        signIn(id, name)
        return Robolectric.buildActivity(ActivityPlayPvP::class.java).setup().get()
    }

    private fun status(p: ActivityPlayPvP) = text(p.window.decorView, R.id.tv_status)

    /** Matches two players and runs the rolls and the countdown; [roll], when given, is both players' roll. */
    private fun match(id: String = "1", roll: Int? = null): Pair<ActivityPlayPvP, ActivityPlayPvP> {
        val ani = player("a$id", "Ani")
        idle()
        // Alone in the search, the first player shows the searching status.
        assertEquals(app.getString(R.string.mencari), status(ani))
        val budi = player("b$id", "Budi")
        idle()
        // The second player's arrival moves both to preparing and shows each the other's name.
        assertEquals(app.getString(R.string.menyiapkan), status(ani))
        assertEquals("Budi", text(ani.window.decorView, R.id.tv_opoName))
        assertEquals("Ani", text(budi.window.decorView, R.id.tv_opoName))
        if (roll != null) for (p in listOf(ani, budi))
            // Writing the same myRoll into both before the 1.1 s idle forces a tie when the rolls
            // are compared.
            p.javaClass.getDeclaredField("myRoll").apply { isAccessible = true }.setInt(p, roll)
        idle(1100)
        assertEquals(View.VISIBLE, ani.findViewById<View>(R.id.tv_count).visibility)
        assertEquals(View.VISIBLE, budi.findViewById<View>(R.id.tv_count).visibility)
        // Another 4.1 s lets the countdown finish, so the first question is in place.
        idle(4100)
        return ani to budi
    }

    /**
     * Finds the 20 mark icons named prefix1 to prefix20 by resource name and keeps the distinct
     * drawables.
     */
    private fun marks(p: ActivityPlayPvP, prefix: String) = (1..20).map {
        drawableRes(p.findViewById<ImageView>(p.resources.getIdentifier("$prefix$it", "id", p.packageName)))
    }.distinct()

    @Test
    fun twoPlayersAnswerTheSameTwentyQuestions() {
        val (ani, budi) = match()
        val clicked = mutableSetOf<Fragment>()
        val asked = mapOf(ani to mutableListOf<List<Any>>(), budi to mutableListOf())
        var waited = false
        var steps = 0
        // Stops when both have finished, capped at 1000 steps of 100 ms so a stalled match fails
        // instead of hanging.
        while (!(ani.isFinishing && budi.isFinishing) && steps++ < 1000) {
            for ((p, right) in listOf(ani to true, budi to false)) {
                val f = quiz(p)
                // clicked.add is false for a fragment already answered, so each question is
                // answered once; the waiting fragment and a finishing activity are skipped.
                if (f != null && f !is FragmentWaiting && !p.isFinishing && clicked.add(f)) {
                    // Records each question's answer strings and correct index, so both players'
                    // sequences can be compared.
                    asked[p]!!.add(f.arguments!!.let { it.getStringArray("answer")!!.toList() + it.getInt("correct") })
                    pick(f, right)
                }
            }
            // The first player always answers right, so it is expected to reach the waiting
            // fragment at least once.
            waited = waited || quiz(ani) is FragmentWaiting
            idle(100)
        }
        assertTrue(waited)
        assertEquals(20, asked[ani]!!.size)
        // Both saw the same 20 questions in the same order.
        assertEquals(asked[ani], asked[budi])
        // One side's marks are all correct and the other's all wrong, mirrored on the opposite
        // screen.
        assertEquals(listOf(R.drawable.i_correct), marks(ani, "iv_my"))
        assertEquals(listOf(R.drawable.i_wrong), marks(ani, "iv_opo"))
        assertEquals(listOf(R.drawable.i_wrong), marks(budi, "iv_my"))
        assertEquals(listOf(R.drawable.i_correct), marks(budi, "iv_opo"))
        // Both game-over intents are popped from one queue shared by the two activities and keyed
        // by opponent name.
        val overs = List(2) { shadowOf(ani).nextStartedActivity }.associateBy { it.getStringExtra("opoName") }
        for ((name, mine, theirs) in listOf(listOf("Budi", 20, 0), listOf("Ani", 0, 20))) {
            val over = overs[name]!!
            assertEquals("pvp", over.getStringExtra("type"))
            assertEquals(mine, over.getIntExtra("myScore", -1))
            assertEquals(theirs, over.getIntExtra("opoScore", -1))
            assertTrue(over.getStringExtra("opoPict")!!.startsWith("android.resource://"))
        }
    }

    @Test
    fun equalRollsStillBuildOneQuiz() {
        val (ani, budi) = match("t", roll = 50)
        // Equal rolls still leave both players with the same quiz list.
        assertEquals(field(ani, "arrayQuiz").toString(), field(budi, "arrayQuiz").toString())
    }

    @Test
    fun failuresBeforeTheQuizShowADialog() {
        val carl = player("f0", "Carl")
        idle()
        (field(carl, "roomUpdateListener") as RoomUpdateListener)
            .onJoinedRoom(GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, null)
        idle()
        assertEquals("Error", text((dialog(carl) as ConfirmDialogFragment).view, R.id.tv_title))
        carl.mMultiplayerClient.leave(carl.mRoomConfig, carl.roomId!!)

        // The roll goes to a player who left before it came
        val ani = player("f1", "Ani")
        idle()
        val budi = player("f2", "Budi")
        idle()
        // The second player leaves right after matching, and 2.6 s later the first one shows
        // Terputus.
        budi.mMultiplayerClient.leave(budi.mRoomConfig, budi.roomId!!)
        idle(2600)
        assertEquals("Terputus", text((dialog(ani) as ConfirmDialogFragment).view, R.id.tv_title))

        // Leaving within the first second
        signIn("f3", "Dani")
        // This player is stopped at once, and leaving the room afterwards must not throw.
        val dani = Robolectric.buildActivity(ActivityPlayPvP::class.java).setup().pause().stop().get()
        idle()
        dani.mMultiplayerClient.leave(dani.mRoomConfig, dani.roomId!!)
    }

    @Test
    fun aSendToAPlayerWhoLeftShowsTerputus() {
        val (ani, budi) = match()
        // With one side gone, the other's next answer cannot be delivered; a Terputus dialog
        // shows, and its OK finishes the activity.
        budi.endGame()
        idle()
        pick(quiz(ani)!!, true)
        idle(1600)
        val shown = dialog(ani) as ConfirmDialogFragment
        assertEquals("Terputus", text(shown.view, R.id.tv_title))
        shown.view!!.findViewById<Button>(R.id.b_ok).performClick()
        assertTrue(ani.isFinishing)
    }

    @Test
    fun cancelLeavesTheSearch() {
        val ani = player("c1", "Ani")
        idle()
        val cancel = ani.findViewById<Button>(R.id.b_cancel)
        // While searching, cancel is visible, and clicking it finishes the activity.
        assertEquals(View.VISIBLE, cancel.visibility)
        cancel.performClick()
        idle()
        assertTrue(ani.isFinishing)
    }
}
