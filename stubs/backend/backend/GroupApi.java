/*
 * Part of the backend stand-in (see Backend): groups. A group is a chat room of type "group" with
 * its own group id (extra "gid"), members in order (the creator first) and admins. Creating a
 * group, adding members, making an admin, editing, removing a member, an admin's exit and deleting
 * are each posted to the room as a group event message from the acting user (ChatApi.post), so
 * every other member is queued the chat push (flag 1) with message_type NewUserInGroup,
 * NewAdminInGroup, ChangeInGroup or RemoveUserInGroup and the text "<mobile>,<name>" of the member
 * concerned (for ChangeInGroup, the editor).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;

public class GroupApi {

    private final Backend backend;

    GroupApi(Backend backend) {
        this.backend = backend;
        backend.route("POST", "add_group", this::create);
        backend.route("GET", "get_groupAllUserDetail", this::members);
        backend.route("GET", "add_participants_asuser", this::addMembers);
        backend.route("GET", "add_participants_asadmin", this::admin);
        backend.route("POST", "edit_group", this::edit);
        backend.route("GET", "remove_user", this::remove);
        backend.route("GET", "delete_group", this::delete);
    }

    /** The group with the group id, or null. */
    public Backend.Room group(String gid) {
        for (Backend.Room room : backend.rooms.values()) {
            if (room.type.equals("group") && room.extra.getOrDefault("gid", "").equals(gid)) {
                return room;
            }
        }
        return null;
    }

    /** g_detail: "mobile,1/.../mobile,2" (2 = the creator, who becomes the admin). */
    private Object create(Backend.Call call) throws Exception {
        Backend.User creator = backend.users.get(call.get("created_by", ""));
        String name = call.get("g_name", "").trim();
        if (creator == null || name.isEmpty() || call.get("g_photo", "").isEmpty()) {
            return error("name, picture and creator needed");
        }
        Backend.Room room = new Backend.Room();
        room.id = backend.newId();
        room.type = "group";
        room.name = name;
        room.createdBy = creator.id;
        room.createdDate = Backend.now();
        room.extra.put("gid", backend.newId());
        room.photo = photo(room, call.get("g_photo"));
        room.members.add(creator.id);
        room.admins.add(creator.id);
        backend.rooms.put(room.id, room);
        for (String member : call.get("g_detail", "").split("/")) {
            Backend.User user = backend.userByMobile(member.split(",")[0]);
            if (user != null && !room.members.contains(user.id)) {
                room.members.add(user.id);
                event(room, creator, "NewUserInGroup", user);
            }
        }
        JSONObject group = new JSONObject().put("group_name", name.replace(" ", "%20")).put("group_photo", room.photo)
                .put("gid", room.extra.get("gid")).put("created_date", room.createdDate);
        return new JSONObject().put("error", false).put("message", "Group created").put("chatroom_id", room.id).put("group", group);
    }

    private Object members(Backend.Call call) throws Exception {
        Backend.Room room = group(call.get("g_id", ""));
        if (room == null || !room.members.contains(call.get("myUserID", ""))) {
            return error("no such group");
        }
        JSONArray users = new JSONArray();
        for (String id : room.members) {
            Backend.User user = backend.users.get(id);
            users.put(new JSONObject().put("uid", id).put("user_type", room.admins.contains(id) ? "Admin" : "User")
                    .put("mobile", user.mobile).put("name", user.name).put("photo", user.photo)
                    .put("profile_status", user.profile.getOrDefault("status", ""))
                    .put("profile_view_status", user.profile.getOrDefault("privacy", "Public")));
        }
        return new JSONObject().put("error", false).put("result", new JSONObject().put("users", users));
    }

    /** g_detail: "uid,1/uid,1"; only an admin adds members. */
    private Object addMembers(Backend.Call call) throws Exception {
        Backend.Room room = group(call.get("g_id", ""));
        Backend.User admin = backend.users.get(call.get("userId", ""));
        if (room == null || admin == null || !room.admins.contains(admin.id)) {
            return error("only an admin of the group adds members");
        }
        for (String member : call.get("g_detail", "").split("/")) {
            Backend.User user = backend.users.get(member.split(",")[0]);
            if (user != null && !room.members.contains(user.id)) {
                room.members.add(user.id);
                event(room, admin, "NewUserInGroup", user);
            }
        }
        return new JSONObject().put("error", false).put("message", "Added");
    }

    /** userasAdmin "uid,2": an admin makes a member admin; "uid,Admin": an admin leaves the group. */
    private Object admin(Backend.Call call) throws Exception {
        Backend.Room room = group(call.get("groupid", ""));
        Backend.User admin = backend.users.get(call.get("userId", ""));
        String[] target = call.get("userasAdmin", "").split(",");
        Backend.User user = backend.users.get(target[0]);
        if (room == null || admin == null || user == null || !room.admins.contains(admin.id) || !room.members.contains(user.id)) {
            return error("only an admin of the group changes its admins");
        }
        if (target.length > 1 && target[1].equals("Admin")) {
            if (user != admin) {
                return error("an admin leaves only by himself");
            }
            return leave(room, admin, user);
        }
        room.admins.add(user.id);
        event(room, admin, "NewAdminInGroup", user);
        return new JSONObject().put("error", false).put("message", "Admin added");
    }

    /** g_name "No" and image "No" leave the name and the picture as they are. */
    private Object edit(Backend.Call call) throws Exception {
        Backend.Room room = group(call.get("g_id", ""));
        Backend.User user = backend.users.get(call.get("userId", ""));
        if (room == null || user == null || !room.members.contains(user.id)) {
            return error("no such group");
        }
        if (!call.get("g_name", "No").equals("No")) {
            room.name = call.get("g_name");
        }
        if (!call.get("image", "No").equals("No")) {
            room.photo = photo(room, call.get("image"));
        }
        Backend.Message change = event(room, user, "ChangeInGroup", user);
        return new JSONObject().put("error", false).put("message", new JSONObject().put("created_at", change.time));
    }

    /** An admin removes a member, or a member leaves (userID = userId). */
    private Object remove(Backend.Call call) throws Exception {
        Backend.Room room = group(call.get("g_id", ""));
        Backend.User by = backend.users.get(call.get("userId", ""));
        Backend.User user = backend.users.get(call.get("userID", ""));
        if (room == null || by == null || user == null || !room.members.contains(user.id)
                || (by != user && (!room.admins.contains(by.id) || room.admins.contains(user.id)))) {
            return error("only an admin removes a member");
        }
        return leave(room, by, user);
    }

    /** Deleting (the app sends only the group id) removes every member but the creator. */
    private Object delete(Backend.Call call) throws Exception {
        Backend.Room room = group(call.get("g_id", ""));
        if (room == null || room.members.isEmpty()) {
            return error("no such group");
        }
        Backend.User creator = backend.users.get(room.createdBy);
        for (String id : new ArrayList<>(room.members)) {
            if (!id.equals(creator.id)) {
                leave(room, creator, backend.users.get(id));
            }
        }
        room.members.clear();
        room.admins.clear();
        return new JSONObject().put("error", false).put("message", "Group deleted");
    }

    private JSONObject leave(Backend.Room room, Backend.User by, Backend.User user) throws Exception {
        event(room, by, "RemoveUserInGroup", user);
        room.members.remove(user.id);
        room.admins.remove(user.id);
        return new JSONObject().put("error", false).put("message", "Removed");
    }

    private Backend.Message event(Backend.Room room, Backend.User by, String type, Backend.User about) throws Exception {
        Backend.Message message = new Backend.Message();
        message.type = type;
        message.text = about.mobile + "," + about.name;
        return backend.chat.post(room, by, message);
    }

    /** Keeps the group's picture (Base64 JPEG) and returns the path it is served at. */
    private String photo(Backend.Room room, String base64) {
        String path = "group_img/" + room.id + "_" + backend.newId() + ".jpg";
        backend.files.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("error", true).put("message", message);
    }
}
