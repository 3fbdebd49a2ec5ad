// Stand-in for Google Play services' Plus: the API and scope names given to GoogleApiClient.Builder.
package com.google.android.gms.plus;

public class Plus {
	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "plus.login";
}
