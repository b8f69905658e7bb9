// Stand-in for Play Games' SnapshotsClient: saved games per player and name, kept in "gms_snapshots" prefs.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotsClient {
    private final SharedPreferences prefs;
    private final String playerId;

    SnapshotsClient(Context context, GoogleSignInAccount account) {
        prefs = context.getSharedPreferences("gms_snapshots", Context.MODE_PRIVATE);
        playerId = account.getId();
    }

    /** The snapshot stored under that name, with empty contents when new; never a conflict here. */
    public Task<DataOrConflict<Snapshot>> open(String name) {
        String stored = prefs.getString(name + "|" + playerId, "");
        SnapshotContents contents = new SnapshotContents();
        contents.writeBytes(Base64.decode(stored, Base64.DEFAULT));
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, contents)));
    }

    /** Stores the snapshot's contents; the metadata change carries nothing kept here. */
    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        byte[] bytes = snapshot.getSnapshotContents().readFully();
        // This stub keeps the save only in this device's prefs, so other devices never see it,
        // while the library saves it to the player's account.
        prefs.edit().putString(snapshot.getUniqueName() + "|" + playerId,
                Base64.encodeToString(bytes, Base64.NO_WRAP)).commit();
        return Tasks.forResult(null);
    }

    /** Closes an opened snapshot without keeping its changes; nothing is held open here. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
