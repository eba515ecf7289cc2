/*
 * Holds one post's values as strings, plus a list of comment entries, with several getter and
 * setter names sharing each field. For example, setFile writes the one string that getMedia,
 * getPostImages, getMediaUrls and getMediaUrl all return. Counts and coordinates stay as the
 * strings given, including sentinels such as "No Like" and "no", so callers must check for these
 * before parsing a number. The comments list starts empty rather than null, and getComments
 * returns that same list object, so a change to the returned list changes the post. Entry has
 * getters only, so nothing here fills its fields.
 */
package app.core.data.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A timeline post. Serializable because it travels in a Bundle as "postDetail". Callers use
 * several names for the same post value; each group of names below reads and writes one field.
 */
public class PostItem implements Serializable {

    /**
     * One comment line shown under a post: the commenter's name and the text, "NO" when there is
     * no comment.
     */
    public static class Entry implements Serializable {
        private String name;
        private String comment;

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }
    }

    /**
     * Written by setPid and setPostId and read by getPostId.
     */
    private String postId;
    private String userId;
    private String userName;
    private String userImage;
    private String file;
    private String time;
    /**
     * getMediaType returns this post type; there is no separate media-type field.
     */
    private String postType;
    private String text;
    private String bookmark;
    /**
     * For example, "You,3" splits at the comma into "You" and "3"; "No Like" has no comma, so a
     * split gives one part, and that case must be checked first.
     */
    private String totLike;
    /**
     * getCommentCount and getTotalComments return "no" for a post without comments, so
     * Integer.parseInt on that value would throw NumberFormatException.
     */
    private String totCom;
    private String totView;
    /**
     * This field and the comment fields below describe the post's latest comment, and each pair of
     * setters, such as setComment and setLastComment, writes the same field.
     */
    private String comment;
    private String commentUser;
    private String commentId;
    private String commentTime;
    private String commentUid;
    private String commentPic;
    private String lastCommentLikes;
    /**
     * latitude and longitude stay strings, so a null or empty value must be handled before
     * Double.parseDouble.
     */
    private String latitude;
    private String longitude;
    private String gid;
    private String parentId;
    /**
     * Initialized here and never reassigned, because there is no setter, so getComments always
     * returns this same non-null list.
     */
    private ArrayList<Entry> comments = new ArrayList<>();

    public String getPostId() {
        return postId;
    }

    public void setPid(String postId) {
        this.postId = postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserId() {
        return userId;
    }

    public String getOwnerId() {
        return userId;
    }

    public void setUid(String userId) {
        this.userId = userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setProfileName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setPhoto(String userImage) {
        this.userImage = userImage;
    }

    /** Media file names, several joined with "@@@". */
    public String getMedia() {
        return file;
    }

    public String getPostImages() {
        return file;
    }

    public String getMediaUrls() {
        return file;
    }

    /**
     * Returns the whole joined string, not just the first name.
     */
    public String getMediaUrl() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPostTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPostType() {
        return postType;
    }

    public String getMediaType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getCaption() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBookmark() {
        return bookmark;
    }

    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    public void setBookmarked(String bookmark) {
        this.bookmark = bookmark;
    }

    /** "No Like", or "&lt;who&gt;,&lt;count&gt;" where "You" means the current user liked it. */
    public String getLikes() {
        return totLike;
    }

    public String getLikeInfo() {
        return totLike;
    }

    public String getLikeStatus() {
        return totLike;
    }

    public void setTotLike(String totLike) {
        this.totLike = totLike;
    }

    public void setTotalLikes(String totLike) {
        this.totLike = totLike;
    }

    /** Number of comments, "no" when there are none. */
    public String getTotalComments() {
        return totCom;
    }

    public String getCommentCount() {
        return totCom;
    }

    public void setTotCom(String totCom) {
        this.totCom = totCom;
    }

    public void setTotalComments(String totCom) {
        this.totCom = totCom;
    }

    /**
     * Writes the count field, not a boolean, so the string passed in becomes what getTotalComments
     * returns.
     */
    public void setHasComment(String totCom) {
        this.totCom = totCom;
    }

    public String getTotalViews() {
        return totView;
    }

    public String getViewCount() {
        return totView;
    }

    public void setTotView(String totView) {
        this.totView = totView;
    }

    public String getLastComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setLastComment(String comment) {
        this.comment = comment;
    }

    public String getLastCommentBy() {
        return commentUser;
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public void setLastCommentUserName(String commentUser) {
        this.commentUser = commentUser;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setLastCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setLastCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setCommentUid(String commentUid) {
        this.commentUid = commentUid;
    }

    public void setCommentPic(String commentPic) {
        this.commentPic = commentPic;
    }

    public void setLastCommentUserPic(String commentPic) {
        this.commentPic = commentPic;
    }

    public void setLastCommentLikes(String lastCommentLikes) {
        this.lastCommentLikes = lastCommentLikes;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public ArrayList<Entry> getComments() {
        return comments;
    }
}
