// Stand-in for Play Games' LeaderboardsClient: best scores per leaderboard and player, kept in "gms_leaderboards" prefs.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final SharedPreferences prefs;
    private final String playerId;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        prefs = context.getSharedPreferences("gms_leaderboards", Context.MODE_PRIVATE);
        playerId = account.getId();
    }

    /** Intent for the leaderboard screen, which nothing answers here. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId));
    }

    /** Keeps the player's best score on that leaderboard. */
    public void submitScore(String leaderboardId, long score) {
        String key = leaderboardId + "|" + playerId;
        // A higher score always wins in this stub, while the library follows each leaderboard's
        // sort order, so on a board where lower wins this stub keeps the larger score.
        if (!prefs.contains(key) || prefs.getLong(key, 0) < score) {
            prefs.edit().putLong(key, score).commit();
        }
    }

    /** The player's best score, ranked 1 + the players on this device with a higher one; null data while none. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId) {
        String key = leaderboardId + "|" + playerId;
        if (!prefs.contains(key)) {
            return Tasks.forResult(new AnnotatedData<LeaderboardScore>(null));
        }
        long score = prefs.getLong(key, 0);
        long rank = 1;
        for (String other : prefs.getAll().keySet()) {
            if (other.startsWith(leaderboardId + "|") && prefs.getLong(other, 0) > score) {
                rank++;
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScore(score, rank)));
    }
}
