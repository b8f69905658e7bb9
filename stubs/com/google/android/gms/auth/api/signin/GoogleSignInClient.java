// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in screen's Intent and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.content.SharedPreferences;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;

public class GoogleSignInClient {
    private final SharedPreferences prefs;
    private final GoogleSignInOptions options;

    GoogleSignInClient(SharedPreferences prefs, GoogleSignInOptions options) {
        this.prefs = prefs;
        this.options = options;
    }

    /** Nothing answers it here but the caller; the requested scope uris ride in extra "scopes". */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putStringArrayListExtra("scopes", scopes);
    }

    public Task<Void> signOut() {
        prefs.edit().clear().commit();
        return Tasks.forResult(null);
    }
}
