package com.torbedor.ting.modules.bookdetail;

/**
 * One hot comment of a book: nick (title), text, time, comment id, agree count (count1), reply
 * count (count2), avatar url and whether this user has agreed.
 */
public class BookDetailCommentItemData {
    private String mBookid;
    private String mTitle;
    private String mText;
    private String mTime;
    private String mCmntId;
    private int mCount1;
    private int mCount2;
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

    public int getCount1() {
        return mCount1;
    }

    public void setCount1(int count1) {
        mCount1 = count1;
    }

    public int getCount2() {
        return mCount2;
    }

    public void setCount2(int count2) {
        mCount2 = count2;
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
