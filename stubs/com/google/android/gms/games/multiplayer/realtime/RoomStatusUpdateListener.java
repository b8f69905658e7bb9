// Stand-in for Play Games' RoomStatusUpdateListener: told how the other participants of a room come and go.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Room;
import java.util.List;

/**
 * Lacks Play Games' onConnectedToRoom, onRoomConnecting and onRoomAutoMatching callbacks.
 */
public interface RoomStatusUpdateListener {
    void onDisconnectedFromRoom(Room room);

    void onPeerJoined(Room room, List<String> participantIds);

    void onPeersConnected(Room room, List<String> participantIds);

    void onPeerDeclined(Room room, List<String> participantIds);

    void onPeerInvitedToRoom(Room room, List<String> participantIds);

    void onPeersDisconnected(Room room, List<String> participantIds);

    void onPeerLeft(Room room, List<String> participantIds);

    void onP2PConnected(String participantId);

    void onP2PDisconnected(String participantId);
}
