/*
 * Holds one pack's free-download record: its in-app id, the download and expiry dates, and its
 * available days. isPackExpired checks the expiry date against the clock.
 */
package com.veldaro.object;

import java.util.Date;

public class FreeDownloadItem {
	private String mPackInAppId;
	private Date mDownloadedDate;
	private Date mExpireDate;
	private int mAvailableDays;
	
	public String getPackInAppId() {
		return mPackInAppId;
	}
	public void setPackInAppId(String packInAppId) {
		mPackInAppId = packInAppId;
	}
	public Date getDownloadedDate() {
		return mDownloadedDate;
	}
	public void setDownloadedDate(Date downloadedDate) {
		mDownloadedDate = downloadedDate;
	}
	public Date getExpireDate() {
		return mExpireDate;
	}
	public void setExpireDate(Date expireDate) {
		mExpireDate = expireDate;
	}
	public int getAvailableDays() {
		return mAvailableDays;
	}
	public void setAvailableDays(int availableDays) {
		mAvailableDays = availableDays;
	}
	/**
	 * Returns true only when the current time is strictly after mExpireDate. At the exact expiry
	 * millisecond the pack still counts as unexpired.
	 */
	public boolean isPackExpired()	{
		//check if now > expireDate , then return true
        if (new Date().compareTo(mExpireDate) > 0) {
            return true;
        } else {
            return false;
        }
	}
	
}
