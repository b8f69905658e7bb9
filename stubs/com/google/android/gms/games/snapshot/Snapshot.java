// Stand-in for Play Games' Snapshot: a named saved game and its contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final String uniqueName;
    private final SnapshotContents contents;

    public Snapshot(String uniqueName, SnapshotContents contents) {
        this.uniqueName = uniqueName;
        this.contents = contents;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
