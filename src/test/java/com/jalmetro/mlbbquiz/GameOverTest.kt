/*
 * Checks that ActivityGameOver, started with the extras each mode sends, shows the result and
 * folds it into the stored totals, the leaderboards, the achievements and, for classic, the cloud
 * save. Each test builds the screen with over, moves the looper past the delayed work, and reads
 * back what the Games clients hold for the signed-in account. Most tests end by clicking a button
 * that must finish the activity, and one test shows that the local totals still change with no
 * account.
 */
package com.jalmetro.mlbbquiz

import android.content.Intent
import android.view.View
import android.widget.Button
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.games.Games
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.math.BigInteger

class GameOverTest : AppTest() {

    private fun over(vararg extras: Pair<String, Any>): ActivityGameOver {
        val intent = Intent(app, ActivityGameOver::class.java)
        // Only Int and String extras are handled; any other value type throws ClassCastException
        // at the cast.
        for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String)
        // setup() runs create, start, postCreate, resume and visible, so the result is on screen
        // when this returns.
        return Robolectric.buildActivity(ActivityGameOver::class.java, intent).setup().get()
    }

    private fun shown(game: ActivityGameOver, id: Int) = game.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Achievement progress is kept in the gms_achievements preferences under the achievement id
     * and the account id joined by "|"; an achievement never stepped reads as 0.
     */
    private fun steps(id: Int, account: GoogleSignInAccount) =
        app.getSharedPreferences("gms_achievements", 0).getInt(app.getString(id) + "|" + account.id, 0)

    private fun best(board: Int, account: GoogleSignInAccount): Long? {
        var score: Long? = null
        Games.getLeaderboardsClient(app, account).loadCurrentPlayerLeaderboardScore(app.getString(board))
            .addOnSuccessListener { score = it.get()?.rawScore }
        idle()
        return score
    }

    private fun cloudKey(account: GoogleSignInAccount): Int {
        var key = -1
        Games.getSnapshotsClient(app, account).open("key").addOnSuccessListener {
            // The snapshot bytes are read as a BigInteger, which gives the saved key count; -1
            // means the open never succeeded.
            key = BigInteger(it.data!!.snapshotContents.readFully()).toInt()
        }
        idle()
        return key
    }

    private fun closes(game: ActivityGameOver, button: Int) {
        game.findViewById<Button>(button).performClick()
        // isFinishing shows the button called finish(); where it leads is not checked.
        assertTrue(game.isFinishing)
    }

    @Test
    fun classicAddsTheKeysAndSavesThem() {
        val account = signIn()
        // 125 stored plus the 3 keys won gives the 128 checked below, both locally and in the
        // cloud save.
        prefs.setInt("key", 125)
        val game = over("type" to "clasic", "key" to 3, "poinHero" to 2)
        assertEquals("Golden Key", text(game.window.decorView, R.id.tv_title))
        assertEquals("3", text(game.window.decorView, R.id.tv_score))
        assertEquals(128, prefs.getInt("key"))
        // The cloud save is read only after 1.1 s of looper time has passed.
        idle(1100)
        assertEquals(128, cloudKey(account))
        // Each achievement moves by the count the game reports: 2 hero points, 3 keys, and 1 for
        // the game played.
        assertEquals(2, steps(R.string.achievement_hero_master_i, account))
        assertEquals(3, steps(R.string.achievement_key_collector_vi, account))
        assertEquals(1, steps(R.string.achievement_moba_player_i, account))
        assertTrue(shown(game, R.id.tv_score) && shown(game, R.id.b_main))
        closes(game, R.id.b_main)
    }

    @Test
    fun rankedAddsToTheTotalAndSubmitsIt() {
        val account = signIn()
        prefs.setInt("score", 40)
        val game = over("type" to "ranked", "score" to 15)
        // Ranked adds the round to the running total, 40 + 15 = 55, and the leaderboard receives
        // the total rather than the round.
        assertEquals(55, prefs.getInt("score"))
        assertEquals(55L, best(R.string.leaderboard_ranked, account))
        assertEquals(app.getString(R.string.skor_kamu), text(game.window.decorView, R.id.tv_title))
        idle(1100)
        closes(game, R.id.b_main)
    }

    @Test
    fun survivalKeepsTheBest() {
        val account = signIn()
        prefs.setInt("survival", 10)
        // 12 beats the stored 10, so the new-best label shows; poinFalse 3 steps the achievement
        // by 3.
        val best = over("type" to "survival", "score" to 12, "poinFalse" to 3)
        idle(1100)
        assertTrue(shown(best, R.id.tv_new))
        assertEquals(3, steps(R.string.achievement_nob_player_iii, account))

        // A lower round leaves the stored best and the leaderboard score at 12 and hides the
        // label.
        val lower = over("type" to "survival", "score" to 5)
        idle(1100)
        assertEquals(false, shown(lower, R.id.tv_new))
        assertEquals(12, prefs.getInt("survival"))
        assertEquals(12L, best(R.string.leaderboard_survival, account))
    }

    @Test
    fun withNoAccountTheTotalsStillAddUp() {
        // With no signIn every local total still moves: ranked 40 + 15, survival best 12, pvp 30 +
        // 12 = 42.
        prefs.setInt("score", 40)
        over("type" to "ranked", "score" to 15)
        assertEquals(55, prefs.getInt("score"))
        over("type" to "survival", "score" to 12, "poinFalse" to 3)
        assertEquals(12, prefs.getInt("survival"))
        prefs.setInt("pvp", 30)
        over("type" to "pvp", "myScore" to 12, "opoScore" to 8, "opoName" to "Budi",
            "opoPict" to "android.resource://com.jalmetro.mlbbquiz/" + R.drawable.i_wrong)
        assertEquals(42, prefs.getInt("pvp"))
    }

    @Test
    fun pvpTellsWinLoseOrDraw() {
        val account = signIn()
        prefs.setInt("pvp", 30)
        val opponent = arrayOf("opoName" to "Budi", "opoPict" to "android.resource://com.jalmetro.mlbbquiz/" + R.drawable.i_wrong)
        // 12 against 8 is a win; the pvp total gains my own score, 30 + 12 = 42, and the
        // leaderboard gets 42.
        val win = over("type" to "pvp", "myScore" to 12, "opoScore" to 8, *opponent)
        assertEquals(app.getString(R.string.menang), text(win.window.decorView, R.id.tv_status))
        assertEquals("Ani", text(win.window.decorView, R.id.tv_myName))
        assertEquals("Budi", text(win.window.decorView, R.id.tv_opoName))
        assertEquals("8", text(win.window.decorView, R.id.tv_opoScore))
        assertEquals(42, prefs.getInt("pvp"))
        assertEquals(42L, best(R.string.leaderboard_pvp, account))
        assertEquals(1, steps(R.string.achievement_victory_battle_i, account))
        idle(100)
        closes(win, R.id.b_main_pvp)

        // A loss and a draw both leave the pvp total at 42, so only a win adds to it.
        val lose = over("type" to "pvp", "myScore" to 5, "opoScore" to 9, *opponent)
        assertEquals(app.getString(R.string.kalah), text(lose.window.decorView, R.id.tv_status))
        val draw = over("type" to "pvp", "myScore" to 7, "opoScore" to 7, *opponent)
        assertEquals(app.getString(R.string.draw), text(draw.window.decorView, R.id.tv_status))
        assertEquals(42, prefs.getInt("pvp"))
    }
}
