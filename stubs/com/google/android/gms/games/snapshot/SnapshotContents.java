// Stand-in for Play Games' SnapshotContents: the bytes of a saved game.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] bytes = new byte[0];

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    /**
     * Declares no IOException, unlike Play Games.
     */
    public byte[] readFully() {
        return bytes.clone();
    }
}
