// Stand-in for Play Games' Player: the signed-in account as a player.
package com.google.android.gms.games;

import android.net.Uri;

/**
 * A concrete class here, while in Play Games Player is an interface.
 */
public class Player {
    private final String playerId;
    private final String displayName;
    private final Uri iconImageUri;

    Player(String playerId, String displayName, Uri iconImageUri) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUri = iconImageUri;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }
}
