/*
 * Read-only holder for a message's title, description and button text, all set once in the
 * constructor.
 */
package com.veldaro.object;

public class APIMessage {
    private String messageTitle;
    private String messageDescription;
    private String messageButtonTitle;

    public APIMessage (String messageTitle, String messageDescription, String messageButtonTitle) {
        this.messageButtonTitle = messageButtonTitle;
        this.messageDescription = messageDescription;
        this.messageTitle = messageTitle;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public String getMessageButtonTitle() {
        return messageButtonTitle;
    }
}
