// Stand-in for Google Play services' SnapshotMetadata: a saved game's unique name and last commit time.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
	private final String mUniqueName;
	private final long mLastModifiedTimestamp;

	SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
		mUniqueName = uniqueName;
		mLastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getUniqueName() {
		return mUniqueName;
	}

	public long getLastModifiedTimestamp() {
		return mLastModifiedTimestamp;
	}
}
