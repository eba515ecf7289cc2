/*
 * Part of the backend stand-in (see Backend): the home feed and what users do to its posts. The
 * feed holds one's own posts, public posts and friends' posts of those one follows, newest first;
 * each post a user is served counts as viewed by them. Likes, bookmarks, deletes, shares to a
 * friend's chat, complaints to organisations, the likers and viewers of a post, and the emergency
 * (public complaint) posts. The likers and viewers of a user's profile photo are asked for the same way.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class FeedApi {

    private final Backend backend;

    FeedApi(Backend backend) {
        this.backend = backend;
        backend.route("GET", "all_post", this::feed);
        backend.route("GET", "all_emergency_post", this::emergency);
        backend.route("POST", "add_like", this::like);
        backend.route("GET", "add_bookmark", this::bookmark);
        backend.route("GET", "delete_post", this::delete);
        backend.route("POST", "add_share", this::share);
        backend.route("GET", "public_complaint", this::complaint);
        backend.route("GET", "get_alllikes", this::likers);
        backend.route("GET", "sendpendingnotification", this::pending);
    }

    /** The posts that pass, newest first, with the page asked for. */
    List<Backend.Post> page(Backend.Call call, Predicate<Backend.Post> filter, int[] total) {
        List<Backend.Post> all = new ArrayList<>();
        for (Backend.Post post : backend.posts.values()) {
            if (filter.test(post)) {
                all.add(post);
            }
        }
        Collections.reverse(all);
        total[0] = all.size();
        int start = Math.min(Integer.parseInt(call.get("start", "0")), all.size());
        return all.subList(start, Math.min(all.size(), start + Integer.parseInt(call.get("limit", "10"))));
    }

    /** The common keys of a post object; an unknown location is null. */
    private JSONObject post(Backend.Post post) throws Exception {
        Backend.User owner = backend.users.get(post.uid);
        return new JSONObject().put("pid", post.id).put("uid", post.uid)
                .put("photo", owner.photo).put("profile_name", owner.name)
                .put("text", post.text).put("file", String.join("@@@", post.files)).put("time", post.time)
                .put("post_type", post.type)
                .put("latitude", post.latitude.isEmpty() ? JSONObject.NULL : post.latitude)
                .put("longitude", post.longitude.isEmpty() ? JSONObject.NULL : post.longitude);
    }

    /** "&lt;who&gt;,&lt;count&gt;": who is "You" when uid likes it, else a liker's name, "No" when none. */
    private String likes(Backend.Post post, String uid) {
        String who = "No";
        for (String liker : post.likes) {
            who = liker.equals(uid) ? "You" : backend.users.get(liker).name;
            if (who.equals("You")) {
                break;
            }
        }
        return who + "," + post.likes.size();
    }

    /** A post as it stands for user uid in a list: bookmark, counts and the last comment. */
    public JSONObject row(Backend.Post post, String uid) throws Exception {
        JSONObject json = post(post)
                .put("bookmark", post.bookmarks.contains(uid) ? "Yes" : "No")
                .put("tot_like", post.likes.isEmpty() ? "No Like" : likes(post, uid))
                .put("tot_com", post.comments.isEmpty() ? "no" : String.valueOf(post.comments.size()))
                .put("tot_view", String.valueOf(post.views.size()));
        if (!post.comments.isEmpty()) {
            Backend.Comment last = post.comments.get(post.comments.size() - 1);
            Backend.User by = backend.users.get(last.uid);
            json.put("all_com", new JSONArray().put(new JSONObject().put("comment_id", last.id)
                    .put("comment", last.text).put("comment_time", last.time).put("comment_uid", last.uid)
                    .put("comment_user", by.name).put("comment_pic", by.photo)));
        }
        return json;
    }

    private Object feed(Backend.Call call) throws Exception {
        String uid = call.get("uid", "");
        int[] total = new int[1];
        JSONArray message = new JSONArray();
        for (Backend.Post post : page(call, p -> p.uid.equals(uid) || p.privacy.equals("Public")
                || p.privacy.equals("My friends") && Backend.setOf(backend.following, uid).contains(p.uid), total)) {
            if (!post.uid.equals(uid)) {
                post.views.add(uid);
            }
            message.put(row(post, uid));
        }
        return new JSONObject().put("tot_post", String.valueOf(total[0])).put("message", message);
    }

    private Object emergency(Backend.Call call) throws Exception {
        int[] total = new int[1];
        JSONArray message = new JSONArray();
        for (Backend.Post post : page(call, p -> p.complaint.equals("1"), total)) {
            message.put(post(post).put("gid", ""));
        }
        return new JSONObject().put("tot_post", String.valueOf(total[0])).put("message", message);
    }

    private Object like(Backend.Call call) throws Exception {
        Backend.Post post = backend.posts.get(call.get("pid", ""));
        if (post == null) {
            return new JSONObject().put("error", true).put("message", "no such post");
        }
        String uid = call.get("uid", "");
        if (call.get("status", "").equals("AddLike")) {
            post.likes.add(uid);
        } else {
            post.likes.remove(uid);
        }
        return new JSONObject().put("error", false).put("message", likes(post, uid));
    }

    private Object bookmark(Backend.Call call) throws Exception {
        Backend.Post post = backend.posts.get(call.get("pid", ""));
        if (post == null) {
            return new JSONObject().put("error", true).put("message", "no such post");
        }
        Set<String> bookmarks = post.bookmarks;
        boolean save = call.get("status", "").equals("Save");
        if (save) {
            bookmarks.add(call.get("uid", ""));
        } else {
            bookmarks.remove(call.get("uid", ""));
        }
        return new JSONObject().put("error", false).put("message", save ? "Bookmark saved" : "Bookmark removed");
    }

    private Object delete(Backend.Call call) throws Exception {
        boolean deleted = backend.posts.remove(call.get("p_id", "")) != null;
        return new JSONObject().put("error", !deleted).put("message", deleted ? "Post deleted" : "no such post");
    }

    /**
     * The post goes to the friend's chat (chat_room_id, or the two users' own room) as a message of
     * the post's media, pushed to the friend like any message.
     */
    private Object share(Backend.Call call) throws Exception {
        Backend.Post post = backend.posts.get(call.get("pid", ""));
        Backend.User from = backend.users.get(call.get("uid", ""));
        Backend.User to = backend.users.get(call.get("shareto", ""));
        if (post == null || from == null || to == null) {
            return new JSONObject().put("error", true).put("message", "no such post or user");
        }
        post.shares.add(new String[]{from.id, to.id});
        Backend.Room room = backend.rooms.get(call.get("chat_room_id", ""));
        if (room == null || !room.members.contains(from.id) || !room.members.contains(to.id)) {
            room = backend.chat.individualRoom(from, to);
        }
        Backend.Message shared = new Backend.Message();
        shared.type = post.type;
        shared.url = post.files.isEmpty() ? "" : post.files.get(0);
        backend.chat.post(room, from, shared);
        JSONObject message = new JSONObject().put("message_id", shared.id).put("message_type", shared.type)
                .put("message_url", shared.url);
        return new JSONObject().put("error", false).put("message", message)
                .put("user", new JSONObject().put("user_id", call.get("uid", "")));
    }

    private Object complaint(Backend.Call call) throws Exception {
        Backend.Post post = backend.posts.get(call.get("pid", ""));
        if (post == null || !backend.users.containsKey(call.get("shareto", ""))) {
            return new JSONObject().put("error", true).put("message", "no such post or user");
        }
        if (!post.tags.contains(call.get("shareto"))) {
            post.tags.add(call.get("shareto"));
        }
        return new JSONObject().put("error", false).put("message", "Complaint sent");
    }

    /** data allLikes or allViews; i_follow is how USERID stands to each. */
    private Object likers(Backend.Call call) throws Exception {
        Backend.Post post = backend.posts.get(call.get("pid", ""));
        boolean views = call.get("data", "").equals("allViews");
        if (post == null && !backend.users.containsKey(call.get("pid", ""))) {
            return new JSONObject().put("error", true).put("message", "no such post");
        }
        // a user's id (ids are shared) asks for the likes or views of their profile photo
        Set<String> ids = post == null ? Backend.setOf(views ? backend.profileViews : backend.profileLikes, call.get("pid"))
                : views ? post.views : post.likes;
        JSONArray users = new JSONArray();
        for (String id : ids) {
            Backend.User user = backend.users.get(id);
            String relation = backend.people.relation(call.get("USERID", ""), id);
            users.put(new JSONObject().put("name", user.name).put("user_id", id).put("photo", user.photo)
                    .put("i_follow", relation.equals("requested") ? "irequested" : relation));
        }
        return new JSONObject().put("tottalcount", String.valueOf(ids.size())).put("user", users);
    }

    /** The pushes still waiting for the user's device are sent again; they stay queued here. */
    private Object pending(Backend.Call call) throws Exception {
        List<JSONObject> queued = backend.pushes.get(call.get("uid", ""));
        return new JSONObject().put("error", false).put("message", (queued == null ? 0 : queued.size()) + " pending");
    }
}
