// Stand-in for Google Play services' Drive: the API and scope names given to GoogleApiClient.Builder.
package com.google.android.gms.drive;

public class Drive {
	public static final String API = "Drive.API";
	public static final String SCOPE_APPFOLDER = "drive.appfolder";
}
