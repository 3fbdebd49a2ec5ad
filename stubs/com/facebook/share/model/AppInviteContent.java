// Stand-in for the Facebook SDK's AppInviteContent: the invite that AppInviteDialog would show.
package com.facebook.share.model;

public class AppInviteContent {
	public static class Builder {
		public Builder setApplinkUrl(String url) {
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent();
		}
	}
}
