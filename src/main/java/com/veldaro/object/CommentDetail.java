package com.veldaro.object;

/**
 * One review of a pack or product. The comment id "more_item" marks the placeholder row that
 * links to more comments.
 */
public class CommentDetail {
    private String mCommentId;
    private String mDisplayName;
    private int mRating;
    /**
     * As sent by the server, starting with yyyy-MM-dd.
     */
    private String mModifiedDate;
    private String mComment;
    /**
     * A URL, or the image itself as Base64 text.
     */
    private String mProfileImageUrl;
    private boolean mSubscriptionActive;

    public String getCommentId() {
        return mCommentId;
    }

    public void setCommentId(String commentId) {
        mCommentId = commentId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        mRating = rating;
    }

    public String getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        mModifiedDate = modifiedDate;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public String getProfileImageUrl() {
        return mProfileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        mProfileImageUrl = profileImageUrl;
    }

    public boolean getSubscriptionActive() {
        return mSubscriptionActive;
    }

    public void setSubscriptionActive(boolean subscriptionActive) {
        mSubscriptionActive = subscriptionActive;
    }
}
