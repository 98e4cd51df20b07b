/*
 * Makes Glide cache an image under a chosen key rather than its URL, so two URLs given the same
 * cacheKey share one cached entry, and a null key falls back to the full URL string.
 */
package com.mobile.eris.custom;

import com.bumptech.glide.load.model.GlideUrl;

public final class CacheKeyGlideUrl extends GlideUrl {
	public final String cacheKey;

	public CacheKeyGlideUrl(String url, String cacheKey) {
		super(url);
		this.cacheKey = cacheKey;
	}

	@Override
	public final String getCacheKey() {
		return this.cacheKey != null ? this.cacheKey : toStringUrl();
	}
}
