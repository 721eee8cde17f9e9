package com.veldaro.object;

import com.veldaro.manager.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user as the server last reported it: profile text, the packs the user owns by
 * purchase, redeem, free download or limited-time download, and the subscription detail. It is
 * kept in Setting as JSON, so every caller works on its own copy; the two methods that record
 * subscription downloads save the profile themselves.
 */
public class UserProfile {
    private String mDisplayName;
    private String mBiography;
    private String mEmail;
    private String mFacebookName;
    private boolean mIsFacebookLinked;
    private String mProfileImageURL;
    private String mProfileImagePath;
    private List<String> mRedeemPackInAppIdList;
    private List<String> mDownloadedPackInAppIdList;
    private List<String> mPurchasedPackList;
    private List<FreeDownloadItem> mFreePackDownloadList = new ArrayList<>(0);
    /**
     * Packs downloaded through the subscription rather than owned.
     */
    private List<String> mSubscriptionDownloadedPackInAppIdList = new ArrayList<>(0);
    private SubscriptionDetail mSubscriptionDetail;

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getBiography() {
        return mBiography;
    }

    public void setBiography(String biography) {
        mBiography = biography;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getFacebookName() {
        return mFacebookName;
    }

    public void setFacebookName(String facebookName) {
        mFacebookName = facebookName;
    }

    public boolean getIsFacebookLinked() {
        return mIsFacebookLinked;
    }

    public void setIsFacebookLinked(boolean isFacebookLinked) {
        mIsFacebookLinked = isFacebookLinked;
    }

    public String getProfileImageURL() {
        return mProfileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        mProfileImageURL = profileImageURL;
    }

    public String getProfileImagePath() {
        return mProfileImagePath;
    }

    public void setProfileImagePath(String profileImagePath) {
        mProfileImagePath = profileImagePath;
    }

    public List<String> getRedeemPackInAppIdList() {
        return mRedeemPackInAppIdList;
    }

    public void setRedeemPackInAppIdList(List<String> redeemPackInAppIdList) {
        mRedeemPackInAppIdList = redeemPackInAppIdList;
    }

    public List<String> getDownloadedPackInAppIdList() {
        return mDownloadedPackInAppIdList;
    }

    public void setDownloadedPackInAppIdList(List<String> downloadedPackInAppIdList) {
        mDownloadedPackInAppIdList = downloadedPackInAppIdList;
    }

    public List<String> getPurchasedPackList() {
        return mPurchasedPackList;
    }

    public void setPurchasedPackList(List<String> purchasedPackList) {
        mPurchasedPackList = purchasedPackList;
    }

    /**
     * Limited-time and limited-date packs with their download and expiry dates.
     */
    public List<FreeDownloadItem> getFreePackDownloadList() {
        return mFreePackDownloadList;
    }

    public void setFreePackDownloadList(List<FreeDownloadItem> freePackDownloadList) {
        mFreePackDownloadList = freePackDownloadList;
    }

    /**
     * The limited-time entry of a pack, the same object the list holds, or null.
     */
    public FreeDownloadItem getLimitedTimePack(String packInAppId) {
        if (mFreePackDownloadList != null) {
            for (FreeDownloadItem item : mFreePackDownloadList) {
                if (item.getPackInAppId().equals(packInAppId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean packIsLimitTimeAndExpired(KeyboardPack pack) {
        FreeDownloadItem item = getLimitedTimePack(pack.getPackInappId());
        return item != null && item.isPackExpired();
    }

    public SubscriptionDetail getSubscriptionDetail() {
        return mSubscriptionDetail;
    }

    public void setSubscriptionDetail(SubscriptionDetail subscriptionDetail) {
        mSubscriptionDetail = subscriptionDetail;
    }

    /**
     * Follows the subscription detail from the server, whose active check also tests its expiry
     * date.
     */
    public boolean isUserSubscriptionActive() {
        return mSubscriptionDetail != null && mSubscriptionDetail.isSubscriptionActive();
    }

    public List<String> getSubscriptionDownloadedPackInAppIdList() {
        return mSubscriptionDownloadedPackInAppIdList;
    }

    public void setSubscriptionDownloadedPackInAppIdList(List<String> subscriptionDownloadedPackInAppIdList) {
        mSubscriptionDownloadedPackInAppIdList = subscriptionDownloadedPackInAppIdList;
    }

    /**
     * Records a pack downloaded through the subscription, once, and saves the profile.
     */
    public void addSubscriptionDownloadPack(String packInAppId) {
        if (!mSubscriptionDownloadedPackInAppIdList.contains(packInAppId)) {
            mSubscriptionDownloadedPackInAppIdList.add(packInAppId);
            Setting.setUserProfile(this);
        }
    }

    /**
     * Forgets a pack downloaded through the subscription and saves the profile.
     */
    public void removeSubscriptionDownloadedPack(String packInAppId) {
        if (mSubscriptionDownloadedPackInAppIdList.remove(packInAppId)) {
            Setting.setUserProfile(this);
        }
    }
}
