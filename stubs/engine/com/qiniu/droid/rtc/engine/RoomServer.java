/*
 * Stand-in for the RTC room server and the other devices in a room, which cannot be had here. A
 * test, a run or the example calls these static methods in place of other devices: issue tokens,
 * add or remove remote users, publish, unpublish or mute their tracks, send their messages, push
 * their audio, close a room. Clients joined to a room (Client) are told at once.
 */
package com.qiniu.droid.rtc.engine;

import com.qiniu.droid.rtc.QNCustomMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class RoomServer {
    static final class Grant {
        final String appId;
        final String room;
        final String userId;

        Grant(String appId, String room, String userId) {
            this.appId = appId;
            this.room = room;
            this.userId = userId;
        }
    }

    static final class User {
        final String id;
        final String userData;
        final Map<String, TrackRecord> tracks = new LinkedHashMap<>();
        final List<QNCustomMessage> inbox = new ArrayList<>();

        User(String id, String userData) {
            this.id = id;
            this.userData = userData;
        }
    }

    static final class Room {
        final Map<String, User> users = new LinkedHashMap<>();
        final List<Client> clients = new ArrayList<>();
    }

    /**
     * Rooms and token grants live in static maps inside this JVM, not on a remote server, so they
     * persist between tests until closeRoom drops a room; a grant, once issued, is never removed
     * by this class.
     */
    private static final Map<String, Grant> GRANTS = new LinkedHashMap<>();
    private static final Map<String, Room> ROOMS = new LinkedHashMap<>();
    private static final AtomicLong TRACK_IDS = new AtomicLong(1);

    private RoomServer() {
    }

    public static String issueToken(String roomName, String userId) {
        return issueToken("", roomName, userId);
    }

    /** The token is opaque; join and media relay accept only tokens issued here. */
    public static String issueToken(String appId, String roomName, String userId) {
        synchronized (Engine.LOCK) {
            String token = UUID.randomUUID().toString();
            GRANTS.put(token, new Grant(appId, roomName, userId));
            ROOMS.computeIfAbsent(roomName, r -> new Room());
            return token;
        }
    }

    public static void addUser(String roomName, String userId, String userData) {
        synchronized (Engine.LOCK) {
            Room room = ROOMS.computeIfAbsent(roomName, r -> new Room());
            if (room.users.containsKey(userId)) {
                return;
            }
            User user = new User(userId, userData);
            room.users.put(userId, user);
            for (Client c : new ArrayList<>(room.clients)) {
                c.remoteJoined(user);
            }
        }
    }

    public static void removeUser(String roomName, String userId) {
        synchronized (Engine.LOCK) {
            Room room = ROOMS.get(roomName);
            User user = room == null ? null : room.users.remove(userId);
            if (user == null) {
                return;
            }
            for (Client c : new ArrayList<>(room.clients)) {
                c.remoteLeft(user.id);
            }
        }
    }

    /** Returns the new track's id. */
    public static String publishAudio(String roomName, String userId, String tag) {
        return publish(roomName, userId, tag, false, 0, 0, 0, false);
    }

    /** Returns the new track's id; subscribers get blank frames of this size at this rate. */
    public static String publishVideo(String roomName, String userId, String tag, int width, int height, int fps) {
        return publish(roomName, userId, tag, true, width, height, fps, false);
    }

    /** The same, published with several profiles (subscribers may switch with setProfile). */
    public static String publishVideo(String roomName, String userId, String tag, int width, int height, int fps,
                                      boolean multiProfile) {
        return publish(roomName, userId, tag, true, width, height, fps, multiProfile);
    }

    private static String publish(String roomName, String userId, String tag, boolean video, int width, int height,
                                  int fps, boolean multiProfile) {
        synchronized (Engine.LOCK) {
            Room room = room(roomName);
            User user = user(room, userId);
            TrackRecord t = new TrackRecord();
            t.trackId = nextTrackId();
            t.userId = userId;
            t.tag = tag == null ? "" : tag;
            t.video = video;
            t.width = width;
            t.height = height;
            t.fps = fps;
            t.multiProfile = multiProfile;
            user.tracks.put(t.trackId, t);
            for (Client c : new ArrayList<>(room.clients)) {
                c.remotePublished(userId, List.of(t));
            }
            return t.trackId;
        }
    }

    public static void unpublish(String roomName, String userId, String trackId) {
        synchronized (Engine.LOCK) {
            Room room = room(roomName);
            if (user(room, userId).tracks.remove(trackId) == null) {
                return;
            }
            for (Client c : new ArrayList<>(room.clients)) {
                c.remoteUnpublished(userId, List.of(trackId));
            }
        }
    }

    public static void mute(String roomName, String userId, String trackId, boolean muted) {
        synchronized (Engine.LOCK) {
            Room room = room(roomName);
            TrackRecord t = user(room, userId).tracks.get(trackId);
            if (t == null || t.muted == muted) {
                return;
            }
            t.muted = muted;
            for (Client c : new ArrayList<>(room.clients)) {
                c.remoteMuted(trackId, muted);
            }
        }
    }

    /** toUserIds null means everyone in the room. */
    public static void sendMessage(String roomName, String fromUserId, List<String> toUserIds, String messageId, String content) {
        synchronized (Engine.LOCK) {
            Room room = room(roomName);
            QNCustomMessage message = new QNCustomMessage(messageId, fromUserId, content, System.currentTimeMillis());
            for (User u : room.users.values()) {
                if (!u.id.equals(fromUserId) && (toUserIds == null || toUserIds.contains(u.id))) {
                    u.inbox.add(message);
                }
            }
            for (Client c : new ArrayList<>(room.clients)) {
                if (toUserIds == null || toUserIds.contains(c.userId)) {
                    c.message(message);
                }
            }
        }
    }

    /** 16-bit PCM from a remote user's audio track, handed to the clients subscribed to it. */
    public static void pushAudio(String roomName, String userId, String trackId, byte[] pcm, int sampleRate, int channels) {
        synchronized (Engine.LOCK) {
            Room room = room(roomName);
            if (user(room, userId).tracks.containsKey(trackId)) {
                for (Client c : new ArrayList<>(room.clients)) {
                    c.remoteAudio(trackId, pcm, sampleRate, channels);
                }
            }
        }
    }

    /** The messages that clients and remote users sent to this remote user. */
    public static List<QNCustomMessage> inbox(String roomName, String userId) {
        synchronized (Engine.LOCK) {
            return new ArrayList<>(user(room(roomName), userId).inbox);
        }
    }

    /** Every joined client ends DISCONNECTED (ROOM_CLOSED); media relays into the room report ROOM_CLOSED. */
    public static void closeRoom(String roomName) {
        synchronized (Engine.LOCK) {
            Room room = ROOMS.remove(roomName);
            if (room == null) {
                return;
            }
            for (Client c : new ArrayList<>(room.clients)) {
                c.roomClosed();
            }
            for (Object r : Engine.records().values()) {
                if (r instanceof Client) {
                    ((Client) r).relayRoomClosed(roomName);
                }
            }
        }
    }

    // ---- used by Client (under Engine.LOCK)

    static Grant grant(String token) {
        return token == null ? null : GRANTS.get(token);
    }

    static Room join(Client client, Grant grant) {
        Room room = ROOMS.computeIfAbsent(grant.room, r -> new Room());
        room.clients.add(client);
        return room;
    }

    static void left(Client client, String roomName) {
        Room room = ROOMS.get(roomName);
        if (room != null) {
            room.clients.remove(client);
        }
    }

    static void deliver(String roomName, List<String> toUserIds, QNCustomMessage message) {
        Room room = ROOMS.get(roomName);
        if (room == null) {
            return;
        }
        for (User u : room.users.values()) {
            if (toUserIds == null || toUserIds.contains(u.id)) {
                u.inbox.add(message);
            }
        }
    }

    /** 0 SUCCESS, 2 INVALID_TOKEN, 3 NO_ROOM (QNMediaRelayState native indexes). */
    static int relayState(String roomName, String token) {
        if (!ROOMS.containsKey(roomName)) {
            return 3;
        }
        Grant g = grant(token);
        return g != null && g.room.equals(roomName) ? 0 : 2;
    }

    static String nextTrackId() {
        return "t" + TRACK_IDS.getAndIncrement();
    }

    private static Room room(String roomName) {
        Room room = ROOMS.get(roomName);
        if (room == null) {
            throw new IllegalArgumentException("no room " + roomName);
        }
        return room;
    }

    private static User user(Room room, String userId) {
        User user = room.users.get(userId);
        if (user == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        return user;
    }
}
