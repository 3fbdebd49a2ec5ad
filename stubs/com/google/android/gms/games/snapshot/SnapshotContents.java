// Stand-in for Google Play services' SnapshotContents: the bytes of an open saved game.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
	private byte[] mBytes;

	SnapshotContents(byte[] bytes) {
		mBytes = bytes;
	}

	public void writeBytes(byte[] bytes) {
		mBytes = bytes;
	}

	public byte[] readFully() {
		return mBytes;
	}
}
