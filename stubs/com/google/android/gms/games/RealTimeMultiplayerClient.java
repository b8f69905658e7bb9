// Stand-in for Play Games' RealTimeMultiplayerClient: two-player auto-matched rooms and their messages, kept in this process.
package com.google.android.gms.games;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.Room;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayerClient {

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    // Shared by every client in the process: the latest snapshot of each open room,
    // and the config of each of its participants (by room id, then participant id).
    private static final Map<String, Room> rooms = new LinkedHashMap<>();
    private static final Map<String, Map<String, RoomConfig>> members = new LinkedHashMap<>();
    private static int lastRoom;
    private static int lastToken;

    private final Participant me;

    public RealTimeMultiplayerClient(Context context, GoogleSignInAccount account) {
        me = new Participant(account.getId(), account.getDisplayName(), account.getPhotoUrl());
    }

    /**
     * This stub matches players only among clients in this process, and each room holds two, while
     * the library matches players over its servers into rooms of up to eight.
     */
    public void create(final RoomConfig config) {
        final String myId = me.getParticipantId();
        for (Room waiting : rooms.values()) {
            Map<String, RoomConfig> others = members.get(waiting.getRoomId());
            if (waiting.getStatus() != Room.ROOM_STATUS_AUTO_MATCHING || others.containsKey(myId)
                    || !matches(config.getAutoMatchCriteria(), others.values().iterator().next().getAutoMatchCriteria()))
                continue;
            List<Participant> players = waiting.getParticipants();
            players.add(me);
            final Room room = new Room(waiting.getRoomId(), Room.ROOM_STATUS_ACTIVE, players);
            rooms.put(room.getRoomId(), room);
            others.put(myId, config);
            // The joiner gets onRoomCreated, then every member, joiner included, gets onJoinedRoom
            // with the active room. The onRoomConnected call that the library makes once the room
            // is connected never comes in this stub.
            post(() -> config.getRoomUpdateListener().onRoomCreated(GamesStatusCodes.STATUS_OK, room));
            for (final RoomConfig member : others.values())
                post(() -> member.getRoomUpdateListener().onJoinedRoom(GamesStatusCodes.STATUS_OK, room));
            return;
        }
        final Room room = new Room("room_" + ++lastRoom, Room.ROOM_STATUS_AUTO_MATCHING, Collections.singletonList(me));
        rooms.put(room.getRoomId(), room);
        members.put(room.getRoomId(), new LinkedHashMap<>(Collections.singletonMap(myId, config)));
        post(() -> config.getRoomUpdateListener().onRoomCreated(GamesStatusCodes.STATUS_OK, room));
    }

    // Sent and delivered in order on the main looper; a sender or recipient not in the room gets nothing delivered.
    public void sendReliableMessage(byte[] messageData, String roomId, final String recipientParticipantId,
                                    final ReliableMessageSentCallback callback) {
        final int token = ++lastToken;
        Map<String, RoomConfig> inRoom = members.get(roomId);
        final RoomConfig to = inRoom != null && inRoom.containsKey(me.getParticipantId()) ? inRoom.get(recipientParticipantId) : null;
        final RealTimeMessage message = new RealTimeMessage(me.getParticipantId(), messageData.clone());
        post(() -> {
            if (to != null && to.getMessageReceivedListener() != null)
                to.getMessageReceivedListener().onRealTimeMessageReceived(message);
            callback.onRealTimeMessageSent(to != null ? GamesStatusCodes.STATUS_OK
                    : GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, token, recipientParticipantId);
        });
    }

    public void leave(final RoomConfig config, final String roomId) {
        final String myId = me.getParticipantId();
        Map<String, RoomConfig> inRoom = members.get(roomId);
        final boolean left = inRoom != null && inRoom.remove(myId) != null;
        if (left && inRoom.isEmpty()) {
            rooms.remove(roomId);
            members.remove(roomId);
        } else if (left) {
            List<Participant> players = new ArrayList<>();
            for (Participant p : rooms.get(roomId).getParticipants())
                if (!p.getParticipantId().equals(myId))
                    players.add(p);
            final Room room = new Room(roomId, rooms.get(roomId).getStatus(), players);
            rooms.put(roomId, room);
            final List<String> gone = Collections.singletonList(myId);
            for (RoomConfig member : inRoom.values()) {
                final RoomStatusUpdateListener listener = member.getRoomStatusUpdateListener();
                if (listener != null)
                    post(() -> {
                        listener.onPeerLeft(room, gone);
                        listener.onPeersDisconnected(room, gone);
                    });
            }
        }
        post(() -> config.getRoomUpdateListener().onLeftRoom(left ? GamesStatusCodes.STATUS_OK
                : GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED, roomId));
    }

    // Two-player rooms: each request takes one opponent, and the exclusive bit masks must not overlap.
    private static boolean matches(Bundle a, Bundle b) {
        // A request whose minimum is above one never matches here. Example: masks 1 and 2 give 1 &
        // 2 = 0, a match, while masks 1 and 3 give 1, so no match.
        return a.getInt(RoomConfig.MIN_PLAYERS) <= 1 && a.getInt(RoomConfig.MAX_PLAYERS) >= 1
                && b.getInt(RoomConfig.MIN_PLAYERS) <= 1 && b.getInt(RoomConfig.MAX_PLAYERS) >= 1
                && (a.getLong(RoomConfig.EXCLUSIVE_BIT_MASK) & b.getLong(RoomConfig.EXCLUSIVE_BIT_MASK)) == 0;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
