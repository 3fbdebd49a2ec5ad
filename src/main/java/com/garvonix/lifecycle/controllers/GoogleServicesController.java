/*
 * Manages Google Play services sign-in for the game and keeps a flag in shared preferences saying
 * whether the player was connected. onCreate reads that flag and builds the shared GoogleApiClient
 * with connection callbacks, then reconnects without prompting if the flag is set. On connection
 * it saves the flag and notifies statistics and the bottom bar. It then loads the saved game,
 * reloads the activity and saves again. A failed connection may start the sign-in resolution, up
 * to the number of attempts set by connectToGoogle. Its result comes back through
 * onActivityResult, which retries the connection.
 */
package com.garvonix.lifecycle.controllers;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.tordevia.braingames.GameActivity;
import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.android.lifecycle.LifeCycleSimpleController;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.garvonix.savegame.SaveGameManager;
import com.garvonix.garvonix.SharedObjects;

public class GoogleServicesController extends LifeCycleSimpleController{

    /**
     * Request code attached to the sign-in resolution intent so onActivityResult can recognize its
     * result.
     */
    protected int RC_SIGN_IN = 9012323;
    /**
     * True while a resolution intent is showing; it stops onConnectionFailed from starting a
     * second one and is cleared when the result arrives or when starting fails.
     */
    protected boolean mIntentInProgress;

    private String GOOGLE_IS_CONNECTED = "GOOGLE_IS_CONNECTED";
    /**
     * Connection state as this controller tracks it: set true as soon as a connection is
     * requested, before it succeeds, and reset by suspension or by a failure that is not resolved.
     */
    private boolean mGoogleConnected = false;
    /**
     * Resolution attempts still allowed, set to 2 by connectToGoogle(true) and to 0 by
     * connectToGoogle(false), so a silent reconnect never shows a sign-in screen.
     */
    private int mGoogleShouldRegisterCounter = 0;
    /**
     * Cleared when a saved game load completes or when a failure is not resolved; set from outside
     * through setGoogleFirstConnect.
     */
    protected boolean mGoogleFirstConnect = false;

    @Override
    public void onCreate(GameActivity activity, Bundle savedInstanceState) {
        connectToGoogleIfNeeded();
    }

    @Override
    public boolean onActivityResult(GameActivity activity, int requestCode, int resultCode, final Intent data) {
        SaveGameManager saveGameManager = SharedObjects.getSaveGameManager();
        // The save game manager sees each result first, and if it consumes the result, sign-in
        // handling is skipped.
        if( saveGameManager != null && saveGameManager.onActivityResult(requestCode, resultCode, data))
            return true;

        if (requestCode == RC_SIGN_IN){
            // Any sign-in result, success or cancel alike, clears the in-progress flag and retries
            // unless a connection is already under way; a retry that fails again returns to
            // onConnectionFailed, where the remaining attempt count decides whether to show the
            // resolution again.
            mIntentInProgress = false;
            GoogleApiClient googleApiClient = SharedObjects.getGoogleApiClient();
            if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
                return true;
            }
        }

        return false;
    }

    private void connectToGoogleIfNeeded() {
        //Connect to google
        mGoogleConnected = SharedObjects.getSharedPreference().getBoolean(GOOGLE_IS_CONNECTED, false);

        SharedObjects.initGoogleApiClient(new GoogleApiClient.ConnectionCallbacks() {
                                              @Override
                                              public void onConnectionSuspended(int i) {
                                                  mGoogleConnected = false;
                                              }

                                              @Override
                                              public void onConnected(Bundle bundle) {
                                                  // Work runs only when a game activity is available;
                                                  // otherwise the connection updates neither the
                                                  // preference nor the save game.
                                                  final GameActivity activity = GameContextProvider.GameActivity;
                                                  if (activity != null){
                                                      SharedObjects.getSharedPreference().edit()
                                                              .putBoolean(GOOGLE_IS_CONNECTED, true).apply();
                                                      mGoogleConnected = true;
                                                      SharedObjects.getStatisticsManager().onGoogleConnected();
                                                      SharedObjects.getLayoutController().getBottomBarController().onGoogleServicesConnectionChanged(GoogleServicesController.this);
                                                      // The local state is written back only after the
                                                      // remote load has finished and the activity has
                                                      // reloaded to show it.
                                                      SharedObjects.getSaveGameManager().loadGame(activity, new SaveGameManager.LoadGameCallback() {
                                                          @Override
                                                          public void onLoadGameCompleted(SaveGameManager.LoadGameCallback.Result resultCode) {
                                                              mGoogleFirstConnect = false;
                                                              GameActivity gameActivity = GameContextProvider.GameActivity;
                                                              if( gameActivity != null)
                                                                  gameActivity.reload();
                                                              SharedObjects.getSaveGameManager().saveGame(SharedObjects.getSharedPreference(), SharedObjects.getLayoutController().getFrame(), new SaveGameManager.SaveGameCallback() {
                                                                  @Override
                                                                  public void onSaveGameCompleted(final SaveGameManager.SaveGameCallback.Result resultCode) {
                                                                  }
                                                              });
                                                          }
                                                      });
                                                  }
                                              }
                                          }, new GoogleApiClient.OnConnectionFailedListener() {

                                              @Override
                                              public void onConnectionFailed(ConnectionResult connectionResult) {
                                                  final Activity activity = GameContextProvider.GameActivity;
                                                      if (activity != null) {
                                                          // A resolution starts only when attempts remain, no
                                                          // other resolution is showing, and the failure
                                                          // offers one; for example, after
                                                          // connectToGoogle(true) up to two resolutions can be
                                                          // started, and each one lowers the counter.
                                                          if (mGoogleShouldRegisterCounter > 0 && !mIntentInProgress &&  connectionResult.hasResolution()) {
                                                              mGoogleShouldRegisterCounter--;

                                                              try {
                                                                  mIntentInProgress = true;
                                                                  connectionResult.startResolutionForResult(activity, RC_SIGN_IN);
                                                              } catch (IntentSender.SendIntentException e) {
                                                                  // If the intent cannot be sent, the flag is cleared
                                                                  // and a new connection is tried at once, which may
                                                                  // return here with one fewer attempt left.
                                                                  mIntentInProgress = false;
                                                                  SharedObjects.getGoogleApiClient().connect();
                                                              }
                                                          } else {
                                                              //If should not attempt resolution update preference and screen display.
                                                              SharedObjects.getSharedPreference().edit()
                                                                      .putBoolean(GOOGLE_IS_CONNECTED, false).apply();
                                                              mGoogleConnected = false;
                                                              mGoogleFirstConnect = false;
                                                          }
                                                      }
                                              }
                                          }

        );

        // Reconnects without prompting when the saved flag says the player was signed in.
        if (mGoogleConnected)
            connectToGoogle(false);
    }

    public void connectToGoogle(boolean register){
        if (register)
            mGoogleShouldRegisterCounter = 2;
        else
            mGoogleShouldRegisterCounter = 0;

        // Marked connected before the connection result arrives, so isConnected reports true
        // during the attempt.
        mGoogleConnected = true;

        SharedObjects.getGoogleApiClient().connect();

        // Creates the save game manager from the same client just after requesting the connection;
        // onConnected then uses it to load the game.
        SharedObjects.initSaveGameManager(SharedObjects.getGoogleApiClient());
    }

    public void setGoogleFirstConnect(boolean firstConnect){
        mGoogleFirstConnect = firstConnect;
    }

    public boolean isConnected(){
        return mGoogleConnected;
    }
}
