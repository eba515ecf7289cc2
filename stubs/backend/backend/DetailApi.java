/*
 * Part of the backend stand-in (see Backend): what opens from a post and from a profile photo.
 * Comments on a post or on a user's profile photo (listed oldest first, page by page; added,
 * deleted, liked), a user's own posts, liked posts and bookmarked posts, a friend's posts as the
 * viewer may see them, and the likes and views of a profile photo.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Set;

public class DetailApi {

    private final Backend backend;

    DetailApi(Backend backend) {
        this.backend = backend;
        backend.route("GET", "add_view_comment", call -> comments(call, post(call.get("pid", ""))));
        backend.route("GET", "add_comment_profile", call -> comments(call, profile(call.get("pid", ""))));
        backend.route("GET", "delete_comment", this::deleteComment);
        backend.route("GET", "like_comment", this::likeComment);
        backend.route("GET", "mydata_details", this::myData);
        backend.route("GET", "otherdata_details", this::otherData);
        backend.route("POST", "add_like_profile", this::likeProfile);
        backend.route("POST", "add_view_profile", this::viewProfile);
    }

    private List<Backend.Comment> post(String pid) {
        Backend.Post post = backend.posts.get(pid);
        return post == null ? null : post.comments;
    }

    private List<Backend.Comment> profile(String uid) {
        return backend.users.containsKey(uid) ? backend.profileComments.computeIfAbsent(uid, k -> new java.util.ArrayList<>()) : null;
    }

    /** A comment as the app reads it; no call of the app adds replies, so "subcomment" stays empty. */
    private JSONObject comment(Backend.Comment comment, String uid) throws Exception {
        Backend.User by = backend.users.get(comment.uid);
        return new JSONObject().put("comment_id", comment.id).put("post_id", comment.target)
                .put("comment", comment.text).put("user_id", comment.uid).put("comment_time", comment.time)
                .put("tot_like", String.valueOf(comment.likes.size())).put("user_name", by.name)
                .put("user_pic", by.photo).put("iLiked", comment.likes.contains(uid) ? "Yes" : "No")
                .put("subcomment", new JSONArray());
    }

    /** data "insert" adds uid's comment first; the page of comments from start follows. */
    private Object comments(Backend.Call call, List<Backend.Comment> comments) throws Exception {
        if (comments == null) {
            return new JSONObject().put("error", true).put("message", "no such post or user");
        }
        String uid = call.get("uid", "");
        if (call.get("data", "").equals("insert")) {
            if (!backend.users.containsKey(uid) || call.get("comment", "").isEmpty()) {
                return new JSONObject().put("error", true).put("message", "no such user or no comment");
            }
            Backend.Comment comment = new Backend.Comment();
            comment.id = backend.newId();
            comment.target = call.get("pid");
            comment.uid = uid;
            comment.text = call.get("comment");
            comment.time = Backend.now();
            comments.add(comment);
        }
        int start = Math.min(Integer.parseInt(call.get("start", "0")), comments.size());
        int end = Math.min(comments.size(), start + Integer.parseInt(call.get("limit", "10")));
        JSONArray page = new JSONArray();
        for (Backend.Comment comment : comments.subList(start, end)) {
            page.put(comment(comment, uid));
        }
        return new JSONObject().put("tot_comment", String.valueOf(comments.size())).put("comment", page);
    }

    private Backend.Comment find(List<Backend.Comment> comments, String id) {
        for (Backend.Comment comment : comments == null ? List.<Backend.Comment>of() : comments) {
            if (comment.id.equals(id)) {
                return comment;
            }
        }
        return null;
    }

    /** pid is the post, or the user whose profile photo was commented on. */
    private List<Backend.Comment> commentsOf(String pid) {
        List<Backend.Comment> comments = post(pid);
        return comments != null ? comments : backend.profileComments.get(pid);
    }

    private Object deleteComment(Backend.Call call) throws Exception {
        List<Backend.Comment> comments = commentsOf(call.get("pid", ""));
        Backend.Comment comment = find(comments, call.get("comment_id", ""));
        if (comment == null) {
            return new JSONObject().put("error", true).put("message", "no such comment");
        }
        comments.remove(comment);
        return new JSONObject().put("error", false).put("message", "Comment deleted");
    }

    /** message: "&lt;status&gt;,&lt;likes of the comment&gt;". */
    private Object likeComment(Backend.Call call) throws Exception {
        Backend.Comment comment = find(commentsOf(call.get("pid", "")), call.get("comment_id", ""));
        String uid = call.get("uid", "");
        if (comment == null || !backend.users.containsKey(uid)) {
            return new JSONObject().put("error", true).put("message", "no such comment or user");
        }
        String status = call.get("status", "");
        if (status.equals("AddLike")) {
            comment.likes.add(uid);
        } else {
            comment.likes.remove(uid);
        }
        return new JSONObject().put("error", false).put("message", status + "," + comment.likes.size());
    }

    private JSONObject posts(String data, Backend.Call call, java.util.function.Predicate<Backend.Post> filter, String uid) throws Exception {
        int[] total = new int[1];
        JSONArray message = new JSONArray();
        for (Backend.Post post : backend.feed.page(call, filter, total)) {
            message.put(backend.feed.row(post, uid).put("gid", "").put("parent_id", "0"));
        }
        return new JSONObject().put("data", data).put("count", String.valueOf(total[0])).put("message", message);
    }

    /** data: "Post" = uid's posts, "Like" = posts uid liked, "Bookmark" = posts uid bookmarked. */
    private Object myData(Backend.Call call) throws Exception {
        String uid = call.get("uid", "");
        String data = call.get("data", "");
        switch (data) {
            case "Post":
                return posts(data, call, p -> p.uid.equals(uid), uid);
            case "Like":
                return posts(data, call, p -> p.likes.contains(uid), uid);
            case "Bookmark":
                return posts(data, call, p -> p.bookmarks.contains(uid), uid);
            default:
                return new JSONObject().put("error", true).put("message", "unknown data");
        }
    }

    /** fid's posts that uid may see: public ones, and friends-only ones when uid follows fid. */
    private Object otherData(Backend.Call call) throws Exception {
        String uid = call.get("uid", "");
        String fid = call.get("fid", "");
        boolean follows = Backend.setOf(backend.following, uid).contains(fid);
        return posts("post", call, p -> p.uid.equals(fid) && (uid.equals(fid) || p.privacy.equals("Public")
                || follows && p.privacy.equals("My friends")), uid);
    }

    /** message: "&lt;status&gt;,&lt;likes of the photo&gt;". */
    private Object likeProfile(Backend.Call call) throws Exception {
        String uid = call.get("uid", "");
        String pid = call.get("pid", "");
        if (!backend.users.containsKey(uid) || !backend.users.containsKey(pid)) {
            return new JSONObject().put("error", true).put("message", "no such user");
        }
        Set<String> likes = Backend.setOf(backend.profileLikes, pid);
        String status = call.get("status", "");
        if (status.equals("AddLike")) {
            likes.add(uid);
        } else {
            likes.remove(uid);
        }
        return new JSONObject().put("error", false).put("message", status + "," + likes.size());
    }

    /** uid views pid's photo (one's own views don't count); the counts and the two newest comments. */
    private Object viewProfile(Backend.Call call) throws Exception {
        String uid = call.get("uid", "");
        String pid = call.get("pid", "");
        if (!backend.users.containsKey(uid) || !backend.users.containsKey(pid)) {
            return new JSONObject().put("error", true).put("message", "no such user");
        }
        Set<String> views = Backend.setOf(backend.profileViews, pid);
        if (!uid.equals(pid)) {
            views.add(uid);
        }
        Set<String> likes = Backend.setOf(backend.profileLikes, pid);
        List<Backend.Comment> comments = profile(pid);
        JSONArray recent = new JSONArray();
        for (Backend.Comment comment : comments.subList(Math.max(0, comments.size() - 2), comments.size())) {
            recent.put(comment(comment, uid));
        }
        return new JSONObject().put("error", false).put("LikeCount", likes.size()).put("SelfLike", likes.contains(uid))
                .put("CommentCount", comments.size()).put("ViewCount", views.size())
                .put("get_respo", new JSONObject().put("comment", recent));
    }
}
