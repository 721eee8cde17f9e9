/*
 * Immutable holder for a display time, an ad tag URL and an ad name.
 */
package com.veldaro.object;

public class DFPAdItem {
    /**
     * Boxed, so it can be null; callers that unbox it need a non-null value.
     */
    private Integer mDisplayTime;
    private String mAdTagURL;
    private String mAdName;

    public DFPAdItem(Integer displayTime, String adTagURL, String adName) {
        this.mDisplayTime = displayTime;
        this.mAdTagURL = adTagURL;
        this.mAdName = adName;
    }

    public Integer getDisplayTime() {
        return mDisplayTime;
    }

    public String getAdTagURL() {
        return mAdTagURL;
    }

    public String getAdName() {
        return mAdName;
    }

}
