/*
 * Base class for the Robolectric tests, giving each subclass helpers to sign in, move the main
 * looper's clock, and find the dialog or quiz fragment an activity shows. choices and pick read a
 * quiz fragment's private state by reflection to find its correct option, so a test can answer any
 * question right or wrong without knowing its content. Tests chain these helpers: build an
 * activity, pick, idle past the delays, then assert on views, prefs or started intents.
 */
package com.jalmetro.mlbbquiz

import android.app.Application
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

/** What the tests share: the app, its prefs, the sign-in answer, the main looper's clock. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * A new PrefsStore over the application is made on every read, so the test itself caches
     * nothing.
     */
    val prefs get() = PrefsStore(app)

    /** Media lasts 10 min here, so no looping player comes round within a test. */
    @Before
    fun knowMedia() {
        // MediaInfo takes a duration and a preparation delay in milliseconds, so every player is
        // ready at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
    }

    /**
     * Runs whatever the main looper has due within the next ms milliseconds while moving its
     * clock; the 50 ms default lets posts run, and tests pass longer spans to get across answer
     * delays and timers.
     */
    fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The sign-in screen's answer for an account, as the stand-in reads it. */
    fun signInAnswer(id: String, name: String): Intent = Intent()
        .putExtra(GoogleSignIn.EXTRA_ID, id)
        .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
        .putExtra(GoogleSignIn.EXTRA_PHOTO_URL, "android.resource://com.jalmetro.mlbbquiz/" + R.drawable.i_life)

    /** Signs in as the menu leaves it: the account stored and the player's name and image in prefs. */
    fun signIn(id: String = "p1", name: String = "Ani"): GoogleSignInAccount {
        GoogleSignIn.getLastSignedInAccount(app)
        val answer = signInAnswer(id, name)
        // The account is expected to be stored by this call, because the last line reads it back
        // with !! and would throw otherwise.
        Auth.GoogleSignInApi.getSignInResultFromIntent(answer)
        prefs.setString("name", name)
        // The image pref gets the same android.resource URI the answer carries, which resolves
        // inside the app's own package.
        prefs.setString("image", answer.getStringExtra(GoogleSignIn.EXTRA_PHOTO_URL))
        return GoogleSignIn.getLastSignedInAccount(app)!!
    }

    /**
     * Dialogs are found by the tag "dialog"; the result is null when none is shown under that tag.
     */
    fun dialog(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentByTag("dialog")

    /**
     * Throws on a null root or an id that is not in the layout, rather than returning a blank
     * string.
     */
    fun text(root: View?, id: Int) = root!!.findViewById<TextView>(id).text.toString()

    /**
     * Gives the resource id a drawable was created from, so tests compare ids instead of images.
     */
    fun drawableRes(iv: ImageView) = shadowOf(iv.drawable).createdFromResId

    /**
     * Works only on views whose background is a plain ColorDrawable; any other background throws
     * ClassCastException.
     */
    fun color(v: View) = (v.background as ColorDrawable).color

    fun color(id: Int) = app.resources.getColor(id)

    /**
     * The fragment now in fl_quiz; the play activities put a new one there for each question.
     */
    fun quiz(activity: FragmentActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fl_quiz)

    /**
     * getDeclaredField sees only the object's own class, not its superclasses, and throws
     * NoSuchFieldException on a wrong name.
     */
    fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /** A quiz fragment's own answer options, the one list it holds. */
    @Suppress("UNCHECKED_CAST")
    fun options(f: Fragment) = f.javaClass.declaredFields.first { it.type == List::class.java }
        .apply { isAccessible = true }.get(f) as List<AnswerOption>

    /** The views a player picks from, and which of them is right, read from the fragment's own state. */
    fun choices(f: Fragment): Pair<List<View>, Int> {
        // Views come back in the order of the ids, so their positions line up with the answer
        // lists below.
        fun views(vararg ids: Int) = ids.map { f.view!!.findViewById<View>(it) }
        // Role and item fragments keep the answer as a string field, so its position in a fixed
        // list is the index; indexOf gives -1 for a value not in the list.
        return when (f) {
            is RoleQuizFragment -> views(R.id.tv_tank, R.id.tv_figh, R.id.tv_assas, R.id.tv_mage, R.id.tv_marks, R.id.tv_supp) to
                listOf("tank", "fighter", "assassin", "mage", "marksman", "support").indexOf(field(f, "correctRole"))
            is ItemQuizFragment -> views(R.id.tv_attack, R.id.tv_magic, R.id.tv_defense, R.id.tv_movement, R.id.tv_jungle) to
                listOf("attack", "magic", "defense", "movement", "jungle").indexOf(field(f, "itemType"))
            else -> {
                val options = options(f)
                // Six options mean the image layout with iv_ans views; any other count is treated
                // as the four text answers.
                val views = if (options.size == 6) views(R.id.iv_ans1, R.id.iv_ans2, R.id.iv_ans3, R.id.iv_ans4, R.id.iv_ans5, R.id.iv_ans6)
                else views(R.id.tv_ans1, R.id.tv_ans2, R.id.tv_ans3, R.id.tv_ans4)
                // The first option whose correct is the string "true"; -1 when none is marked.
                views to options.indexOfFirst { it.correct == "true" }
            }
        }
    }

    /** Clicks the right or a wrong option of the quiz fragment and returns the clicked view. */
    fun pick(f: Fragment, right: Boolean): View {
        val (views, i) = choices(f)
        // A wrong pick takes the view after the right one, wrapping around: with 4 views and the
        // right one at 3, (3 + 1) % 4 clicks view 0. The click happens before the view is
        // returned, so callers can check its colour.
        return views[if (right) i else (i + 1) % views.size].apply { performClick() }
    }
}
