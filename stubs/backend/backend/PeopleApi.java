/*
 * Part of the backend stand-in (see Backend): people. Lists of users as one user sees them (whom
 * they follow, who follows them or asks to, suggestions, organisations, everyone) with their relation
 * to that user and the totals of the lists; follow requests, follows and the count of requests
 * waiting. Follows go by request (Backend.followRequests) until allowed (Backend.following).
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

    /**
     * How user b appears in a list of user a's, or null when not in it. data: "follow" = whom a
     * follows, "follower" = who follows a ("follower") or asks to ("acceptrequest"), "suggestion" =
     * the others, whom a doesn't follow, "org" = organisations, "" = everyone.
     */
    private String listed(String a, Backend.User b, String data) {
        String relation = relation(a, b.id);
        switch (data) {
            case "follow":
                return relation.equals("following") ? relation : null;
            case "follower":
                return relation(b.id, a).equals("following") ? "follower"
                        : Backend.setOf(backend.followRequests, a).contains(b.id) ? "acceptrequest" : null;
            case "suggestion":
                return relation.equals("following") ? null : relation;
            case "org":
                return b.isOrg.equals("true") ? relation : null;
            default:
                return relation;
        }
    }

    /** One page of a list of uid's (see listed), filtered by name, with the totals of uid's lists. */
    private Object detail(Backend.Call call) throws Exception {
        String uid = call.get("uid", "");
        String data = call.get("data", "");
        String name = call.get("name", "").toLowerCase();
        int start = Integer.parseInt(call.get("start", "0"));
        int limit = Integer.parseInt(call.get("limit", "50"));
        JSONArray result = new JSONArray();
        JSONObject reply = new JSONObject().put("error", false).put("follow", 0).put("follower", 0).put("suggestion", 0);
        int index = 0;
        for (Backend.User user : backend.users.values()) {
            if (user.id.equals(uid) || !user.name.toLowerCase().contains(name)) {
                continue;
            }
            for (String list : new String[]{"follow", "follower", "suggestion"}) {
                reply.put(list, reply.getInt(list) + (listed(uid, user, list) == null ? 0 : 1));
            }
            String status = listed(uid, user, data);
            if (status == null || index++ < start || result.length() >= limit) {
                continue;
            }
            result.put(new JSONObject().put("name", user.name).put("user_id", user.id).put("photo", user.photo)
                    .put("status", status).put("chat_room_id", roomOf(uid, user.id)).put("mobile", user.mobile)
                    .put("profile_view_status", user.profile.getOrDefault("profile_viewstatus", "Public")));
        }
        return reply.put("result", result);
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
            case "allow_follow":
                if (!Backend.setOf(backend.followRequests, uid).remove(fid)) {
                    return new JSONObject().put("error", true).put("message", "no such request");
                }
                Backend.setOf(backend.following, fid).add(uid);
                status = "followed";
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
