/*
 * Drives ActivityMenu through a controller, with the stored "menu" page deciding which fragment
 * fills fl_awal. Tests click views inside that page, idle the looper, and then check prefs,
 * started intents and the dialog shown under the "dialog" tag. Sign-in is done either by answering
 * the result of request code 1000 or through the shared signIn helper. Leaderboard scores and
 * cloud saves are seeded through the Games clients before the menu reads them.
 */
package com.jalmetro.mlbbquiz

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.CardView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.games.Games
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class MenuTest : AppTest() {

    /**
     * The page is stored before building because the menu shows the page held in "menu"; setup()
     * runs the whole start-up, including any sign-in launch or rate dialog.
     */
    private fun menu(page: Int = 1): ActivityController<ActivityMenu> {
        prefs.setInt("menu", page)
        return Robolectric.buildActivity(ActivityMenu::class.java).setup()
    }

    /**
     * !! fails when fl_awal holds no fragment.
     */
    private fun page(menu: ActivityMenu) = menu.supportFragmentManager.findFragmentById(R.id.fl_awal)!!

    private fun click(menu: ActivityMenu, id: Int) {
        page(menu).view!!.findViewById<android.view.View>(id).performClick()
        // Idling lets posted work and Games task listeners run before the test checks anything.
        idle()
    }

    /**
     * 1000 is the sign-in code from RequestCodes; a menu with no account starts sign-in by itself.
     */
    private fun assertSignInStarted(menu: ActivityMenu) =
        assertEquals(1000, shadowOf(menu).nextStartedActivityForResult.requestCode)

    private fun assertPrompt(menu: ActivityMenu, title: Int, msg: Int) {
        // The cast also checks the dialog kind, since a different dialog fails with
        // ClassCastException.
        val shown = dialog(menu) as MessageDialogFragment
        assertEquals(app.getString(title), text(shown.view, R.id.tv_title))
        assertEquals(app.getString(msg), text(shown.view, R.id.tv_message))
    }

    @Test
    fun signInLoadsPlayerCloudSaveAndRanks() {
        // What this account saved before, on another device
        val account = GoogleSignInAccount("p1", "Ani", null)
        // This account's 30 and another account's 50 put this account second on ranked.
        Games.getLeaderboardsClient(app, account).submitScore(app.getString(R.string.leaderboard_ranked), 30)
        Games.getLeaderboardsClient(app, GoogleSignInAccount("p2", "Budi", null))
            .submitScore(app.getString(R.string.leaderboard_ranked), 50)
        val snapshots = Games.getSnapshotsClient(app, account)
        // The snapshot is written and committed before any menu exists, and its bytes hold the key
        // count the menu reads back.
        snapshots.open("key").addOnSuccessListener {
            it.data!!.snapshotContents.writeBytes(byteArrayOf(1, 44))
            snapshots.commitAndClose(it.data!!, SnapshotMetadataChange.Builder().build())
        }
        idle()

        // After sign-in the menu takes the keys from the cloud save, the ranked total from the
        // leaderboard, and the rank from its position: 30 behind 50 is rank 2.
        val answer = signInShowsThePlayer("p1", "Ani")
        assertEquals(answer.getStringExtra(GoogleSignIn.EXTRA_PHOTO_URL), prefs.getString("image"))
        assertEquals(300, prefs.getInt("key"))
        assertEquals(30, prefs.getInt("score"))
        assertEquals(2, prefs.getInt("rankRanked"))
    }

    @Test
    fun firstSignInOfANewAccountShowsThePlayer() {
        // A new account has no cloud save, so the local key count of 3 stays.
        prefs.setInt("key", 3)
        signInShowsThePlayer("p9", "Citra")
        assertEquals(3, prefs.getInt("key"))
    }

    /** Answers the sign-in screen as [id]; the recreated menu greets the player with the sign-out image. */
    private fun signInShowsThePlayer(id: String, name: String): Intent {
        // A menu with no account launches sign-in at once, so the started intent is the one the
        // result must answer.
        val controller = menu()
        val started = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(1000, started.requestCode)
        val answer = signInAnswer(id, name)
        // receiveResult hands the answer to onActivityResult as if the sign-in screen had returned
        // it.
        shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, answer)
        idle()

        assertEquals(name, prefs.getString("name"))
        val shown = controller.get()
        // The welcome text, the name, and the log_out image on iv_sign show the signed-in state.
        assertEquals(app.getString(R.string.masuk_sebagai), text(shown.window.decorView, R.id.tv_welcome))
        assertEquals(name, text(shown.window.decorView, R.id.tv_name))
        assertEquals(R.drawable.log_out, drawableRes(shown.findViewById<ImageView>(R.id.iv_sign)))
        return answer
    }

    @Test
    fun signInFailureShowsTheStatus() {
        val menu = menu().get()
        val started = shadowOf(menu).nextStartedActivityForResult
        // The status code and message travel as extras; the dialog shows message, fixed text and
        // code in brackets.
        val answer = Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 7)
            .putExtra(GoogleSignIn.EXTRA_STATUS_MESSAGE, "Jaringan mati")
        shadowOf(menu).receiveResult(started.intent, Activity.RESULT_CANCELED, answer)
        idle()

        val shown = dialog(menu) as MessageDialogFragment
        assertEquals("ERROR", text(shown.view, R.id.tv_title))
        assertEquals("Jaringan mati. " + app.getString(R.string.masalah_masuk) + " (code: 7)",
            text(shown.view, R.id.tv_message))
        // A failed sign-in leaves no account stored.
        assertNull(GoogleSignIn.getLastSignedInAccount(app))

        // With no data at all, the message starts with "ERROR" and shows code 12501.
        shadowOf(menu).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("ERROR. " + app.getString(R.string.masalah_masuk) + " (code: 12501)",
            text((dialog(menu) as MessageDialogFragment).view, R.id.tv_message))
    }

    @Test
    fun signOutAsksFirstAndClearsTheData() {
        val out = menu().get()
        // Signed out, tapping iv_sign starts sign-in again instead of offering to sign out.
        assertSignInStarted(out)
        out.findViewById<ImageView>(R.id.iv_sign).performClick()
        assertSignInStarted(out)

        // signIn stores the account before the next menu is built, so that menu opens signed in.
        signIn()
        val controller = menu()
        val menu = controller.get()
        menu.findViewById<ImageView>(R.id.iv_sign).performClick()
        idle()
        (dialog(menu) as SignOutDialogFragment).view!!.findViewById<android.view.View>(R.id.b_cancel).performClick()
        idle()
        // Cancel removes the dialog and keeps the account and the stored name.
        assertNull(dialog(menu))
        assertEquals("Ani", prefs.getString("name"))

        menu.findViewById<ImageView>(R.id.iv_sign).performClick()
        idle()
        (dialog(menu) as SignOutDialogFragment).view!!.findViewById<android.view.View>(R.id.b_ok).performClick()
        idle()
        // Confirming removes the account, writes the string "NULL" as the name, and starts sign-in
        // again.
        assertNull(GoogleSignIn.getLastSignedInAccount(app))
        assertEquals("NULL", prefs.getString("name"))
        assertSignInStarted(controller.get())
    }

    @Test
    fun rateComesOnTheTenthStart() {
        signIn()
        // Each start adds one: from 8, the ninth start shows nothing and the tenth shows the rate
        // dialog.
        prefs.setInt("rateCount", 8)
        assertNull(dialog(menu().get()))

        val later = menu().get()
        (dialog(later) as RateDialogFragment).view!!.findViewById<android.view.View>(R.id.b_latter).performClick()
        // Later resets the count to 0, so the prompt waits ten more starts.
        assertEquals(0, prefs.getInt("rateCount"))

        prefs.setInt("rateCount", 9)
        val rate = menu().get()
        (dialog(rate) as RateDialogFragment).view!!.findViewById<android.view.View>(R.id.b_ok).performClick()
        // OK opens the store page of this package by ACTION_VIEW on a market URI.
        val store = shadowOf(rate).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(Uri.parse("market://details?id=com.jalmetro.mlbbquiz"), store.data)
    }

    @Test
    fun pagesWrapAndStay() {
        // Pages run from 1 to 5 and wrap both ways, and the page shown is written back to "menu".
        val controller = menu(5)
        val menu = controller.get()
        assertTrue(page(menu) is MenuPageFive)
        menu.findViewById<ImageView>(R.id.iv_right).performClick()
        idle()
        assertTrue(page(menu) is MenuPageOne)
        assertEquals(1, prefs.getInt("menu"))
        menu.findViewById<ImageView>(R.id.iv_left).performClick()
        idle()
        assertTrue(page(menu) is MenuPageFive)
        menu.findViewById<ImageView>(R.id.iv_left).performClick()
        idle()
        assertTrue(page(menu) is MenuPageFour)

        // Pausing and resuming keeps page four on screen.
        controller.pause().resume()
        idle()
        assertTrue(page(menu) is MenuPageFour)
    }

    @Test
    fun classicPageOpensAchievementsAndTheGame() {
        val out = menu(1).get()
        // Pops the sign-in launch this signed-out menu made, so the next check sees only what the
        // click starts.
        shadowOf(out).nextStartedActivity
        click(out, R.id.ll_achieve)
        // Achievements need an account, so a signed-out click shows a prompt instead.
        assertPrompt(out, R.string.masuk, R.string.belum_masuk)

        signIn()
        val menu = menu(1).get()
        click(menu, R.id.ll_achieve)
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(menu).nextStartedActivity.action)
        click(menu, R.id.b_clasic)
        assertEquals(ActivityPlayClasic::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun rankedAndSurvivalPagesSpendKeysAndShowRanks() {
        val account = signIn()
        // Each row holds the page number, its play button, the activity it opens, and the
        // leaderboard id resource; destructuring List<Any> needs the casts below.
        val pages = listOf(
            listOf(2, R.id.b_rank, ActivityPlayRank::class.java, R.string.leaderboard_ranked),
            listOf(3, R.id.b_survival, ActivityPlaySurvival::class.java, R.string.leaderboard_survival))
        for ((number, button, game, board) in pages) {
            prefs.setInt("key", 4)
            var menu = menu(number as Int).get()
            // 4 of 10 keys shows as 4/10 with the bar at 40.
            assertEquals("4/10", text(page(menu).view, R.id.tv_key))
            assertEquals(40, page(menu).view!!.findViewById<ProgressBar>(R.id.pb_Key).progress)
            // Playing costs 10 keys, so with 4 a warning shows and nothing starts.
            click(menu, button as Int)
            assertPrompt(menu, R.string.perhatian, R.string.key_tidak_cukup)

            // 13 keys pay for a round: 10 are taken, 3 remain, and the page shows 3/10 before the
            // game starts.
            prefs.setInt("key", 13)
            menu = menu(number).get()
            click(menu, button)
            assertEquals(3, prefs.getInt("key"))
            assertEquals("3/10", text(page(menu).view, R.id.tv_key))
            assertEquals((game as Class<*>).name, shadowOf(menu).nextStartedActivity.component!!.className)

            val id = app.getString(board as Int)
            // One higher score from another account puts this account second, which the page shows
            // after the leaderboard click opens that board.
            Games.getLeaderboardsClient(app, GoogleSignInAccount("p9", "Cici", null)).submitScore(id, 99)
            Games.getLeaderboardsClient(app, account).submitScore(id, 20)
            click(menu, R.id.ll_leaderboard)
            assertEquals(id, shadowOf(menu).nextStartedActivity.getStringExtra("leaderboardId"))
            assertEquals("2", text(page(menu).view, R.id.tv_rank))
        }
    }

    @Test
    fun aRankThatComesAfterThePageIsGoneIsStillStored() {
        val account = signIn()
        val pages = listOf(2 to R.string.leaderboard_ranked, 3 to R.string.leaderboard_survival, 4 to R.string.leaderboard_pvp)
        for ((number, board) in pages) {
            Games.getLeaderboardsClient(app, account).submitScore(app.getString(board), 5)
            val menu = menu(number).get()
            // The leaderboard click asks for the rank, then moving right replaces the page before
            // the looper runs, so the rank arrives after the page is gone and must still be
            // stored.
            page(menu).view!!.findViewById<android.view.View>(R.id.ll_leaderboard).performClick()
            menu.findViewById<ImageView>(R.id.iv_right).performClick()
            menu.supportFragmentManager.executePendingTransactions()
            idle()
            // number - 2 maps pages 2, 3 and 4 to their rank keys.
            assertEquals(1, prefs.getInt(listOf("rankRanked", "rankSurvival", "rankPvp")[number - 2]))
        }
    }

    @Test
    fun pvpPageShowsScoresAndStartsTheRoom() {
        prefs.setInt("pvp", 12)
        prefs.setInt("rankPvp", 3)
        val out = menu(4).get()
        // Pops the sign-in launch so later checks see only what the clicks start.
        shadowOf(out).nextStartedActivity
        // Signed out, the page shows the stored pvp total and rank unchanged.
        assertEquals("12", text(page(out).view, R.id.tv_score))
        assertEquals("3", text(page(out).view, R.id.tv_rank))
        click(out, R.id.b_pvp)
        assertPrompt(out, R.string.masuk, R.string.belum_masuk)

        val account = signIn()
        Games.getLeaderboardsClient(app, account).submitScore(app.getString(R.string.leaderboard_pvp), 40)
        val menu = menu(4).get()
        click(menu, R.id.ll_leaderboard)
        assertEquals(app.getString(R.string.leaderboard_pvp), shadowOf(menu).nextStartedActivity.getStringExtra("leaderboardId"))
        assertEquals("1", text(page(menu).view, R.id.tv_rank))
        // Once the menu has loaded the board, the stored pvp total holds the leaderboard's 40 in
        // place of 12.
        assertEquals(40, prefs.getInt("pvp"))
        click(menu, R.id.b_pvp)
        assertEquals(ActivityPlayPvP::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun pingShowsTheReplyTimeInItsColour() {
        val menu = menu(5).get()
        click(menu, R.id.b_ping)
        val view = page(menu).view!!
        val ms = text(view, R.id.tv_ping).toDouble()
        // A reply under 100 ms colours the number, its unit and the card green.
        assertTrue(ms < 100)
        val green = color(R.color.green)
        assertEquals(green, view.findViewById<TextView>(R.id.tv_ping).currentTextColor)
        assertEquals(green, view.findViewById<TextView>(R.id.tv_ms).currentTextColor)
        assertEquals(green, view.findViewById<CardView>(R.id.cv_bg).cardBackgroundColor.defaultColor)
    }
}
