package com.torbedor.ting.modules.bookdetail;

/**
 * One hot comment of a book: nick (title), text, time, comment id, agree count, reply
 * count, avatar url and whether this user has agreed.
 */
public class BookDetailCommentItemData {
    private String mBookid;
    private String mTitle;
    private String mText;
    private String mTime;
    private String mCmntId;
    private int mAgreeCount;
    private int mReplyCount;
    private String mAvatar;
    private boolean mAgreed;

    public String getBookid() {
        return mBookid;
    }

    public void setBookid(String bookid) {
        mBookid = bookid;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getCmntId() {
        return mCmntId;
    }

    public void setCmntId(String cmntId) {
        mCmntId = cmntId;
    }

    public int getAgreeCount() {
        return mAgreeCount;
    }

    public void setAgreeCount(int agreeCount) {
        mAgreeCount = agreeCount;
    }

    public int getReplyCount() {
        return mReplyCount;
    }

    public void setReplyCount(int replyCount) {
        mReplyCount = replyCount;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public boolean isAgreed() {
        return mAgreed;
    }

    public void setAgreed(boolean agreed) {
        mAgreed = agreed;
    }
}
