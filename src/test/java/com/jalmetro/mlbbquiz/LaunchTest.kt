/*
 * Finds the entry activity through the package manager instead of naming a class, builds it, and
 * then checks that it starts ActivityMenu once one second of looper time has passed.
 */
package com.jalmetro.mlbbquiz

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Starts the app the way a launcher does: the manifest's MAIN/LAUNCHER activity, then 1 s later the menu.
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherActivityOpensMenuAfterOneSecond() {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // !! fails the test if no activity declares the MAIN/LAUNCHER filter.
        val launcher = app.packageManager.resolveActivity(main, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>).setup().get()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // nextStartedActivity is null if nothing started within that second; the safe calls turn
        // that into a failed comparison rather than a crash.
        assertEquals(ActivityMenu::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
    }
}
