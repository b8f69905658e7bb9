// Stand-in for Play Games' Participant: one player in a real-time room, as the room shows it.
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

public class Participant {
    final String playerId;
    private final String displayName;
    private final Uri iconImageUri;

    public Participant(String playerId, String displayName, Uri iconImageUri) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUri = iconImageUri;
    }

    /**
     * Derived here from the player id; Play Games assigns it per room.
     */
    public String getParticipantId() {
        return "p_" + playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }
}
