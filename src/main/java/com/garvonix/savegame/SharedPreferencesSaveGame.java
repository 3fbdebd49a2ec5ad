/*
 * Mirrors the game's SharedPreferences into one Play Games snapshot. Saving bumps a version
 * counter stored in the preferences, serializes every preference entry into the snapshot and
 * commits it; loading opens the same snapshot, or one picked in the saved-games screen, and copies
 * its entries back only when its stored version is newer than the local one. A loaded flag, kept
 * both in a field and in the preferences, stops later loads from reading again. Blocking snapshot
 * calls run in AsyncTasks on the serial executor, while the UI thread slides indicator views in
 * and out around them.
 */
package com.garvonix.savegame;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.braingames.GameActivity;
import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesSaveGame implements SaveGameManager {

    /**
     * Preference key of the counter that saveGame increments; because the whole preference map is
     * serialized, the same key also carries the snapshot's version.
     */
    private static final String SAVE_GAME_VERSION = "SAVE_GAME_VERSION";
    /**
     * Preference key of the persisted loaded flag; the constructor restores mAlreadyLoadedSave
     * from it, so the flag outlives the process.
     */
    private static final String SAVE_GAME_LOADED = "SAVE_GAME_LOADED";

    /**
     * Unique snapshot name opened whenever no usable metadata is given; the open call creates it
     * if it does not exist yet.
     */
    private static final String sCurrentSaveName = "snapshot";
    /**
     * Request code passed to startActivityForResult for the saved-games screen and matched in
     * onActivityResult.
     */
    private static final int RC_SAVED_GAMES = 19009;
    private static final int RC_LOAD_SNAPSHOT = 190010;
    /**
     * True once a snapshot has been read or compared; while true, loadGame starts nothing and
     * readSavedGame skips the snapshot contents.
     */
    private boolean mAlreadyLoadedSave = false;

    private GoogleApiClient mGoogleApiClient;
    private SharedPreferences mSP;


    /**
     * The client is used for every snapshot call, and the preferences are where loaded snapshot
     * data is written.
     */
    public SharedPreferencesSaveGame(GoogleApiClient googleApiClient, SharedPreferences sp) {
        mGoogleApiClient = googleApiClient;
        mSP = sp;
        mAlreadyLoadedSave = mSP.getBoolean(SAVE_GAME_LOADED, false);
    }


    @Override
    public void showSavedGamesUI(Activity activity) {
        // When the client is not connected nothing is shown and no result will arrive.
        if (mGoogleApiClient.isConnected()) {
            int maxNumberOfSavedGamesToShow = 3;

            try {
                // The two true arguments allow adding and deleting saves in the picker, which
                // lists at most three; the choice returns through onActivityResult with
                // RC_SAVED_GAMES.
                Intent savedGamesIntent = Games.Snapshots.getSelectSnapshotIntent(mGoogleApiClient,
                        "See My Saves", true, true, maxNumberOfSavedGamesToShow);
                activity.startActivityForResult(savedGamesIntent, RC_SAVED_GAMES);
            } catch (IllegalStateException e) {
                Log.e("TEST", "Unable to show saved games: " + e.getMessage());
            }
        }
    }

    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        boolean bHandled = false;
        // Any result carrying this request code counts as handled, even when the intent is null or
        // has neither extra.
        if (requestCode == RC_SAVED_GAMES) {
            bHandled = true;
            if (intent != null) {
                if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
                    SnapshotMetadata snapshotMetadata = (SnapshotMetadata) intent.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
                    // The picked save is read even after an earlier load.
                    mAlreadyLoadedSave = false;
                    loadSnapshotAsync(snapshotMetadata, null, null);
                } else if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
                    // A request for a new save opens the fixed-name snapshot; unlike the branch
                    // above the loaded flag is left as is, so its contents are only read if
                    // nothing was loaded yet.
                    loadSnapshotAsync(null, null, null);
                }
            }
        }
        return bHandled;
    }

    /**
     * Neither path from onActivityResult passes an activity or callback, so those loads show no
     * indicator but still reload the current game activity when done.
     */
    private void loadSnapshotAsync(final SnapshotMetadata snapshotMetadata, final Activity activity, final LoadGameCallback callback) {
        new AsyncTask<Void, Void, LoadGameCallback.Result>() {
            public Activity mActivity;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work, so the indicator is up before
                // the blocking open starts; the activity must be a GameActivity for this cast.
                mActivity = activity;
                if (mActivity != null) {
                    showLoadGameUI((GameActivity) mActivity);
                }
            }

            @Override
            protected LoadGameCallback.Result doInBackground(Void... params) {
                // loadSnapshot does the actual restore as a side effect, writing newer snapshot
                // data into the preferences.
                Snapshot snapshot = loadSnapshot(snapshotMetadata);
                // Only read, so the opened snapshot is closed without a commit.
                if (snapshot != null) {
                    Games.Snapshots.discardAndClose(mGoogleApiClient, snapshot);
                }
                // The result is SUCCESS whether or not a snapshot was opened or read.
                return LoadGameCallback.Result.SUCCESS;
            }

            @Override
            protected void onPostExecute(LoadGameCallback.Result result) {
                if (callback != null) {
                    callback.onLoadGameCompleted(result);
                }
                // The game activity is taken from the shared provider rather than the one passed
                // in, so whichever activity is registered there reloads from the possibly updated
                // preferences.
                GameActivity gameActivity = GameContextProvider.GameActivity;

                if (gameActivity != null) {
                    gameActivity.reload();
                }
                // Starts the slide-out only if an indicator exists; otherwise it does nothing.
                hideLoadGameUI();
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void saveGame(Object gameData, SaveGameCallback callback) {
        saveGame(gameData, null, callback);
    }

    public void loadGame(final GameActivity activity, LoadGameCallback callback) {
        // Once a save has been loaded this returns without starting a task, so the callback is not
        // called.
        if (mAlreadyLoadedSave == false) {
            loadSnapshotAsync(null, activity, callback);
        }
    }


    public void saveGame(final Object gameData, final ViewGroup container, final SaveGameCallback callback) {
        // The indicator is shown on the calling thread before the task is queued, so this overload
        // must be called from the UI thread when a container is given.
        if (container != null) {
            showSaveGameUI(container);
        }

        new AsyncTask<Void, Void, SaveGameCallback.Result>() {
            @Override
            protected SaveGameCallback.Result doInBackground(Void... params) {
                // Runs the blocking save off the UI thread; the serial executor keeps it from
                // overlapping a load queued the same way.
                SaveGameCallback.Result result = saveGame(gameData);
                return result;
            }

            @Override
            protected void onPostExecute(SaveGameCallback.Result result) {
                if (callback != null) {
                    callback.onSaveGameCompleted(result);
                }

                // hideSaveGameUI acts only on SUCCESS, the only value saveGame(Object) returns.
                if (container != null) {
                    hideSaveGameUI(container, result);
                }
            }

        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    public SaveGameCallback.Result saveGame(Object gameData) {
        // gameData must be a SharedPreferences; any other object fails this cast.
        SharedPreferences sp = (SharedPreferences) gameData;

        // increment the version before saving a new save game
        long currentVersion = sp.getLong(SAVE_GAME_VERSION, 0);
        // apply updates the in-memory value at once, so the map serialized below already holds the
        // new version; a stored 4 becomes 5 and the description ends in s-5.
        sp.edit().putLong(SAVE_GAME_VERSION, 1 + currentVersion).apply();

        // Opens or creates the fixed-name snapshot; if no save was loaded yet this also compares
        // it with mSP, which by now may hold the incremented local version.
        Snapshot snapshot = loadSnapshot(null);

        byte[] data = serializeSavedGame((SharedPreferences) gameData);
        // The cover image comes from a bundled drawable, which this cast requires to be a bitmap
        // drawable.
        Drawable d = SharedObjects.getContext().getResources().getDrawable(R.drawable.bulk_profile_image);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
        Bitmap coverImage = bitmapDrawable.getBitmap();
        final String desc = "Sokoban Heroes (s-" + (1 + currentVersion) + ")";

        // Any exception from writing is caught here; SUCCESS is returned on every path.
        try {
            writeSnapshot(snapshot, data, coverImage, desc);
        } catch (Exception e) {
        }
        return SaveGameCallback.Result.SUCCESS;
    }

    /**
     * With a null snapshot nothing is written and null is returned; otherwise the bytes replace
     * the contents and commitAndClose both saves the metadata and closes the snapshot, returning a
     * pending result that saveGame does not wait on.
     */
    private PendingResult<Snapshots.CommitSnapshotResult> writeSnapshot(Snapshot snapshot,
                                                                        byte[] data, Bitmap coverImage, String desc) {
        PendingResult<Snapshots.CommitSnapshotResult> pendingResult = null;

        if (snapshot != null) {
            SnapshotContents contents = snapshot.getSnapshotContents();
            contents.writeBytes(data);

            // Create the change operation
            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                    .setCoverImage(coverImage)
                    .setDescription(desc)
                    .build();

            pendingResult = Games.Snapshots.commitAndClose(mGoogleApiClient, snapshot, metadataChange);
        }

        return pendingResult;
    }

    /**
     * Resolves a snapshot conflict by keeping whichever side was modified later, then processes
     * the resolve result the same way. retryCount is increased on entry, so the first call sees 1
     * and recursion stops once it reaches MAX_SNAPSHOT_RESOLVE_RETRIES: with 10, the tenth nested
     * call resolves once more but returns null if that result is still a conflict.
     */
    private Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
        Snapshot resolvedSnapshot = null;

        // update the retry count
        retryCount++;

        int status = result.getStatus().getStatusCode();

        if (status == GamesStatusCodes.STATUS_OK) {
            resolvedSnapshot = result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            // Contents-unavailable still yields the snapshot object here, unlike in loadSnapshot
            // where that status leaves the result null.
            resolvedSnapshot = result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            Snapshot openedSnapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            Snapshot snapshot = openedSnapshot;

            // Example: timestamps 100 for the opened and 200 for the conflicting snapshot pick the
            // conflicting one; equal timestamps keep the opened one.
            if (openedSnapshot.getMetadata().getLastModifiedTimestamp() <
                    conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                snapshot = conflictSnapshot;
            }

            // await blocks until the service answers, so this runs off the UI thread, as it does
            // from the background tasks.
            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
                    mGoogleApiClient, result.getConflictId(), snapshot).await();

            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                // Recursively attempt again
                resolvedSnapshot = processSnapshotOpenResult(resolveResult, retryCount);
            }
        }

        return resolvedSnapshot;
    }

    /**
     * Upper bound on nested conflict resolutions in processSnapshotOpenResult.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;

    /**
     * Opens the snapshot named by the metadata, or the fixed-name one, creating it if needed, and
     * returns it still open; callers either commit or discard it. If no save was loaded yet, its
     * contents are also merged into mSP on the way.
     */
    private Snapshot loadSnapshot(SnapshotMetadata snapshotMetadata) {
        Snapshots.OpenSnapshotResult openSnapshot = null;
        int status = 0;
        Snapshot snapshot = null;

        try {
            // Metadata without a unique name falls back to the fixed-name snapshot.
            if (snapshotMetadata != null && snapshotMetadata.getUniqueName() != null) {
                openSnapshot = Games.Snapshots.open(mGoogleApiClient, snapshotMetadata).await();
            } else {
                openSnapshot = Games.Snapshots.open(mGoogleApiClient, sCurrentSaveName, true).await();
            }
        } catch (IllegalStateException ex) {
            // An IllegalStateException while opening or waiting returns null without logging or
            // reading anything.
            return snapshot;
        }

        status = openSnapshot.getStatus().getStatusCode();

        if (status == GamesStatusCodes.STATUS_OK) {
            snapshot = openSnapshot.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            // Conflicts go through timestamp-based resolution; any status other than OK or
            // conflict leaves snapshot null.
            snapshot = processSnapshotOpenResult(openSnapshot, 0);
        } else {
            Log.e("TEST", "Error while loading: " + status);
        }

        // readSavedGame checks the flag too; an IOException from reading or deserializing is only
        // logged, and the still-open snapshot is returned.
        if (snapshot != null && mAlreadyLoadedSave == false) {
            try {
                readSavedGame(snapshot, this.mSP);
            } catch (IOException e) {
                Log.e("TEST", "Error while reading snapshot contents: " + e.getMessage());
            }
        }

        // These checks only add log detail; the return value was already decided above.
        if (status == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND) {
            Log.i("TEST", "Error: Snapshot not found");
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            Log.i("TEST", "Error: Snapshot contents unavailable");
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_FOLDER_UNAVAILABLE) {
            Log.i("TEST", "Error: Snapshot folder unavailable");
        }
        return snapshot;
    }


    /**
     * Reads the snapshot bytes, deserializes the preference map and replaces local preferences
     * only if the snapshot's version is strictly higher. Example: local version 3 and snapshot 5
     * copy every entry, which also sets the local version to 5; local 5 and snapshot 5 keep local
     * data. Either way the loaded flag is committed and the field set.
     */
    private void readSavedGame(Snapshot snapshot, SharedPreferences sp) throws IOException {
        if (mAlreadyLoadedSave == false) {
            byte[] savedGame = snapshot.getSnapshotContents().readFully();
            Map<String, Object> dataMap = null;
            // A ClassNotFoundException leaves dataMap null, so snapshotVersion stays 0 and nothing
            // is copied unless the local version is below 0.
            try {
                dataMap = getDataMap(savedGame);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            long currVerision = sp.getLong(SAVE_GAME_VERSION, 0);
            long snapshotVersion = 0;

            if (dataMap != null) {
                if (dataMap.containsKey(SAVE_GAME_VERSION)) {
                    // The stored value is unboxed as a long, matching the putLong used when
                    // saving.
                    snapshotVersion = (long) dataMap.get(SAVE_GAME_VERSION);
                }
            }

            if (snapshotVersion > currVerision) {
                SharedPreferences.Editor editor = sp.edit();
                // The flag is put after the copied entries, so a loaded flag carried inside the
                // snapshot cannot leave it false.
                updateSharedPreferences(dataMap, editor);
                editor.putBoolean(SAVE_GAME_LOADED, true);
                // commit writes synchronously, finishing before initStaticClass runs on the same
                // thread.
                editor.commit();
                SharedObjects.initStaticClass(SharedObjects.getContext());
            } else {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(SAVE_GAME_LOADED, true);
                editor.commit();

                mAlreadyLoadedSave = true;
            }
            mAlreadyLoadedSave = true;
        }
    }


    /**
     * Copies each entry into the editor with the put method for its boxed type; nothing is
     * committed here. Any other type, such as a string set, throws a RuntimeException, and
     * readSavedGame then never reaches its commit.
     */
    public static void updateSharedPreferences(Map<String, Object> dataMap, SharedPreferences.Editor editor) {
        for (Map.Entry<String, ?> entry : dataMap.entrySet()) {
            String key = entry.getKey();
            Object val = entry.getValue();

            if (val instanceof Integer) {
                editor.putInt(key, (Integer) val);
            } else if (val instanceof Boolean) {
                editor.putBoolean(key, (Boolean) val);
            } else if (val instanceof Float) {
                editor.putFloat(key, (Float) val);
            } else if (val instanceof String) {
                editor.putString(key, (String) val);
            } else if (val instanceof Long) {
                editor.putLong(key, (Long) val);
            } else {
                throw new RuntimeException("Unknown key: " + key + " value: " + val);
            }
        }
    }


    /**
     * Returns the deserialized map, or an empty map when the stream holds some other object, so
     * never null. Stream errors and unknown classes propagate as exceptions after both streams are
     * closed.
     */
    @NonNull
    public static Map<String, Object> getDataMap(byte[] savedGame) throws IOException, ClassNotFoundException {
        Map<String, Object> dataMap;
        dataMap = new HashMap<>();

        ByteArrayInputStream bis = new ByteArrayInputStream(savedGame);

        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);
            Object o = in.readObject();
            if (o instanceof Map) {
                // The cast is unchecked; key and value types are not verified here.
                dataMap = (Map<String, Object>) o;
            }
        } finally {
            try {
                bis.close();
            } catch (IOException ex) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
        return dataMap;
    }

    /**
     * Serializes the full preference map with Java serialization so that getDataMap can read it
     * back. Returns null if serialization throws an IOException.
     */
    public static byte[] serializeSavedGame(SharedPreferences sp) {
        Map<String, ?> allEntries = sp.getAll();
        byte[] bytes = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(allEntries);
            // The bytes are copied out before the streams are closed.
            bytes = bos.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // ignore close exception
            }
            try {
                bos.close();
            } catch (IOException ex) {
                // ignore close exception
            }
        }

        return bytes;
    }

    /**
     * Animation and view of the save indicator, shared between showSaveGameUI and hideSaveGameUI
     * for one save.
     */
    private AnimatorSet saveGameAnimation = null;
    private ViewGroup saveGameUI = null;

    /**
     * Reuses an indicator already in the container when one is found by id, otherwise inflates and
     * adds one, then shows the spinner with a saving label and fades it in while sliding it from
     * 200 pixels left to its place over one second.
     */
    private void showSaveGameUI(ViewGroup container) {
        // Translation and alpha property strings
        String translationXProperty = "translationX";
        String alphaProperty = "alpha";

        saveGameUI = (ViewGroup) container.findViewById(R.id.savegame);
        if (saveGameUI == null) {
            saveGameUI = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.save_game_indicator, container, false);
            container.addView(saveGameUI);
        }

        View saveGameUILoad = saveGameUI.findViewById(R.id.savegame_load);
        ImageView saveGameUIIcon = (ImageView) saveGameUI.findViewById(R.id.savegame_icon);
        TextView saveGameUIText = (TextView) saveGameUI.findViewById(R.id.savegame_text);

        saveGameUILoad.setVisibility(View.VISIBLE);
        saveGameUIIcon.setVisibility(View.GONE);
        saveGameUIText.setText("Saving...");

        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(saveGameUI, alphaProperty, 0, 1);
        ObjectAnimator translationIn = ObjectAnimator.ofFloat(saveGameUI, translationXProperty, -200, 0);

        saveGameAnimation = new AnimatorSet();
        saveGameAnimation.play(alphaIn).with(translationIn);
        saveGameAnimation.setDuration(1000L);
        saveGameAnimation.setInterpolator(new DecelerateInterpolator());
        saveGameAnimation.start();

        saveGameUI.setVisibility(View.VISIBLE);
    }

    /**
     * On SUCCESS swaps the spinner for the ok icon, then after a 1.5 second pause fades the
     * indicator out while sliding it 200 pixels right over half a second. The view stays in the
     * container; only the reference is cleared, so the next save looks it up again.
     */
    protected void hideSaveGameUI(final ViewGroup container, SaveGameCallback.Result resultCode) {
        // Translation and alpha property strings
        String translationXProperty = "translationX";
        String alphaProperty = "alpha";


        if (saveGameUI != null) {
            View saveGameUILoad = saveGameUI.findViewById(R.id.savegame_load);
            ImageView saveGameUIIcon = (ImageView) saveGameUI.findViewById(R.id.savegame_icon);
            TextView saveGameUIText = (TextView) saveGameUI.findViewById(R.id.savegame_text);


            switch (resultCode) {
                case SUCCESS:
                    saveGameUILoad.setVisibility(View.GONE);
                    saveGameUIIcon.setImageResource(R.drawable.ok);
                    saveGameUIIcon.setVisibility(View.VISIBLE);
                    saveGameUIText.setText("Saved!");

                    ObjectAnimator alphaOut = ObjectAnimator.ofFloat(saveGameUI, alphaProperty, 0);
                    ObjectAnimator translationOut = ObjectAnimator.ofFloat(saveGameUI, translationXProperty, 200);

                    saveGameAnimation = new AnimatorSet();
                    saveGameAnimation.play(alphaOut).with(translationOut);
                    saveGameAnimation.setDuration(500);
                    saveGameAnimation.setStartDelay(1500);
                    saveGameAnimation.setInterpolator(new AccelerateInterpolator());
                    saveGameAnimation.start();

                    saveGameUI = null;

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Load indicator state is static, so it is shared by every instance and used by the static
     * show and hide methods.
     */
    private static AnimatorSet loadGameAnimation = null;
    private static ViewGroup loadGameUI = null;
    /**
     * Screen height recorded at show time; the hide animation slides back to the same offset.
     */
    private static int mScreenHeight;

    /**
     * Slides the indicator up off screen after a one second delay, then removes it and clears the
     * static reference when the animation ends. Without an indicator, or with one no longer
     * attached, it does nothing.
     */
    public static void hideLoadGameUI() {
        // Translation property string
        String translationProperty = "translationY";

        if (loadGameUI != null) {
            final ViewGroup parent = (ViewGroup) loadGameUI.getParent();
            if (parent != null) {
                ObjectAnimator slideOut = ObjectAnimator.ofFloat(loadGameUI, translationProperty, -mScreenHeight);
                slideOut.setDuration(300L);
                slideOut.setStartDelay(1000L);
                slideOut.setInterpolator(new DecelerateInterpolator());
                slideOut.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        parent.removeView(loadGameUI);
                        loadGameUI = null;
                    }
                });
                slideOut.start();
            }
        }
    }


    public static void showLoadGameUI(GameActivity activity) {
        // The indicator goes into the window's decor view so it covers the whole activity content.
        ViewGroup container = (ViewGroup) activity.getWindow().getDecorView();
        if (container != null) {
            showLoadGameUIAux(container);
        }
    }

    /**
     * Reuses an indicator found by id or inflates one, places it one screen height above its
     * position and slides it down into place over 300 ms.
     */
    protected static void showLoadGameUIAux(ViewGroup container) {
        // Translation property string
        String translationProperty = "translationY";

        loadGameUI = (ViewGroup) container.findViewById(R.id.loadgame);
        if (loadGameUI == null) {
            loadGameUI = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.load_game_indicator, container, false);
            // A click listener that does nothing still consumes taps, so views under the indicator
            // get no input while loading.
            loadGameUI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Block clicks
                }
            });

            container.addView(loadGameUI);
        }

        //// setting positions
        mScreenHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();
        // Starting one full screen height up puts the indicator entirely above the visible area
        // before it slides in.
        loadGameUI.setTranslationY(-mScreenHeight);

        ObjectAnimator slideIn = ObjectAnimator.ofFloat(loadGameUI, translationProperty, 0);

        loadGameAnimation = new AnimatorSet();
        loadGameAnimation.play(slideIn);
        loadGameAnimation.setDuration(300L);
        loadGameAnimation.setInterpolator(new DecelerateInterpolator());
        loadGameAnimation.start();

        loadGameUI.setVisibility(View.VISIBLE);
    }
}
