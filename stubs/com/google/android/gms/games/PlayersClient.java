// Stand-in for Play Games' PlayersClient: the player of the account the client was made with.
package com.google.android.gms.games;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(Context context, GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        // In this stub the player id is the sign-in account's id, while the library gives a
        // separate Games player id.
        return Tasks.forResult(new Player(account.getId(), account.getDisplayName(), account.getPhotoUrl()));
    }
}
