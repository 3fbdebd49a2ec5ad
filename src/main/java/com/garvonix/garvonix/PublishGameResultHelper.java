/*
 * Publishes the current player's score for a finished game on a background thread and reports the
 * result code back to a listener. publish asks the listener for the game and starts one AsyncTask;
 * further publish calls do nothing until that task finishes or cancel clears it. When the task
 * completes on the main thread, a RESULT_OK triggers an achievement check, the listener receives
 * the code, and the helper becomes ready for another publish.
 */
package com.garvonix.garvonix;

import android.app.Activity;
import android.os.AsyncTask;

import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.ui.utils.Log;

public class PublishGameResultHelper {

    public static interface PublishGameResultListener {
        SokobanGameChallange getGame();
        /**
         * Receives the publish result code, including SokobanPlayer.RESULT_ERROR on failure.
         */
        void onPublishDone(Integer result);
    }

    private static final String TAG = Log.makeTag(PublishGameResultHelper.class);

    private PublishGameResultListener mListener;
    private PublishGameTask mPublishGameTask = null;

    public PublishGameResultHelper(Activity context, PublishGameResultListener listener){
        mListener = listener;
    }

    public void cancel(){
        Log.v(TAG, "cancel() while running? " + (mPublishGameTask!=null));
        if(mPublishGameTask!=null){
            // A cancelled AsyncTask skips onPostExecute, so the listener is not notified for a
            // cancelled publish.
            mPublishGameTask.cancel(true);
            mPublishGameTask = null;
        }
    }

    public void publish(){
        Log.v(TAG, "publish() create? " + (mPublishGameTask==null));
        if(mPublishGameTask==null){
            mPublishGameTask = new PublishGameTask();
            // The game is taken from the listener on the calling thread, at the moment publish is
            // called.
            mPublishGameTask.execute(mListener.getGame());
        }
    }

    private class PublishGameTask extends AsyncTask<SokobanGameChallange, Void, Integer> {

        @Override
        protected Integer doInBackground(SokobanGameChallange... params) {
            int res;
            try {
                SokobanGameChallange game = params[0];
                SokobanPlayer currentPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());
                res = currentPlayer.publishScore(game);
            } catch (Exception e) {
                // Any failure, including a missing current player, is reported as RESULT_ERROR.
                return SokobanPlayer.RESULT_ERROR;
            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer res) {
            Log.v(TAG, "Done publishing with res: " + res);
            // Only RESULT_OK triggers the achievement check; every result is still passed to the
            // listener unchanged.
            if(res==SokobanPlayer.RESULT_OK){
                SokobanEventsHandler.checkCompletedAchievement();
            }
            if(mListener !=null){
                mListener.onPublishDone(res);
            }
            // Clearing the task reference lets the next publish call start a new upload.
            mPublishGameTask = null;
        }
    }
}
