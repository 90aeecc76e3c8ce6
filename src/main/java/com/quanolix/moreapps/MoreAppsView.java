/*
 * Holds an app's display name and icon bitmap, set once in the constructor and read by
 * MoreAppsAdapter.
 */
package com.quanolix.moreapps;

import android.graphics.Bitmap;

public class MoreAppsView {
	private Bitmap image;
	private String appName;

	public MoreAppsView(String appName, Bitmap image) {
		super();
		this.appName = appName;
		this.image = image;
	}

	public String getAppName() {
		return appName;
	}

	public Bitmap getBitmapImg() {
		return image;
	}
}
