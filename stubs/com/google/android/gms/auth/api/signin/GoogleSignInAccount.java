// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account (id, display name, photo).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Keeps only an id, display name and photo URL, unlike Google Sign-In's account, which also gives
 * email and scopes.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String displayName, Uri photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
