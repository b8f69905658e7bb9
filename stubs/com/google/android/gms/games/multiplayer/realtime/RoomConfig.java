// Stand-in for Play Games' RoomConfig: the listeners and auto-match criteria a client creates a room with.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

public final class RoomConfig {
    public static final String MIN_PLAYERS = "min_automatch_players";
    public static final String MAX_PLAYERS = "max_automatch_players";
    public static final String EXCLUSIVE_BIT_MASK = "exclusive_bit_mask";

    private final RoomUpdateListener roomUpdateListener;
    private RealTimeMessageReceivedListener messageReceivedListener;
    private RoomStatusUpdateListener roomStatusUpdateListener;
    private Bundle autoMatchCriteria;

    private RoomConfig(RoomUpdateListener roomUpdateListener) {
        this.roomUpdateListener = roomUpdateListener;
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(MIN_PLAYERS, minAutoMatchPlayers);
        criteria.putInt(MAX_PLAYERS, maxAutoMatchPlayers);
        criteria.putLong(EXCLUSIVE_BIT_MASK, exclusiveBitMask);
        return criteria;
    }

    public static Builder builder(RoomUpdateListener roomUpdateListener) {
        return new Builder(roomUpdateListener);
    }

    public RoomUpdateListener getRoomUpdateListener() {
        return roomUpdateListener;
    }

    public RealTimeMessageReceivedListener getMessageReceivedListener() {
        return messageReceivedListener;
    }

    public RoomStatusUpdateListener getRoomStatusUpdateListener() {
        return roomStatusUpdateListener;
    }

    public Bundle getAutoMatchCriteria() {
        return autoMatchCriteria;
    }

    public static final class Builder {
        private final RoomConfig config;

        private Builder(RoomUpdateListener roomUpdateListener) {
            config = new RoomConfig(roomUpdateListener);
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            config.messageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            config.roomStatusUpdateListener = listener;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            config.autoMatchCriteria = criteria;
            return this;
        }

        /**
         * Returns the same object every call, so setters used after build still change it; Play
         * Games builds a new config each time.
         */
        public RoomConfig build() {
            return config;
        }
    }
}
