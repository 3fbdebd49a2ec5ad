// Stand-in for Google Play services' Snapshots: saved games kept in memory by name, read and written only while connected;
// each opened snapshot stays open until it is committed or discarded.
package com.google.android.gms.games.snapshot;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Snapshots {
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

	public static class OpenSnapshotResult {
		private final Status mStatus;
		private final Snapshot mSnapshot;

		OpenSnapshotResult(int statusCode, Snapshot snapshot) {
			mStatus = new Status(statusCode);
			mSnapshot = snapshot;
		}

		public Status getStatus() {
			return mStatus;
		}

		public Snapshot getSnapshot() {
			return mSnapshot;
		}

		/**
		 * Null here, as open never reports STATUS_SNAPSHOT_CONFLICT; in Play Games a conflicted
		 * open gives the conflicting snapshot and an id to pass to resolveConflict.
		 */
		public Snapshot getConflictingSnapshot() {
			return null;
		}

		public String getConflictId() {
			return null;
		}
	}

	public static class CommitSnapshotResult {
	}

	public final Map<String, Snapshot> saved = new ConcurrentHashMap<>();
	public final Set<Snapshot> open = ConcurrentHashMap.newKeySet();

	/**
	 * An empty Intent here, unlike Play Games, whose intent opens its saved-game picker.
	 */
	public Intent getSelectSnapshotIntent(GoogleApiClient client, String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
		return new Intent();
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		Snapshot snapshot = saved.get(name);
		if (snapshot == null && !createIfNotFound)
			return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null));
		snapshot = snapshot == null ? new Snapshot(new SnapshotMetadata(name, 0), new byte[0])
				: new Snapshot(snapshot.getMetadata(), snapshot.getSnapshotContents().readFully());
		open.add(snapshot);
		return new PendingResult<>(new OpenSnapshotResult(GamesStatusCodes.STATUS_OK, snapshot));
	}

	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, SnapshotMetadata metadata) {
		return open(client, metadata.getUniqueName(), false);
	}

	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		commitAndClose(client, snapshot, null);
		return open(client, snapshot.getMetadata().getUniqueName(), false);
	}

	public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
		String name = snapshot.getMetadata().getUniqueName();
		open.remove(snapshot);
		saved.put(name, new Snapshot(new SnapshotMetadata(name, System.currentTimeMillis()), snapshot.getSnapshotContents().readFully()));
		return new PendingResult<>(new CommitSnapshotResult());
	}

	public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
		open.remove(snapshot);
	}
}
