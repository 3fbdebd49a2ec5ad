/*
 * Shows a top-level loading window, fetches the game time from the server, then builds the
 * player's challenge results and reports them through a Callback. Once the show animation ends,
 * the server is asked for the time asynchronously. A valid time starts a background task that
 * loads challenges, works out each rank and gem reward from the server's score lists, closes the
 * window and calls onSuccess. A null time, a failed request or a back press closes the window,
 * calls onFail and clears mReceiver so no further path reports through it.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.garvonix.server.GameServer;
import com.garvonix.server.Score;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameFactory;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.utils.GameTime;

import java.util.List;

public class GetGameTimeCling extends WindowController {

	@Override
	public ScreenController getParentScreen() {
		return null;
	}
	
	@Override
	protected void refreshScreen() { }

	/**
	 * Start delay of the hide animation in milliseconds, read when that animation is built; the
	 * failure path raises it to 2400 so the window stays up longer.
	 */
	private int mCloseDelay = 1000;
	
	private final boolean mAnimateShow;
	/**
	 * Cleared after a failure or a back press, so a time that arrives later is ignored.
	 */
	private Callback mReceiver;
	/**
	 * Kept so onDestroy can cancel it; a cancelled AsyncTask skips onPostExecute and so never
	 * closes the window or calls back.
	 */
	private GetChallengesResults mGetChallengesResultsTask;
	
	public GetGameTimeCling(boolean animate, Callback receiver) {
		mAnimateShow = animate;
		mReceiver = receiver;
	}
	
	@Override
	protected View createWindow(FrameLayout container, LayoutInflater inflater) {
		
		LayoutInflater inflater_ = LayoutInflater.from(container.getContext());
        ViewGroup root = (ViewGroup) inflater_.inflate(R.layout.get_time_screen, container, false);
        
        if(!mAnimateShow) {
        	// replace the default loading text.
        	TextView text = (TextView) root.findViewById(R.id.text);
        	text.setText("Getting boxes ready...");
        }
        
        // swallow clicks so they don't reach the views below.
        root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        return root;
	}
	
	@Override
	protected Animator createShowAnimation() {
		// A zero duration makes the end listener fire at once, so the time request starts without
		// a visible slide.
		int duration = mAnimateShow ? 500 : 0;
		
		// Slides the container to its resting position; the time request is tied to the
		// animation's end rather than made here.
		ObjectAnimator yTranslationAnim = ObjectAnimator.ofFloat(getViewContainer(), "translationY",  0f);
		yTranslationAnim.setDuration(duration);
		yTranslationAnim.setInterpolator(InterpolatorsPool.DecelerateInterpolator);
		
		yTranslationAnim.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				
				GameServer server = SharedObjects.getGameServer();
				GameServer.IGameTimeReceiver receiver = new GameServer.IGameTimeReceiver() {
					@Override
					public void onGotTime(GameTime time) {
						// GET CHALLENGES DATA AND CLOSE THIS WINDOW.
						if(time != null) {
							if(mReceiver != null) {
								mGetChallengesResultsTask = new GetChallengesResults(time, mReceiver);
								mGetChallengesResultsTask.execute();
							}
						} else {
							onGotTimeFailed();
						}
					}
					@Override
					public void onGotTimeFailed() {
						if(mReceiver != null) {
							mCloseDelay = 400 * 6;
							LayoutController layoutController = SharedObjects.getLayoutController();
							if(layoutController != null) {
								SharedObjects.getLayoutController().closeWindow();
							}
							
							
							mReceiver.onFail();
							mReceiver = null;
							
							if(mAnimateShow) {
								Toast.makeText(getActivity(), "No internet connection!", Toast.LENGTH_SHORT).show(); 
							}
						}
					}
				};
				server.getGameTimeAsync(receiver);
			}
		});
		
		return yTranslationAnim;
	}
	
	@Override
	protected Animator createHideAnimation() {
		int screenHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();

		// Moves the container up by a full screen height, taking it out of view.
		ObjectAnimator yTranslationAnim = ObjectAnimator.ofFloat(getViewContainer(), "translationY",  -screenHeight);
		yTranslationAnim.setInterpolator(InterpolatorsPool.AccelerateInterpolator);
		yTranslationAnim.setDuration(300L);
		yTranslationAnim.setStartDelay(mCloseDelay);
		
		return yTranslationAnim;
	}
	
	@Override
	protected String getScreenName() {
		return "GetGameTimeCling";
	}

	@Override
	protected int getScreenIndex() {
		return SCREEN_INDEX_TOP;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(mGetChallengesResultsTask != null) {
			mGetChallengesResultsTask.cancel(true);
			mGetChallengesResultsTask = null;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Back is always consumed; while the request is still pending it cancels the flow as a
		// failure.
		if(mReceiver != null) {
			SharedObjects.getLayoutController().closeWindow();
			mReceiver.onFail();
			mReceiver = null;
		}
		
		return true;
	}
	
	public interface Callback {
		public void onSuccess(GameTime time, List<SokobanGameChallange> challenges);
		public void onFail();
	}

	/**
	 * Runs the score lookups off the UI thread, since getScores returns its list directly;
	 * onPostExecute then closes the window and calls back on the UI thread.
	 */
	private static class GetChallengesResults extends AsyncTask<Void, Void, Boolean> {
		
		private GameTime mGameTime;
		private List<SokobanGameChallange> mChallenges;
		private Callback mCallback;
		
		public GetChallengesResults(GameTime time, Callback callback) {
			mGameTime = time;
			mCallback = callback;
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();
			if(player == null) {
				return false;
			}
			
			final String userId = player.getUserId();
			final int playerGems = player.getGems();
			
			mChallenges = SokobanGameFactory.getChallengesResults(mGameTime, SharedObjects.getSharedPreference());
			final int challengesSize = mChallenges.size();
			for(int challengeIndex = 0; challengeIndex < challengesSize; challengeIndex++) {
				SokobanGameChallange challenge = mChallenges.get(challengeIndex);
				// Unfinished challenges are first marked with -1, but a rank found below still
				// overwrites the mark.
				if(!challenge.isGameCompleted()) {
					challenge.setResultRank(-1);
					challenge.setResultGems(-1);
				}

				GameServer server = SharedObjects.getGameServer();
				
				String gameType = challenge.getGameTypeForPublish();
				int gameDay = challenge.getGameDayForPublish();
				List<Score> scores = server.getScores(gameType, gameDay, challenge.getScoresOrderBy(), challenge.getScoresOrder(), 1, 1000);
				
				int rank = -1;
				// Gems start at 1 and shift by one for each score the player is compared with,
				// before the rank bonus and the floor of 1.
				int gems = 1;
				
				final int scoresSize = scores.size();
				for(int scoreIndex = 0; scoreIndex < scoresSize; scoreIndex++) {
					Score score = scores.get(scoreIndex);
					
					// Entries before the player's own entry count as ranked above, and entries
					// after it as below.
					if(score.playerUserId.equals(userId)) {
						rank = scoreIndex + 1;
					} else if(rank < 0) { // rank higher than us.
						if(score.gems != null && score.gems <= playerGems && score.gems > 0) {
							gems--;
						}
					} else { // rank lower than us.
						if(score.gems != null && score.gems >= playerGems && score.gems > 0) {
							gems++;
						}
					}
				}
				
				// Example: player with 5 gems ranks 2nd; one entry above with 3 gems gives 0, two
				// below with 6 and 2 gems give 1, the rank bonus adds 2, result 3.
				if(rank > 0) {
					challenge.setResultRank(rank);

					if(rank == 1) {
						gems += 4;
					} else if(rank == 2) {
						gems += 2;
					} else if(rank == 3) {
						gems += 1;
					}
					
					// a result of 0 gems or fewer becomes 1.
					if(gems <= 0) {
						gems = 1;
					}
					
					challenge.setResultGems(gems);
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			closeWindow();
			if(result) {
				mCallback.onSuccess(mGameTime, mChallenges);
			} else {
				mCallback.onFail();
			}
		}

		private void closeWindow() {
			LayoutController layoutController = SharedObjects.getLayoutController();
			layoutController.closeWindow();
		}
	}
	
}
