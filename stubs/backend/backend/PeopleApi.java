/*
 * Part of the backend stand-in (see Backend): people. Lists of users as one user sees them (whom
 * they follow, organisations, everyone) with their relation to that user; follow requests, follows
 * and the count of requests waiting. Follows go by request (Backend.followRequests) until allowed
 * (Backend.following).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeopleApi {

    private final Backend backend;

    PeopleApi(Backend backend) {
        this.backend = backend;
        backend.route("GET", "get_detail", this::detail);
        backend.route("GET", "add_following", this::follow);
        backend.route("GET", "getfollowerrequestcount", this::requestCount);
    }

    /** How user a stands to user b: "following", "requested" (a asked to follow b) or "follow". */
    public String relation(String a, String b) {
        if (Backend.setOf(backend.following, a).contains(b)) {
            return "following";
        }
        return Backend.setOf(backend.followRequests, b).contains(a) ? "requested" : "follow";
    }

    /** The one-to-one chat room of two users, or "" while they have none. */
    public String roomOf(String a, String b) {
        for (Backend.Room room : backend.rooms.values()) {
            if (room.type.equals("individual") && room.members.contains(a) && room.members.contains(b)) {
                return room.id;
            }
        }
        return "";
    }

    /** data: "follow" = whom uid follows, "org" = organisations, "" = everyone; name filters. */
    private Object detail(Backend.Call call) throws Exception {
        String uid = call.get("uid", "");
        String data = call.get("data", "");
        String name = call.get("name", "").toLowerCase();
        int start = Integer.parseInt(call.get("start", "0"));
        int limit = Integer.parseInt(call.get("limit", "50"));
        JSONArray result = new JSONArray();
        int index = 0;
        for (Backend.User user : backend.users.values()) {
            if (user.id.equals(uid) || !user.name.toLowerCase().contains(name)
                    || data.equals("follow") && !relation(uid, user.id).equals("following")
                    || data.equals("org") && !user.isOrg.equals("true")
                    || index++ < start || result.length() >= limit) {
                continue;
            }
            result.put(new JSONObject().put("name", user.name).put("user_id", user.id).put("photo", user.photo)
                    .put("status", relation(uid, user.id)).put("chat_room_id", roomOf(uid, user.id)));
        }
        return new JSONObject().put("error", false).put("result", result);
    }

    private Object follow(Backend.Call call) throws Exception {
        String uid = call.get("uid", "");
        String fid = call.get("fid", "");
        String status;
        switch (call.get("status", "")) {
            case "addmefollow":
                Backend.setOf(backend.followRequests, fid).add(uid);
                status = "requested";
                break;
            case "cancelfollow":
                Backend.setOf(backend.followRequests, fid).remove(uid);
                status = "cancelled";
                break;
            case "unfollowme":
                Backend.setOf(backend.following, uid).remove(fid);
                status = "unfollowed";
                break;
            default:
                return new JSONObject().put("error", true).put("message", "unknown status");
        }
        return new JSONObject().put("error", false).put("status", status);
    }

    private Object requestCount(Backend.Call call) throws Exception {
        return new JSONObject().put("count", Backend.setOf(backend.followRequests, call.get("uid", "")).size());
    }
}
