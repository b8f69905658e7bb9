// Stand-in for Play Games' GamesStatusCodes: the status codes this app meets, with their names.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_REAL_TIME_MESSAGE_SEND_FAILED = 6502;
    public static final int STATUS_REAL_TIME_ROOM_NOT_JOINED = 7004;

    private GamesStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case STATUS_OK:
                return "STATUS_OK";
            case STATUS_REAL_TIME_MESSAGE_SEND_FAILED:
                return "STATUS_REAL_TIME_MESSAGE_SEND_FAILED";
            case STATUS_REAL_TIME_ROOM_NOT_JOINED:
                return "STATUS_REAL_TIME_ROOM_NOT_JOINED";
            // This stub names only three codes, while the library names many more.
            default:
                return "unknown status code";
        }
    }
}
