// Stand-in for Play Games' Room: a snapshot of a real-time room (id, status, participants).
package com.google.android.gms.games.multiplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A public class with a constructor here, while in Play Games Room is an interface the library
 * supplies.
 */
public class Room {
    public static final int ROOM_STATUS_AUTO_MATCHING = 1;
    public static final int ROOM_STATUS_ACTIVE = 3;

    private final String roomId;
    private final int status;
    private final ArrayList<Participant> participants;

    public Room(String roomId, int status, List<Participant> participants) {
        this.roomId = roomId;
        this.status = status;
        this.participants = new ArrayList<>(participants);
    }

    public String getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(participants);
    }

    public ArrayList<String> getParticipantIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (Participant p : participants)
            ids.add(p.getParticipantId());
        return ids;
    }

    public String getParticipantId(String playerId) {
        for (Participant p : participants)
            if (p.playerId.equals(playerId))
                return p.getParticipantId();
        return null;
    }
}
