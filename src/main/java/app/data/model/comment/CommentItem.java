/*
 * Holds one comment, and through subComments a tree of replies whose nodes are again CommentItem
 * objects. Several accessors share fields: getUserName, getCommenterName and getName return the
 * commenter's name; getUserPic and getImage return the picture; getCommentTime and getTime return
 * the time; getTotalLike and getLikeCount return the like count. setILiked and setLiked both write
 * the flag that getLikeStatus reads. subComments starts as null and has only setters.
 */
package app.data.model.comment;

import java.util.ArrayList;

/**
 * A comment or sub-comment on a post or a profile photo, with its replies.
 */
public class CommentItem {

    private String commentId;
    private String postId;
    private String comment;
    private String userId;
    private String userName;
    private String userPic;
    private String commentTime;
    /**
     * Kept as the string given, and not tied to liked, so changing the liked flag does not change
     * this count.
     */
    private String totalLike;
    private String liked;
    /**
     * setSubComments and setSubcomments both store the given list reference itself, so later
     * changes to the caller's list show up here.
     */
    private ArrayList<CommentItem> subComments;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCommenterName() {
        return userName;
    }

    public String getName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getImage() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getTotalLike() {
        return totalLike;
    }

    public String getLikeCount() {
        return totalLike;
    }

    public void setTotalLike(String totalLike) {
        this.totalLike = totalLike;
    }

    public void setTotalLikes(String totalLike) {
        this.totalLike = totalLike;
    }

    /** The "iLiked" flag: "Yes" when the current user liked the comment. */
    public String getLikeStatus() {
        return liked;
    }

    public void setILiked(String liked) {
        this.liked = liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public void setSubComments(ArrayList<CommentItem> subComments) {
        this.subComments = subComments;
    }

    public void setSubcomments(ArrayList<CommentItem> subComments) {
        this.subComments = subComments;
    }
}
