/*
 * Connects the game's lifecycle to Facebook login and Graph requests. onCreate initializes the SDK
 * and registers a login callback on a CallbackManager. onActivityResult must forward results to
 * that manager, or the login callbacks never fire. Every login outcome refreshes the bottom bar
 * controller. A successful login with a current player starts loadFacebookData, which fetches the
 * friends list and the user's own profile in one asynchronous batch and stores each on the player.
 * Static helpers also turn friend objects into strings and open an app invite dialog.
 */
package com.garvonix.lifecycle.controllers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tordevia.braingames.GameActivity;
import com.tordevia.braingames.android.lifecycle.LifeCycleSimpleController;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookServicesController extends LifeCycleSimpleController {

    private CallbackManager mCallbackManager;

    /**
     * Reports whether an access token exists; each call that finds one also notifies the
     * statistics manager of a Facebook login, so repeated calls repeat that notification.
     */
    public boolean isConnected() {
        boolean result = AccessToken.getCurrentAccessToken() != null;


        if (result)
            SharedObjects.getStatisticsManager().onFacebookLogin();

        return result;
    }


    @Override
    public void onCreate(final GameActivity activity, Bundle savedInstanceState) {
        // Initialization comes first so that the CallbackManager and LoginManager calls below work
        // on an initialized SDK.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success, cancel and error all call onResume on the bottom bar
                        // controller, so it is refreshed whatever the login outcome.
                        SharedObjects.getLayoutController().getBottomBarController().onResume(activity);

                        //FB Login
                        SokobanPlayer sokobanPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());

                        // Without a current player there is nothing to attach data to, so neither
                        // the data load nor the statistics event happens.
                        if (sokobanPlayer != null) {
                            loadFacebookData(sokobanPlayer);
                            SharedObjects.getStatisticsManager().onFacebookLogin();
                        }
                    }

                    @Override
                    public void onCancel() {
                        SharedObjects.getLayoutController().getBottomBarController().onResume(activity);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        SharedObjects.getLayoutController().getBottomBarController().onResume(activity);
                    }

                });
    }

    @Override
    public boolean onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data) {
        // Every result is forwarded, whatever its request code, and the CallbackManager passes
        // login results to the callback registered in onCreate; the method then returns false.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        return false;
    }


    /**
     * Does nothing without an access token. Otherwise it builds two Graph requests, one for
     * friends with name fields and one for the current user, and runs them together. Each
     * request's own callback stores its data on the player only when that response has no error,
     * so one failing request does not block the other.
     */
    public static void loadFacebookData(final SokobanPlayer player) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null)
            return;

        // Make the facebook requests.
        GraphRequest friendRequest = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                FacebookRequestError error = response.getError();

                if (error == null) {
                    // Array should not be null, as error is, so store it.
                    setFriends(player, objects);
                }
            }
        });

        // Facebook request requires fields of the requested objects.
        Bundle friendBundle = new Bundle();
        friendBundle.putString("fields", "name,first_name,last_name");

        friendRequest.setParameters(friendBundle);

        GraphRequest meRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                FacebookRequestError error = response.getError();

                if (error == null) {
                    // Object should not be null as error is, so store it.
                    setCurrentFBUser(player, user);
                }
            }
        });

        // Both requests go out as one batch; results reach the player through the per-request
        // callbacks, not the batch callback.
        GraphRequestBatch requestBatch = new GraphRequestBatch(friendRequest, meRequest);

        requestBatch.addCallback(new GraphRequestBatch.Callback() {
            @Override
            public void onBatchCompleted(GraphRequestBatch graphRequests) {
                // All requests were already handled, nothing to do here.
            }
        });

        requestBatch.executeAsync();
    }

    /**
     * Sets the current Facebook user for the local player.
     *
     * @param player The sokoban player.
     * @param user   The Facebook user.
     */
    protected static void setCurrentFBUser(SokobanPlayer player, JSONObject user) {
        // Set the facebook user if it exists.
        if (user != null) {
            player.setFBUser(user);
        }
    }

    /**
     * @param friends The Facebook friends.
     */
    protected static void setFriends(SokobanPlayer player, JSONArray friends) {
        // Set the facebook friends if exist.
        if (friends != null) {
            player.setFBFriends(friends);
        }
    }

    /**
     * Converts each friend object to its JSON text in list order; an empty list gives an empty
     * result, and friends must not be null.
     */
    public static ArrayList<String> getFriendsAsArrayListOfStrings(final List<JSONObject> friends) {
        // Start with empty array list.
        ArrayList<String> friendsAsArrayListOfStrings = new ArrayList<String>();

        // Iterate over the friends list and add them to the array list.
        Iterator<JSONObject> friendsIterator = friends.iterator();
        while (friendsIterator.hasNext()) {
            friendsAsArrayListOfStrings.add(friendsIterator.next().toString());
        }

        return friendsAsArrayListOfStrings;
    }

    /**
     * Opens the SDK's app invite dialog over the given activity with a fixed app link.
     */
    public static void showRequestDialog(Activity activity) {

        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl("https://play.google.com/store/apps/details?id=com.garvonix.garvonix")
                .build();

        AppInviteDialog.show(activity, content);
    }
}
