/*
 * Holds the title, description, button text and numeric code of an error to show for a failed
 * call; only the code can be changed after construction.
 */
package com.veldaro.object;

public class APIError {
    private String errorTitle;
    private String errorDescription;
    private String errorButtonTitle;
    private int errorCode;

    public APIError() {

    }

    public APIError(String errorTitle, String errorDescription, String errorButtonTitle, int errorCode) {
        this.errorButtonTitle = errorButtonTitle;
        this.errorDescription = errorDescription;
        this.errorTitle = errorTitle;
        this.errorCode = errorCode;
    }

    /**
     * Leaves errorCode at 0.
     */
    public APIError(String errorTitle, String errorDescription, String errorButtonTitle) {
        this(errorTitle, errorDescription, errorButtonTitle, 0);
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorButtonTitle() {
        return errorButtonTitle;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
