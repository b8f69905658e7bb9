// Stand-in for Play Games' SnapshotMetadataChange: a metadata change that here sets nothing.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private SnapshotMetadataChange() {
    }

    /**
     * Has none of Play Games' setters.
     */
    public static final class Builder {
        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
