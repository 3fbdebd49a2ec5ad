package com.garvonix.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.facebook.login.widget.LoginButton;
import com.garvonix.common.view.FacebookProfileImageView;
import com.garvonix.server.Score;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameFactory;
import com.garvonix.garvonix.engine.SokobanGameSprint;
import com.garvonix.garvonix.engine.SokobanGameTimeRace;
import com.garvonix.garvonix.model.SokobanLeaderboard;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.utils.GameTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a challenge game's scores in a world tab and a friends tab. The State value drives tab
 * icons, the message and what is visible. Scores load page by page in the background, started when
 * the placeholder row is bound.
 */
public class LeaderboardView extends FrameLayout {

	private SokobanPlayer mPlayer;

	private Integer mBasicTextColor;

	private LayoutInflater mLayoutInflater;

	private ListView mScoreList;
	private ProgressBar mOptionLoading;
	private ImageView mOptionWorld;
	private ImageView mOptionFriends;
	private LoginButton mFacebookLogin;

	private boolean mShowOnlyFriends;

	private TextView mAlert;
	private TextView mLockedAlert;

	private SokobanGameChallange mGame;

	private LeaderBoardListAdapter mScoreListAdapter;

	private State mState = State.UNINITIALIZED;

	private boolean showHero = false;

	private LeaderboardTask mLoadTask = null;

	public LeaderboardView(Context context) {
		super(context);
		init(context);
	}

	public LeaderboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LeaderboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		// The views and the adapter are created here, so setGame can only be called after
		// construction.
		this.addView(createView(mLayoutInflater, this));
	} // end : init

	/**
	 * set the game for the scores
	 * 
	 * @param game
	 */
	public void setGame(GameTime gameTime, SokobanGameChallange game) {
		// Drops any pending load so a result for the previous game cannot reach this one.
		clearLoadTask();

		mGame = game;
		mPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());
		// Scores show only for a game whose seed is not the current challenge day or that is
		// already completed; a null game stays locked.
		if (mGame != null && (SokobanGameChallange.getCurrentChallengeDay(gameTime) != mGame.getStartSeed() || SokobanGameFactory.isGameCompleted(mGame, SharedObjects.getSharedPreference()))) {
            // The hero column is shown only for time race and sprint games.
            showHero = mGame instanceof SokobanGameTimeRace || mGame instanceof SokobanGameSprint;

            mScoreList.setAdapter(mScoreListAdapter);
			// The leaderboard is set up before refresh, which resets its paging and is read by the
			// adapter through hasMore.
			SokobanLeaderboard.initializeLeaderboard(mGame, mPlayer);
			refresh(false);

			// Opens on the tab the player last chose.
			if (mPlayer.showOnlyFriends()) setState(State.FRIENDS);
			else setState(State.WORLD);
		} else {
			setState(State.LOCKED);
		}

	} // end : setGame

	/**
	 * refresh the list
	 */
	private synchronized void refresh(boolean resetState) {
		clearLoadTask();

		mScoreListAdapter.refresh(resetState);
	} // end : refresh

	/**
	 * create the view that displays the scores
	 * 
	 * @param inflater
	 * @param container
	 * 
	 * @return
	 */
	public View createView(LayoutInflater inflater, ViewGroup container) {
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.leaderboard_view, container, false);

		mScoreListAdapter = new LeaderBoardListAdapter();

		mOptionLoading = (ProgressBar) view.findViewById(R.id.leaderboard_view_option_loading);
		AnimationUtils.setupOnClickAnimation(mOptionLoading, 1.2f);

		mOptionWorld = (ImageView) view.findViewById(R.id.leaderboard_view_option_world);
		AnimationUtils.setupOnClickAnimation(mOptionWorld, 1.2f);
		mOptionWorld.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tabs do nothing while locked. An error state carries over to the other tab,
				// since both lists come from the same load.
				if (mState != State.LOCKED) {
					State newState = State.WORLD;
					if (mScoreListAdapter.isAllEmpty()) newState = State.WORLD_EMPTY_LIST;
					if (mState == State.WORLD_ERROR || mState == State.FRIENDS_ERROR) newState = State.WORLD_ERROR;

					setState(newState);
				}

			} // end : onClick

		});

		mOptionFriends = (ImageView) view.findViewById(R.id.leaderboard_view_option_friends);
		AnimationUtils.setupOnClickAnimation(mOptionFriends, 1.2f);
		mOptionFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mState != State.LOCKED) {
					State newState = State.FRIENDS;
					// An empty friends list without a Facebook login shows the login prompt
					// instead of the empty message.
					if (mScoreListAdapter.isFriendsEmpty()) {
						newState = State.FRIENDS_EMPTY_LIST;
						if (!mPlayer.isFacebook()) newState = State.FRIENDS_NO_FACEBOOK;
					}

					if (mState == State.WORLD_ERROR || mState == State.FRIENDS_ERROR) newState = State.FRIENDS_ERROR;

					setState(newState);
				}

			} // end : onClick

		});

		mScoreList = (ListView) view.findViewById(R.id.leaderboard_listview);
		mAlert = (TextView) view.findViewById(R.id.leaderboard_listview_msg);

		mFacebookLogin = (LoginButton) view.findViewById(R.id.leaderboard_facebook_button);
		// The friends permission is what lets the friends tab fill.
		mFacebookLogin.setReadPermissions("public_profile", "email", "user_friends");

		mLockedAlert = (TextView) view.findViewById(R.id.locked);

		return view;
	} // end : createView

	/**
	 * set the state of the view
	 * 
	 * @param state
	 */
	private void setState(State state) {
		// Setting the current state again does nothing, so repeated callbacks cost no UI work.
		if (mState != state) {
			mState = state;

			boolean showFacebookButton = false;
			boolean showLockedAlert = false;
			int optionWorldIcon = R.drawable.ic_world_off;
			int optionFriendsIcon = R.drawable.ic_friends_off;
			// -1 means no message; any positive string id shows the alert.
			int msg = -1;
			View.OnClickListener msgClickAction = null;

			// The adapter reads this flag to pick its list, which is why the data change is
			// signalled below.
			mShowOnlyFriends = false;

			switch (mState) {
				case WORLD: optionWorldIcon = R.drawable.ic_world_on; break;
				case WORLD_EMPTY_LIST:
					optionWorldIcon = R.drawable.ic_world_on;
					msg = R.string.ledearboard_empty_all;
					break;
				case WORLD_ERROR:
					optionWorldIcon = R.drawable.ic_world_on;
					msg = R.string.error_no_internet;
					msgClickAction = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							refresh(true);
						} // end : onClick
					};
					break;

				case FRIENDS:
					mShowOnlyFriends = true;
					optionFriendsIcon = R.drawable.ic_friends_on;
					break;
				case FRIENDS_EMPTY_LIST:
					mShowOnlyFriends = true;
					optionFriendsIcon = R.drawable.ic_friends_on;
					msg = R.string.ledearboard_empty_friends;
					break;
				case FRIENDS_NO_FACEBOOK:
					mShowOnlyFriends = true;
					optionFriendsIcon = R.drawable.ic_friends_on;
					msg = R.string.error_not_logged_in_facebook_friends_list;
					showFacebookButton = true;
					break;
				case FRIENDS_ERROR:
					mShowOnlyFriends = true;
					optionFriendsIcon = R.drawable.ic_friends_on;
					msg = R.string.error_no_internet;
					msgClickAction = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							refresh(true);
						} // end : onClick
					};
					break;

				case LOCKED: showLockedAlert = true; break;

			} // end : switch

			// Stores the tab choice on the player so setGame reopens it. A locked game shows no tab,
			// so the stored choice stays.
			if (mState != State.LOCKED) mPlayer.setShowOnlyFriends(mShowOnlyFriends);
			mOptionWorld.setImageResource(optionWorldIcon);
			mOptionFriends.setImageResource(optionFriendsIcon);
			mScoreListAdapter.notifyDataSetChanged();

			if (showFacebookButton) mFacebookLogin.setVisibility(VISIBLE);
			else mFacebookLogin.setVisibility(GONE);

			if (showLockedAlert) {
				mScoreList.setVisibility(GONE);
				mLockedAlert.setVisibility(VISIBLE);
			} else {
				mLockedAlert.setVisibility(GONE);
				mScoreList.setVisibility(VISIBLE);
			}

			if (msg > 0) {
				mAlert.setText(msg);
				mAlert.setVisibility(VISIBLE);
				// Only error messages are tappable, to retry the load.
				if (msgClickAction != null) {
					AnimationUtils.setupOnClickAnimation(mAlert, 1.1f);
					mAlert.setOnClickListener(msgClickAction);
				} else {
					// Clears handlers left by an earlier retry message so this one is not
					// tappable.
					mAlert.setOnClickListener(null);
					mAlert.setOnTouchListener(null);
				}
			} else {
				mAlert.setVisibility(GONE);
			}
		} // end : if

	} // end : setState

	/**
	 * reset the state of the leaderboard to its default for the current tab
	 */
	private void resetState() {
		// Returns to the plain state of the current tab; UNINITIALIZED counts as the world tab and
		// LOCKED is kept.
		switch (mState) {

			case WORLD:
			case WORLD_EMPTY_LIST:
			case WORLD_ERROR:
			case UNINITIALIZED: setState(State.WORLD); break;

			case FRIENDS:
			case FRIENDS_EMPTY_LIST:
			case FRIENDS_NO_FACEBOOK:
			case FRIENDS_ERROR: setState(State.FRIENDS); break;

			case LOCKED: break; // not relevant
		} // end : switch
	} // end : resetState


	/**
	 * a callback for when the world scores are empty
	 */
	public void onAllEmpty() {
		// Acts only from plain WORLD, so an error or locked state is not overwritten.
		if (mState == State.WORLD) {
			setState(State.WORLD_EMPTY_LIST);
		} // end : if
	} // end : onAllEmpty

	/**
	 * a callback for when the filter the friends scores are empty
	 */
	public void onFriendsEmpty() {
		// Acts only from plain FRIENDS; without a Facebook login the login prompt is shown
		// instead.
		if (mState == State.FRIENDS) {
			if (mPlayer.isFacebook()) setState(State.FRIENDS_EMPTY_LIST);
			else setState(State.FRIENDS_NO_FACEBOOK);
		} // end : if
	} // end : onFriendsEmpty

	/**
	 * callback that is called when there are scores to be shown
	 */
	public void onGotValidScores() {
		resetState();
	} // end : onGotValidScores

	public void onDoneLoadingScores() {
		// Called once no more pages remain.
		if (mState == State.FRIENDS && !mPlayer.isFacebook()) {
			setState(State.FRIENDS_NO_FACEBOOK);
		}

	} // end : onDoneLoadingScores

	/**
	 * a callback that is called when an error has occurred
	 */
	public void onError() {
		// An error keeps the current tab; LOCKED is unchanged.
		switch (mState) {

			case WORLD:
			case WORLD_EMPTY_LIST:
			case WORLD_ERROR:
			case UNINITIALIZED: setState(State.WORLD_ERROR); break;

			case FRIENDS:
			case FRIENDS_EMPTY_LIST:
			case FRIENDS_NO_FACEBOOK:
			case FRIENDS_ERROR: setState(State.FRIENDS_ERROR); break;

			case LOCKED: break; // not relevant

		} // end : switch
	} // end : onError

	/**
	 * use this adapter to present the leaderboard
	 */
	private class LeaderBoardListAdapter extends BaseAdapter {
		/**
		 * View type values must stay below getViewTypeCount, which is 2.
		 */
		private final int SCORE = 0;
		private final int PLACE_HOLDER = 1;

		/*
		 * the place holder is used as a special score that indicates that the load view should be
		 * displayed.
		 */
		private Score mPlaceHolder = new Score();

		private List<Score> mScores;
		private List<Score> mFriendsScores;
		private boolean mMore;

		public LeaderBoardListAdapter() {
			mScores = new ArrayList<Score>();
			mFriendsScores = new ArrayList<Score>();
		} // end : Constructor

		/**
		 * check if the filter for friends have return no scores that should be displayed
		 * 
		 * @return
		 */
		public boolean isFriendsEmpty() {
			// Empty only once no more pages can load and the list holds nothing.
			return !SokobanLeaderboard.hasMore() && mFriendsScores.isEmpty();
		} // end : isFriendsEmpty

		/**
		 * check if there are no scores that should be displayed
		 * 
		 * @return
		 */
		public boolean isAllEmpty() {
			return !SokobanLeaderboard.hasMore() && mScores.isEmpty();
		} // end : isAllEmpty

		/**
		 * clear the lists and reset the state so it can reload all of the data
		 * 
		 * @param resetState
		 *            indicate if the state should be resetted to display the default message
		 *            (true), or just load its selected state's message (false)
		 */
		public void refresh(boolean resetState) {
			// Also resets the shared leaderboard paging, so the next placeholder bind loads from
			// the start.
			mScores.clear();
			mFriendsScores.clear();
			SokobanLeaderboard.reset();
			mMore = true;

			if (resetState) resetState();
			else notifyDataSetChanged();
		} // end : refresh

		@Override
		public int getViewTypeCount() {
			return 2;
		} // end : getViewTypeCount

		@Override
		public int getItemViewType(int position) {
			Score score = (Score) getItem(position);
			// The placeholder is recognised by identity, not by its contents.
			return score == mPlaceHolder ? PLACE_HOLDER : SCORE;
		} // end : getItemViewType

		@Override
		public int getCount() {
			// One extra placeholder row while more can load, e.g. 20 scores plus more pages gives
			// 21 rows, the last being the placeholder.
			int load = (mMore) ? 1 : 0;
			return (!mShowOnlyFriends) ? mScores.size() + load : mFriendsScores.size() + load;

		} // end : getCount

		@Override
		public Object getItem(int index) {
			if (!mShowOnlyFriends) {
				if (index < mScores.size()) return mScores.get(index);
			} else {
				if (index < mFriendsScores.size()) return mFriendsScores.get(index);
			}
			// Any index past the list yields the placeholder.
			return mPlaceHolder;
		} // end : getItem

		@Override
		public long getItemId(int index) {
			return index;
		} // end : getItemId

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int type = getItemViewType(position);

			if (type == SCORE) convertView = getScoreView(position, convertView, parent);
			else {
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.leaderboard_view_list_item_load, parent, false);
				}

				/*
				 * The load view is shown inline when there is more than 1 item; otherwise it is
				 * hidden and the centered loader is shown instead.
				 */
				boolean shouldShowLoadInline = getCount() > 1;

				if (shouldShowLoadInline) convertView.setVisibility(View.VISIBLE);
				else convertView.setVisibility(View.INVISIBLE);

				// Binding the placeholder is what fetches the next page; a count of 1 means the
				// list is otherwise empty, so the centered loader is used.
				startLoadTask(!shouldShowLoadInline);

			} // end : PLACE HOLDER

			return convertView;
		} // end : getView

		/**
		 * return a score view
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return
		 */
		private View getScoreView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.leaderboard_view_list_item, parent, false);

				holder = new ViewHolder();
				holder.position = (TextView) convertView.findViewById(R.id.leaderboard_list_item_position);
				holder.userImage = (FacebookProfileImageView) convertView.findViewById(R.id.leaderboard_list_item_user_image);
				holder.userName = (TextView) convertView.findViewById(R.id.leaderboard_list_item_user_name);
				holder.userHeroImage = (ImageView) convertView.findViewById(R.id.leaderboard_list_item_user_hero);
				holder.scoreIcon = (ImageView) convertView.findViewById(R.id.leaderboard_list_item_score_icon);
				holder.score = (TextView) convertView.findViewById(R.id.leaderboard_list_item_score);
				holder.scoreContainer = convertView.findViewById(R.id.leaderboard_list_item_score_container);
				holder.infoContainer = convertView.findViewById(R.id.leaderboard_list_item_info_container);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} // end : if

			Score score = (Score) getItem(position);
			// The rank shown is the row position plus one, not a value taken from the score.
			holder.position.setText(String.valueOf(position + 1));
			holder.scoreIcon.setImageResource(mGame.getScoreIcon());
			holder.score.setText(mGame.formatScoreToDisplay(score.score));
            if (showHero) {
                holder.userHeroImage.setVisibility(VISIBLE);
                SokobanGameSettings.UI selectedHero = SokobanGameSettings.UI.values()[0];
                SokobanGameSettings.UI[] heroes = SokobanGameSettings.UI.values();
                // A hero id at or past the number of heroes falls back to the first hero.
                if (score.heroId < heroes.length) {
                    selectedHero = heroes[score.heroId];
                }

                holder.userHeroImage.setImageResource(selectedHero.hero_profile_image);
            } else {
                holder.userHeroImage.setVisibility(GONE);
            }

            String fbID = score.playerFacebookId;
			// playerUserId must be non-null. The current player's row uses the local name and
			// Facebook id rather than the score's.
			boolean isCurrentPlayer = score.playerUserId.equals(mPlayer.getUserId());
			if (isCurrentPlayer) {
				holder.userName.setText(mPlayer.getName());
				fbID = mPlayer.getFacebookId();
			} else {
				holder.userName.setText(score.playerName);
			} // end : if

			holder.userHeroImage.setSelected(isCurrentPlayer);
			holder.infoContainer.setSelected(isCurrentPlayer);
			holder.scoreContainer.setSelected(isCurrentPlayer);

			// Cleared first so a recycled row never keeps the previous player's picture.
			holder.userImage.setImageByUserId(null);
			if (fbID != null && !fbID.isEmpty()) {
				holder.userImage.setImageByUserId(fbID);
			}

			return convertView;
		} // end : getScoreView

		/**
		 * update the lists of the scores
		 * 
		 * @param scores
		 */
		public void setScores(List<Score> scores, List<Score> friendsScores) {

			mScores = new ArrayList<Score>(scores);
			mFriendsScores = new ArrayList<Score>(friendsScores);

			// State is settled before the list changes; the empty callbacks below act only from
			// the plain tab states.
			if (SokobanLeaderboard.hasMore()) onGotValidScores();
			else onDoneLoadingScores();

			notifyDataSetChanged();
			if (mScores.isEmpty()) onAllEmpty();
			if (mFriendsScores.isEmpty()) onFriendsEmpty();

		} // end : setScores


		private class ViewHolder {
			public TextView position;
			public FacebookProfileImageView userImage;
			public TextView userName;

			public ImageView userHeroImage;

			public ImageView scoreIcon;
			public TextView score;

			public View infoContainer;
			public View scoreContainer;
		} // end : ViewHolder

	} // end : LeaderBoardListAdapter

	/**
	 * a routine to load more scores
	 * 
	 * @param showLoad
	 *            indicate if the load view should be shown at a centered state
	 */
	private synchronized void startLoadTask(boolean showLoad) {
		// At most one load runs at a time; later calls while it runs are ignored.
		if (mLoadTask == null) {
			mLoadTask = new LeaderboardTask(showLoad);
			mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	} // end : startLoadTask

	/**
	 * clear the current load task
	 */
	private synchronized void clearLoadTask() {
		if (mLoadTask != null) {
			// A cancelled AsyncTask does not run onPostExecute, so its result is dropped.
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
	} // end : clearLoadTask

	/**
	 * The LoaderTask
	 */
	private class LeaderboardTask extends AsyncTask<Void, Void, Integer> {
		private boolean mShouldShowLoad;

		/**
		 * @param shouldShowLoad
		 *            indicate if the load view should be shown at a centered state (true), or as an
		 *            inline view
		 */
		public LeaderboardTask(boolean shouldShowLoad) {
			mShouldShowLoad = shouldShowLoad;
		} // end : Constructor

		@Override
		protected void onPreExecute() {
			if (mShouldShowLoad) mOptionLoading.setVisibility(View.VISIBLE);
			else mOptionLoading.setVisibility(View.INVISIBLE);
		} // end : onPreExecute

		@Override
		protected Integer doInBackground(Void... params) {
			Integer count;
			try {
				// Any exception becomes 0, which onPostExecute treats as an error, as it does a
				// load that returns no scores.
				count = SokobanLeaderboard.loadMoreScores();
			} catch (Exception e) {
				count = 0;
			}
			return count;
		} // end : doInBackground

		@Override
		protected void onPostExecute(Integer result) {
			mOptionLoading.setVisibility(View.INVISIBLE);

			// Releases the slot so the next placeholder bind can start another page.
			clearLoadTask();
			mScoreListAdapter.mMore = SokobanLeaderboard.hasMore();

			if (result == 0) onError();
			else {
				mScoreListAdapter.setScores(SokobanLeaderboard.getScores(), SokobanLeaderboard.getFriendsScores());
			}
		} // end : onPostExecute

	} // end : LeaderboardTask

	/**
	 * cancel the current load task
	 */
	public void onDestroy() {
		clearLoadTask();
	} // end : onDestroy

	private static enum State {
		UNINITIALIZED,
		WORLD,
		WORLD_EMPTY_LIST,
		WORLD_ERROR,
		FRIENDS,
		FRIENDS_NO_FACEBOOK,
		FRIENDS_EMPTY_LIST,
		FRIENDS_ERROR,
		LOCKED
	} // end : State

} // end : LeaderboardView
