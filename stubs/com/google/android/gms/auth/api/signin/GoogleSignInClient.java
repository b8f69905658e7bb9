// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in screen's Intent and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final SharedPreferences prefs;

    GoogleSignInClient(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Nothing answers it here but the caller. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        // This stub signs out at once and returns a finished task, while the library signs out
        // asynchronously.
        prefs.edit().clear().commit();
        return Tasks.forResult(null);
    }
}
