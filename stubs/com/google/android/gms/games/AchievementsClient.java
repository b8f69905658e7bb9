// Stand-in for Play Games' AchievementsClient: incremental achievement steps per player, kept in "gms_achievements" prefs.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private final SharedPreferences prefs;
    private final String playerId;

    AchievementsClient(Context context, GoogleSignInAccount account) {
        prefs = context.getSharedPreferences("gms_achievements", Context.MODE_PRIVATE);
        playerId = account.getId();
    }

    /** Intent for the achievements screen, which nothing answers here. */
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    /** Adds numSteps to the achievement's stored steps, kept under "achievementId|playerId". */
    public void increment(String achievementId, int numSteps) {
        String key = achievementId + "|" + playerId;
        // This stub has no cap or unlock, so the sum grows without limit, while the library stops
        // at the achievement's total steps and unlocks it.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + numSteps).commit();
    }
}
