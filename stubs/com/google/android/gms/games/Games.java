// Stand-in for Google Play services' Games: the API and scope names, and the in-memory saved games.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshots;

public class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "games";
	public static final Snapshots Snapshots = new Snapshots();
}
