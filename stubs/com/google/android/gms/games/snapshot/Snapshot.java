// Stand-in for Google Play services' Snapshot: a saved game's metadata and contents.
package com.google.android.gms.games.snapshot;

public class Snapshot {
	private final SnapshotMetadata mMetadata;
	private final SnapshotContents mContents;

	Snapshot(SnapshotMetadata metadata, byte[] bytes) {
		mMetadata = metadata;
		mContents = new SnapshotContents(bytes);
	}

	public SnapshotMetadata getMetadata() {
		return mMetadata;
	}

	public SnapshotContents getSnapshotContents() {
		return mContents;
	}
}
