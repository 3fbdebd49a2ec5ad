// Stand-in for Google Play services' SnapshotMetadataChange: cover image and description, which nothing here shows.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
	public static class Builder {
		public Builder setCoverImage(Bitmap coverImage) {
			return this;
		}

		public Builder setDescription(String description) {
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange();
		}
	}
}
