// Stand-in for Play Games' RoomUpdateListener: told when this client's room is created, joined or left.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Room;

/**
 * Lacks Play Games' onRoomConnected callback.
 */
public interface RoomUpdateListener {
    void onRoomCreated(int statusCode, Room room);

    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);
}
