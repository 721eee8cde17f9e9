package com.veldaro.services;

import com.bumptech.glide.request.RequestOptions;

/**
 * The generated-API options type. GlideRequests stores its default options as this type. The app
 * has no GlideExtension, so it holds exactly what {@link RequestOptions} does.
 *
 * @see RequestOptions
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
