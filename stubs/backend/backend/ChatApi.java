/*
 * Part of the backend stand-in (see Backend): chat. Contact matching (a registered number gets a
 * one-to-one room with the asking user), the user's rooms and their details, messages (text,
 * reply, forward; image and video uploads kept with a thumbnail), deletes, blocks, presence, and
 * delivered/read receipts. Rooms are general (individual or group, members, admins); each new
 * message queues for every other member the push the real backend sends (flag 1), and receipts
 * and deletes queue the status pushes MSGDelivered / MSGRead / MSGDeleted for the sender.
 * Thumbnails are made with the JDK's image classes; a video can't be decoded here, so its
 * thumbnail is a plain dark frame.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ChatApi {

    private final Backend backend;

    ChatApi(Backend backend) {
        this.backend = backend;
        backend.route("POST", "get_contactlist", this::contactList);
        backend.route("GET", "chat_rooms", this::rooms);
        backend.route("GET", "getChatroomId_detail", this::roomDetail);
        backend.route("POST", "chat_rooms/forward", this::forward);
        backend.route("POST", "chat_rooms/*", this::send);
        backend.route("GET", "deleteChats", this::delete);
        backend.route("GET", "block_rooms", this::block);
        backend.route("GET", "getOnlineStatus", this::onlineStatus);
        backend.route("GET", "update_msg_delivered", call -> receipt(call, "MSGDelivered"));
        backend.route("GET", "update_msg_read", call -> receipt(call, "MSGRead"));
        backend.route("GET", "request_todeliversentmsg_onOffline", this::presence);
    }

    /** The one-to-one room of two users, made on first use. */
    public Backend.Room individualRoom(Backend.User a, Backend.User b) {
        for (Backend.Room room : backend.rooms.values()) {
            if (room.type.equals("individual") && room.members.contains(a.id) && room.members.contains(b.id)) {
                return room;
            }
        }
        Backend.Room room = new Backend.Room();
        room.id = backend.newId();
        room.createdBy = a.id;
        room.createdDate = Backend.now();
        room.members.add(a.id);
        room.members.add(b.id);
        backend.rooms.put(room.id, room);
        return room;
    }

    /** Adds a message from a member to a room and queues the chat push for the other members. */
    public Backend.Message post(Backend.Room room, Backend.User from, Backend.Message message) throws Exception {
        message.id = message.id == null ? backend.newId() : message.id;
        message.roomId = room.id;
        message.uid = from.id;
        message.time = Backend.now();
        room.messages.add(message);
        for (String member : room.members) {
            if (!member.equals(from.id)) {
                backend.queuePush(member, push(room.type.equals("group") ? room.name : from.name, messageJson(message), from));
            }
        }
        return message;
    }

    private Object contactList(Backend.Call call) throws Exception {
        Backend.User me = backend.users.get(call.get("myUserId", ""));
        if (me == null) {
            return error("no such user");
        }
        JSONArray users = new JSONArray();
        for (String mobile : call.get("ContactArray", "").split(",")) {
            Backend.User other = backend.userByMobile(mobile);
            if (other != null && other != me) {
                users.put(userJson(other).put("chat_room_id", individualRoom(me, other).id)
                        .put("fcm_registration_id", other.fcmToken).put("chat_topic", other.chatTopic)
                        .put("private_key", "").put("public_key", "").put("last_seen", other.profile.getOrDefault("last_seen", "")));
            }
        }
        JSONArray groups = new JSONArray();
        for (Backend.Room room : backend.rooms.values()) {
            if (room.type.equals("group") && room.members.contains(me.id)) {
                groups.put(new JSONObject().put("group_name", room.name.replace(" ", "%20"))
                        .put("chat_room_id", room.id).put("group_photo", room.photo)
                        .put("gid", room.extra.getOrDefault("gid", room.id))
                        .put("user_val", room.extra.getOrDefault("user_val", ""))
                        .put("created_date", room.createdDate).put("created_by", room.createdBy));
            }
        }
        JSONObject list = new JSONObject().put("Status", users.length() == 0 ? "EMPTY" : "FOUND").put("user", users)
                .put("group_present", groups.length() == 0 ? "NO" : "YES").put("group", groups);
        return new JSONObject().put("error", false).put("get_contactlist", list);
    }

    private Object rooms(Backend.Call call) throws Exception {
        Backend.User me = backend.users.get(call.get("mychatid", ""));
        if (me == null) {
            return error("no such user");
        }
        JSONArray rooms = new JSONArray();
        for (Backend.Room room : backend.rooms.values()) {
            if (room.members.contains(me.id)) {
                rooms.put(roomJson(room, me));
            }
        }
        return new JSONObject().put("error", false).put("chat_rooms", rooms);
    }

    private Object roomDetail(Backend.Call call) throws Exception {
        Backend.User me = backend.users.get(call.get("myuserid", ""));
        Backend.Room room = backend.rooms.get(call.get("chatroom_id", ""));
        if (me == null || room == null || !room.members.contains(me.id)) {
            return error("no such chat room");
        }
        return new JSONObject().put("error", false).put("chat_rooms", new JSONArray().put(roomJson(room, me)));
    }

    /** chat_rooms/<id>/message: a text (form) or an image/video (multipart "userFiles"). */
    private Object send(Backend.Call call) throws Exception {
        String[] path = call.route.split("/");
        Backend.Room room = path.length == 3 && path[2].equals("message") ? backend.rooms.get(path[1]) : null;
        Backend.User from = backend.users.get(call.get("user_id", ""));
        if (room == null || from == null || !room.members.contains(from.id)) {
            return error("no such chat room");
        }
        if (blocked(room)) {
            return blockedError(room);
        }
        Backend.Message message = new Backend.Message();
        message.type = call.get("messageType", "text");
        // "NOIMAGETEXT" is what the app sends for a picture or video without a caption
        message.text = call.get("message", "").equals("NOIMAGETEXT") ? "" : call.get("message", "");
        message.msgType = call.get("msg_type", "0");
        message.basicId = call.get("basic_msg_id", "0");
        message.replyId = call.get("reply_msg_id", "0");
        Backend.Message replied = find(message.replyId);
        if (message.msgType.equals("2") && replied != null) {
            message.replyText = replied.text;
            message.replyUser = backend.users.get(replied.uid).name;
            message.replyType = replied.type;
        }
        Backend.Upload file = call.files.get("userFiles");
        if (file != null) {
            message.id = backend.newId();
            message.url = "message/" + message.id + (message.type.equals("video") ? ".mp4" : ".jpg");
            backend.files.put(message.url, file.data);
            backend.files.put("message/thumbs/" + message.id + ".png", thumbnail(file.data));
        }
        post(room, from, message);
        return new JSONObject().put("error", false).put("message", messageJson(message)).put("user", userJson(from));
    }

    private Object forward(Backend.Call call) throws Exception {
        Backend.Room room = backend.rooms.get(call.get("chat_room_id", ""));
        Backend.User from = backend.users.get(call.get("userid_id", ""));
        Backend.Message original = find(call.get("msg_id", ""));
        if (room == null || from == null || original == null || !room.members.contains(from.id)) {
            return error("no such chat room or message");
        }
        if (blocked(room)) {
            return blockedError(room);
        }
        Backend.Message message = new Backend.Message();
        message.type = original.type;
        message.text = original.text;
        message.url = original.url;
        message.msgType = "1";
        message.basicId = original.id;
        message.forwardUser = backend.users.get(original.uid).name;
        post(room, from, message);
        byte[] thumb = backend.files.get("message/thumbs/" + original.id + ".png");
        if (thumb != null) {
            backend.files.put("message/thumbs/" + message.id + ".png", thumb);
        }
        return new JSONObject().put("error", false).put("message", messageJson(message)).put("user", userJson(from));
    }

    /** type "Single": the sender deletes a message for everyone; "Multiple": a user clears the chat. */
    private Object delete(Backend.Call call) throws Exception {
        Backend.Room room = backend.rooms.get(call.get("chatroom_id", ""));
        Backend.User user = backend.users.get(call.get("user_id", ""));
        if (room == null || user == null || !room.members.contains(user.id)) {
            return error("no such chat room");
        }
        if (call.get("type", "").equals("Multiple")) {
            for (Backend.Message message : room.messages) {
                message.clearedBy.add(user.id);
            }
            return new JSONObject().put("error", false).put("message", "Chat cleared");
        }
        Backend.Message message = find(call.get("messageid", ""));
        if (message == null || !message.roomId.equals(room.id) || !message.uid.equals(user.id)) {
            return error("no such message");
        }
        message.deleted = true;
        for (String member : room.members) {
            if (!member.equals(user.id)) {
                backend.queuePush(member, statusPush(message, "MSGDeleted", user));
            }
        }
        return new JSONObject().put("error", false).put("message", "Message deleted");
    }

    private Object block(Backend.Call call) throws Exception {
        Backend.Room room = backend.rooms.get(call.get("chatroom_id", ""));
        String me = call.get("my_id", "");
        if (room == null || !room.members.contains(me)) {
            return error("no such chat room");
        }
        if (call.get("data", "").equals("Block")) {
            room.extra.put("block_status", "Yes");
            room.extra.put("block_by", me);
            return new JSONObject().put("error", false).put("message", "Chat blocked");
        }
        if (!me.equals(room.extra.get("block_by"))) {
            return error("only who blocked the chat can unblock it");
        }
        room.extra.put("block_status", "No");
        room.extra.put("block_by", "None");
        return new JSONObject().put("error", false).put("message", "Chat unblocked");
    }

    /** The other member's presence (a group: its last activity). */
    private Object onlineStatus(Backend.Call call) throws Exception {
        Backend.Room room = backend.rooms.get(call.get("mychatid", ""));
        String me = call.get("userID", "");
        if (room == null || !room.members.contains(me)) {
            return error("no such chat room");
        }
        Backend.User other = other(room, me);
        JSONObject status = new JSONObject().put("online_offline", other == null ? "offline" : other.profile.getOrDefault("online", "offline"))
                .put("last_modi_date", other == null ? lastUpdate(room) : other.profile.getOrDefault("last_seen", ""));
        return new JSONObject().put("error", false).put("users", status);
    }

    /** A member's device tells that a message reached it (MSGDelivered) or was read (MSGRead). */
    private Object receipt(Backend.Call call, String kind) throws Exception {
        Backend.Message message = find(call.get("messageId", ""));
        if (message == null) {
            return error("no such message");
        }
        Backend.User reader = other(backend.rooms.get(message.roomId), message.uid);
        if (reader != null) {
            (kind.equals("MSGRead") ? message.readBy : message.deliveredTo).add(reader.id);
            backend.queuePush(message.uid, statusPush(message, kind, reader));
        }
        return new JSONObject().put("error", false).put("message", kind);
    }

    private Object presence(Backend.Call call) throws Exception {
        Backend.User user = backend.users.get(call.get("myUserId", ""));
        if (user == null) {
            return error("no such user");
        }
        user.profile.put("online", call.get("onlineStatus", "").equals("Online") ? "online" : "offline");
        user.profile.put("last_seen", Backend.now());
        return new JSONObject().put("error", false).put("message", "status updated");
    }

    private Backend.Message find(String id) {
        for (Backend.Room room : backend.rooms.values()) {
            for (Backend.Message message : room.messages) {
                if (message.id.equals(id)) {
                    return message;
                }
            }
        }
        return null;
    }

    /** The other member of a one-to-one room, or null for a group. */
    private Backend.User other(Backend.Room room, String me) {
        if (room.type.equals("group")) {
            return null;
        }
        for (String member : room.members) {
            if (!member.equals(me)) {
                return backend.users.get(member);
            }
        }
        return null;
    }

    private static boolean blocked(Backend.Room room) {
        return "Yes".equals(room.extra.get("block_status"));
    }

    private static String lastUpdate(Backend.Room room) {
        return room.messages.isEmpty() ? room.createdDate : room.messages.get(room.messages.size() - 1).time;
    }

    private JSONObject roomJson(Backend.Room room, Backend.User me) throws Exception {
        Backend.User other = other(room, me.id);
        return new JSONObject().put("chat_room_id", room.id).put("room_type", room.type)
                .put("user_id", other != null ? other.id : room.extra.getOrDefault("gid", room.id))
                .put("name", (other != null ? other.name : room.name).replace(" ", "%20"))
                .put("photo", other != null ? other.photo : room.photo)
                .put("mobile", other != null ? other.mobile : "")
                .put("profile_status", other != null ? other.profile.getOrDefault("status", "") : "")
                .put("fcm_registration_id", other != null ? other.fcmToken : "")
                .put("created_by", room.createdBy).put("created_date", room.createdDate)
                .put("block_status", room.extra.getOrDefault("block_status", "No"))
                .put("block_by", room.extra.getOrDefault("block_by", "None"))
                .put("lastupdate_date", lastUpdate(room));
    }

    private static JSONObject userJson(Backend.User user) throws Exception {
        return new JSONObject().put("user_id", user.id).put("name", user.name).put("photo", user.photo)
                .put("mobile", user.mobile).put("profile_status", user.profile.getOrDefault("status", ""));
    }

    /** A message with the keys of both the send/forward answers and the chat push. */
    private static JSONObject messageJson(Backend.Message m) throws Exception {
        return new JSONObject().put("message_id", m.id).put("chat_room_id", m.roomId).put("message", m.text)
                .put("message_type", m.type).put("message_url", m.url).put("created_at", m.time)
                .put("active_status", "enable").put("msg_type", m.msgType).put("basic_msg_id", m.basicId)
                .put("reply_msg_id", m.replyId).put("reply_message", m.replyText).put("reply_username", m.replyUser)
                .put("reply_msgtype", m.replyType).put("reply_messageType", m.replyType)
                .put("forward_username", m.forwardUser);
    }

    private static JSONObject push(String title, JSONObject message, Backend.User user) throws Exception {
        JSONObject data = new JSONObject().put("title", title).put("is_background", "false").put("flag", "1")
                .put("message", new JSONObject().put("message", message).put("user", userJson(user)));
        return new JSONObject().put("data", data);
    }

    private static JSONObject statusPush(Backend.Message message, String kind, Backend.User user) throws Exception {
        return push(user.name, messageJson(message).put("message", kind), user);
    }

    private static JSONObject blockedError(Backend.Room room) throws Exception {
        return error("This channel is blocked").put("channelis", "blocked").put("block_by", room.extra.get("block_by"));
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", true).put("message", message);
    }

    /** A small PNG of the image (a video's is a plain dark frame), as the app loads from message/thumbs/. */
    static byte[] thumbnail(byte[] media) throws IOException {
        BufferedImage image = null;
        try {
            image = ImageIO.read(new ByteArrayInputStream(media));
        } catch (IOException notAnImage) {
            // a video
        }
        int width = image == null ? 160 : Math.min(160, image.getWidth());
        int height = image == null ? 120 : Math.max(1, image.getHeight() * width / image.getWidth());
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        if (image != null) {
            g.drawImage(image, 0, 0, width, height, null);
        } else {
            g.setColor(Color.DARK_GRAY);
            g.fillRect(0, 0, width, height);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", out);
        return out.toByteArray();
    }
}
