/*
 * Callback for passing an updated profile image URL to a listener.
 */
package com.veldaro.listener;

public interface EditProfileListener{
    public void onUpdateImage(String profile_image_url);
}
