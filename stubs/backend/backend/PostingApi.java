/*
 * Part of the backend stand-in (see Backend): posting. add_post makes a post of a user (text, type,
 * privacy from post_cat, position, complaint flag) and answers its id as msgid; update_post_media
 * takes one uploaded file of that post (multipart), keeps it in Backend.files and adds its path to
 * the post, where the feed and detail screens load it from (https://<host>/fcm/fcm_chat/v1/<path>).
 */
package backend;

import org.json.JSONObject;

public class PostingApi {

    /** The post_cat the posting screens send (their spinner's position), as Post.privacy. */
    static final String[] PRIVACY = {"Public", "My friends", "Only me"};

    private final Backend backend;

    PostingApi(Backend backend) {
        this.backend = backend;
        backend.route("POST", "add_post", this::addPost);
        backend.route("POST", "update_post_media", this::updatePostMedia);
    }

    private Object addPost(Backend.Call call) throws Exception {
        String uid = call.get("userId", "");
        int privacy = Integer.parseInt(call.get("post_cat", "0"));
        if (!backend.users.containsKey(uid) || privacy < 0 || privacy >= PRIVACY.length) {
            return new JSONObject().put("error", true).put("message", "unknown user or post_cat");
        }
        Backend.Post post = new Backend.Post();
        post.id = backend.newId();
        post.uid = uid;
        post.text = call.get("caption", "");
        post.type = call.get("post_type", "text");
        post.privacy = PRIVACY[privacy];
        post.latitude = call.get("latitude", "0");
        post.longitude = call.get("longitude", "0");
        post.complaint = call.get("publiccomplaint", "0");
        post.time = Backend.now();
        backend.posts.put(post.id, post);
        return new JSONObject().put("error", false).put("message", "Posted successfully").put("msgid", post.id);
    }

    private Object updatePostMedia(Backend.Call call) throws Exception {
        Backend.Post post = backend.posts.get(call.get("msgid", ""));
        Backend.Upload upload = call.files.get("userFiles");
        if (post == null || upload == null) {
            return new JSONObject().put("error", true).put("message", "unknown post or no file");
        }
        String name = upload.fileName;
        String path = "post_media/" + post.id + "_" + backend.newId() + name.substring(Math.max(0, name.lastIndexOf('.')));
        backend.files.put(path, upload.data);
        post.files.add(path);
        post.type = call.get("post_type", post.type);
        return new JSONObject().put("error", false).put("message", "File uploaded").put("file", path);
    }
}
