/*
 * Mutable holder for one cover entry. Every constructor sets the API URL, thumbnail URL, name and
 * id, and the larger constructors add either link data or episode and timing data. Fields a
 * constructor does not set stay null, or 0 for the two int fields, until a setter fills them.
 */
package com.veldaro.object;

public class CoverItem {
    private String mName;
    private String mThumbnailUrl;
    private String mApiUrl;
    private String mId;
    private String mLinkType;
    private String mLinkUrl;
    private String mType;
    private String mTitleDisplay;
    private String mEpisodeTitleDisplay;
    private String mEpisode;
    private int mStartTime;
    private int mDuration;
    private String mPlayerApi;

    public CoverItem () {

    }

    /**
     * Link, type, display, episode, timing and player fields stay unset.
     */
    public  CoverItem (String apiUrl, String thumbnailUrl, String name, String id) {
        mApiUrl = apiUrl;
        mThumbnailUrl = thumbnailUrl;
        mName = name;
        mId = id;
    }

    /**
     * Fills type and link data only; the title, episode, timing and player fields stay null or 0.
     */
    public  CoverItem (String apiUrl, String thumbnailUrl, String name, String id, String type, String linkType, String linkUrl) {
        mApiUrl = apiUrl;
        mThumbnailUrl = thumbnailUrl;
        mName = name;
        mId = id;
        mLinkType = linkType;
        mLinkUrl = linkUrl;
        mType = type;
    }

    /**
     * Fills display, episode, timing and player data only; type, linkType and linkUrl stay null.
     */
    public  CoverItem (String apiUrl, String thumbnailUrl, String name, String id, String titleDisplay, String episodeTitleDisplay, String episode, int startTime, int duration, String playerApi) {
        mApiUrl = apiUrl;
        mThumbnailUrl = thumbnailUrl;
        mName = name;
        mId = id;

        mTitleDisplay = titleDisplay;
        mEpisodeTitleDisplay = episodeTitleDisplay;
        mEpisode = episode;
        mStartTime = startTime;
        mDuration = duration;
        mPlayerApi = playerApi;
    }

    public String getLinkType() {
        return mLinkType;
    }

    public void setLinkType(String mLinkType) {
        this.mLinkType = mLinkType;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String mLinkUrl) {
        this.mLinkUrl = mLinkUrl;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getName() {
        return mName;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }


    public String getApiUrl() {
        return mApiUrl;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setApiUrl(String mApiUrl) {
        this.mApiUrl = mApiUrl;
    }

    public void setThumbnailUrl(String mThumbnailUrl) {
        this.mThumbnailUrl = mThumbnailUrl;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getTitleDisplay() { return mTitleDisplay; }

    public void setTitleDisplay(String mTitleDisplay) { this.mTitleDisplay = mTitleDisplay; }

    public String getEpisodeTitleDisplay() { return mEpisodeTitleDisplay; }

    public void setEpisodeTitleDisplay(String mEpisodeTitleDisplay) { this.mEpisodeTitleDisplay = mEpisodeTitleDisplay; }

    public String getEpisode() { return mEpisode; }

    public void setEpisode(String mEpisode) { this.mEpisode = mEpisode; }

    public int getStartTime() { return mStartTime; }

    public void setStartTime(int mStartTime) { this.mStartTime = mStartTime; }

    public int getDuration() { return mDuration; }

    public void setDuration(int mDuration) { this.mDuration = mDuration; }

    public String getPlayerApi() { return mPlayerApi; }

    public void setPlayerApi(String mPlayerApi) { this.mPlayerApi = mPlayerApi; }
}
