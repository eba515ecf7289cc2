/*
 * Part of the backend stand-in (see Backend): profiles. One's own profile with its counts; a change
 * to it: the form's fields as sent (name, status, email, dob, job, privacy "Public"/"Private"), gender
 * and marital status once chosen, the photo when one is sent, the address parts when a location is
 * sent; another user's profile as one user sees it: whether one follows or asked to follow them
 * (i_follow), whether they follow or asked to follow one (he_follow), and the chat room of the two.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Set;

public class ProfileApi {

    private static final String[] FORM = {"status", "email", "dob", "job", "profile_viewstatus"};
    private static final String[] CHOSEN = {"gender", "married"};
    private static final String[] PLACE = {"latitude", "longitude", "city", "state", "country", "current_address", "pincode"};

    private final Backend backend;

    ProfileApi(Backend backend) {
        this.backend = backend;
        backend.route("GET", "get_profile", this::own);
        backend.route("POST", "edit_profile", this::edit);
        backend.route("GET", "get_otherprofile", this::other);
    }

    private static String field(Backend.User user, String key) {
        return user.profile.getOrDefault(key, "");
    }

    private JSONObject profile(Backend.User user) throws Exception {
        int posts = 0;
        for (Backend.Post post : backend.posts.values()) {
            posts += post.uid.equals(user.id) ? 1 : 0;
        }
        int followers = 0;
        for (Set<String> followed : backend.following.values()) {
            followers += followed.contains(user.id) ? 1 : 0;
        }
        return new JSONObject().put("tot_post", posts).put("follower", followers)
                .put("following", Backend.setOf(backend.following, user.id).size())
                .put("name", user.name).put("photo", user.photo).put("user_id", user.id).put("mobile", user.mobile)
                .put("user_email", field(user, "email")).put("profile_status", field(user, "status"))
                .put("last_modi_date", field(user, "last_modi_date"))
                .put("profile_view_status", user.profile.getOrDefault("profile_viewstatus", "Public"))
                .put("dob", field(user, "dob")).put("fcm_registration_id", user.fcmToken)
                .put("gender", field(user, "gender")).put("married", field(user, "married"))
                .put("study", field(user, "study")).put("designation", field(user, "job"))
                .put("alternative_no1", field(user, "alternative_no1"))
                .put("city", field(user, "city")).put("state", field(user, "state")).put("country", field(user, "country"));
    }

    private Object own(Backend.Call call) throws Exception {
        Backend.User user = backend.users.get(call.get("id", ""));
        if (user == null) {
            return new JSONObject().put("error", true).put("message", "no such user");
        }
        return new JSONObject().put("error", false).put("profile", profile(user));
    }

    private Object edit(Backend.Call call) throws Exception {
        Backend.User user = backend.users.get(call.get("uid", ""));
        if (user == null || call.get("name", "").isEmpty()) {
            return new JSONObject().put("error", true).put("message", "uid and name are required");
        }
        user.name = call.get("name");
        for (String key : FORM) {
            user.profile.put(key, call.get(key, field(user, key)));
        }
        for (String key : CHOSEN) {
            if (!call.get(key, "").isEmpty()) {
                user.profile.put(key, call.get(key));
            }
        }
        if (!call.get("latitude", "").isEmpty()) {
            for (String key : PLACE) {
                user.profile.put(key, call.get(key, ""));
            }
        }
        String image = call.get("image", "");
        if (!image.isEmpty()) {
            user.photo = "profile_img/" + user.id + "_" + backend.newId() + ".jpg";
            backend.files.put(user.photo, Base64.getMimeDecoder().decode(image));
        }
        user.profile.put("last_modi_date", Backend.now());
        return new JSONObject().put("error", false).put("message", "profile updated");
    }

    private Object other(Backend.Call call) throws Exception {
        String me = call.get("uid", "");
        Backend.User him = backend.users.get(call.get("fid", ""));
        if (him == null) {
            return new JSONObject().put("error", true).put("message", "no such user");
        }
        String mine = backend.people.relation(me, him.id);
        String his = backend.people.relation(him.id, me);
        String room = backend.people.roomOf(me, him.id);
        JSONObject profile = profile(him)
                .put("i_follow", mine.equals("requested") ? "irequested" : mine)
                .put("he_follow", his.equals("requested") ? "herequested" : his.equals("following") ? "FOLLOWER" : "NO")
                .put("chat_room_id", room.isEmpty() ? "not established" : room);
        return new JSONObject().put("error", false).put("profile", new JSONArray().put(profile));
    }
}
