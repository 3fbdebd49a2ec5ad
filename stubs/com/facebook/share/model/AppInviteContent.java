// Stand-in for the Facebook SDK's AppInviteContent: the invite's app link, which AppInviteDialog shows.
package com.facebook.share.model;

public class AppInviteContent {
	private final String mApplinkUrl;

	private AppInviteContent(String applinkUrl) {
		mApplinkUrl = applinkUrl;
	}

	public String getApplinkUrl() {
		return mApplinkUrl;
	}

	public static class Builder {
		private String mUrl;

		public Builder setApplinkUrl(String url) {
			mUrl = url;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(mUrl);
		}
	}
}
