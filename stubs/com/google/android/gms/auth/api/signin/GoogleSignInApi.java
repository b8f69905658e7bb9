// Stand-in for Google Sign-In's GoogleSignInApi: turns the sign-in screen's answer into a result and stores the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /** The answer's extras are described in GoogleSignIn. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(GoogleSignIn.EXTRA_ID);
        if (id == null) {
            return new GoogleSignInResult(data == null ? new Status(12501)
                    : new Status(data.getIntExtra(GoogleSignIn.EXTRA_STATUS_CODE, 12501),
                            data.getStringExtra(GoogleSignIn.EXTRA_STATUS_MESSAGE)));
        }
        GoogleSignIn.appContext.getSharedPreferences("gms_signin", 0).edit().clear()
                .putString(GoogleSignIn.EXTRA_ID, id)
                .putString(GoogleSignIn.EXTRA_DISPLAY_NAME, data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME))
                .putString(GoogleSignIn.EXTRA_PHOTO_URL, data.getStringExtra(GoogleSignIn.EXTRA_PHOTO_URL))
                .commit();
        return new GoogleSignInResult(Status.RESULT_SUCCESS);
    }
}
