// Stand-in for Google Sign-In's GoogleSignIn: the signed-in account is kept in the app's "gms_signin" prefs.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The sign-in screen is not rebuilt: whoever starts getClient(..).getSignInIntent() answers it
 * (under Robolectric, a test) with an Intent carrying these extras, read by
 * Auth.GoogleSignInApi.getSignInResultFromIntent: EXTRA_ID, EXTRA_DISPLAY_NAME, EXTRA_PHOTO_URL
 * (Strings) for a signed-in account; without EXTRA_ID it is a failure with EXTRA_STATUS_CODE (int,
 * default 12501, cancelled) and EXTRA_STATUS_MESSAGE (String).
 */
public final class GoogleSignIn {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    public static final String EXTRA_STATUS_MESSAGE = "statusMessage";

    /** The app's context, seen on the last call, where a sign-in answer is stored. */
    static Context appContext;

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        // GoogleSignInApi writes a successful answer through this context, so getClient or
        // getLastSignedInAccount has to run before an answer is handled, a step the library does
        // not need.
        appContext = context.getApplicationContext();
        return context.getSharedPreferences("gms_signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences p = prefs(context);
        String id = p.getString(EXTRA_ID, null);
        if (id == null) {
            return null;
        }
        String photo = p.getString(EXTRA_PHOTO_URL, null);
        return new GoogleSignInAccount(id, p.getString(EXTRA_DISPLAY_NAME, null),
                photo == null ? null : Uri.parse(photo));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(prefs(context));
    }
}
