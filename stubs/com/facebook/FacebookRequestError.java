// Stand-in for the Facebook SDK's FacebookRequestError: a request made with a token that is no longer current.
package com.facebook;

public class FacebookRequestError {
}
