/*
 * Shows a modal window that summarizes challenge results, with one row per challenge giving its
 * type, rank or failure, gems earned, and a button that opens its leaderboard. createWindow sums
 * the gems once and shows the total at the top. The OK button credits that total to the player,
 * clears the stored results, closes the window and unlocks the top and bottom bars that the show
 * animation locked. Back presses are reported as handled and outside touches do not close the
 * window, so OK is the exit offered here.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.SimpleAnimatorListener;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameFactory;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.ui.view.WhiteTitleTextView;

import java.util.ArrayList;
import java.util.List;

public class ChallengesResultsScreen extends WindowController
{
    private SokobanPlayer           mPlayer;
    private List<SokobanGameChallange> mChallenges;
    private static final String NAME = "Challenges Results Screen";
    /**
     * Set in createWindow; the adapter inflates rows with it, so rows can only be built after
     * createWindow has run.
     */
    private LayoutInflater          mLayoutInflater;
    /**
     * Sum of all non-null challenge gem results, computed in createWindow and credited once when
     * OK is pressed.
     */
    private int                     mTotalGems;
    
    private class ChallengesResultsListAdapter extends BaseAdapter
    {
        private final SokobanPlayer mPlayer;
        private List<SokobanGameChallange> mGames;
        private List<Integer> mRanks;
        
        public ChallengesResultsListAdapter(SokobanPlayer player, List<SokobanGameChallange> games) 
        {
            mPlayer = player;
            mGames = games;
            
            // Holds one slot per challenge, in the same order, so a rank can be stored by row
            // index.
            mRanks = new ArrayList<Integer>();
            for(SokobanGameChallange challange : games)
            {
                mRanks.add(null);
            }
        }

        @Override
        public int getCount() 
        {
            // A null challenge list yields zero rows.
            return mGames != null ? mGames.size() : 0;
        }

        @Override
        public Object getItem(int index) 
        {
            return mGames.get(index);
        }

        @Override
        public long getItemId(int index) 
        {
            return index;
        }
         
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder = null;
            if(convertView != null)
            {
                holder = (ViewHolder)convertView.getTag();
            }
            else
            {
                convertView = mLayoutInflater.inflate(R.layout.challenges_result_list_item, parent, false);
                
                holder = new ViewHolder();
                holder.gameType = (TextView)convertView.findViewById(R.id.challenges_result_list_item_game_type);
                holder.rankValue = (TextView)convertView.findViewById(R.id.challenges_result_list_item_rank_value);
                holder.showListButton = (ImageView)convertView.findViewById(R.id.challenges_result_list_item_show_list);
                holder.gemsCount = (TextView)convertView.findViewById(R.id.gems_count);
                
                AnimationUtils.setupOnClickAnimation(holder.showListButton, 1.2f);
                convertView.setTag(holder);
            }
            
            SokobanGameChallange game = mGames.get(position);
            Resources res = ChallengesResultsScreen.this.getActivity().getResources();
            
            // Game type on the first line, then its properties on the second.
            holder.gameType.setText(res.getString(game.getGameTypeString()) + "\n" + game.getGamePropertiesString(res));
            
            Integer rank = game.getResultRank();
            // A null rank means there is no result: the row shows "None" and "+0" gems.
            if(rank != null)
            {
                String valueString;
                // An unfinished game shows "Failed!" whatever rank it has.
                if(!game.isGameCompleted())
                {
                    valueString = "Failed!";
                }
                else
                {
                    // Ranks are capped for display: 1000 shows as "Rank: 1000", while 1500 shows
                    // as "Rank: 1000+".
                    if(rank <= 1000)
                    {
                        valueString = "Rank: " + String.valueOf(rank);
                    }
                    else
                    {
                        valueString = "Rank: " + String.valueOf(1000) + "+";
                    }
                }
                holder.rankValue.setText(valueString);
                holder.rankValue.setVisibility(View.VISIBLE);
                
                // get completed game gems
                int gems = game.getResultGems();
                    
                // display
                holder.gemsCount.setText((gems >= 0 ? "+" : "") + String.valueOf(gems));
                
            }
            else
            {
                holder.rankValue.setText("None");
                holder.rankValue.setVisibility(View.VISIBLE);
                holder.gemsCount.setText("+0");
            }
            
            // setup show list button
            holder.showListButton.setTag(game);
            // The button's tag carries the challenge, so the listener reads it from the clicked
            // view; a new listener replaces the old one on every bind.
            holder.showListButton.setOnClickListener(new View.OnClickListener() 
                                                  { 
                                                      @Override
                                                      public void onClick(View v) 
                                                      {
                                                          SokobanGameChallange game = (SokobanGameChallange)v.getTag();
                                                          LayoutController layoutController = SharedObjects.getLayoutController();
                                                          LeaderboardScreen leaderboardScreen = layoutController.getLeaderboardScreen();
                                                          // Sets the game on the leaderboard and as the shared
                                                          // current game, and records this window as the
                                                          // source screen, before opening the leaderboard
                                                          // window.
                                                          leaderboardScreen.setGame(game);
                                                          SharedObjects.setCurrentGame(game);
                                                          leaderboardScreen.setSourceScreen(ChallengesResultsScreen.this);
                                                          layoutController.openWindow(leaderboardScreen); 
                                                      }
                                                  });
            
            return convertView;
        }
        
        private class ViewHolder
        {
            public TextView     gameType;
            public TextView     rankValue;
            public TextView     gemsCount;
            public ImageView    showListButton;
        }
        
        /**
         * Tags itself onto the rank view when built. A result is applied only if it is for this
         * adapter's player and the view's tag is still this callback; the tag is then cleared, so
         * later results for that view are ignored.
         */
        private class PlayerRankCallbackImpl implements SokobanPlayer.PlayerRankCallback
        {
            private TextView mRankValueView;
            private int mIndex;
            public ProgressBar mRankValueLoadView;

            public PlayerRankCallbackImpl (TextView rankValueView, ProgressBar rankValueLoad, int index)
            {
                this.mRankValueView = rankValueView;
                this.mRankValueLoadView = rankValueLoad;
                this.mIndex = index;
                this.mRankValueView.setTag(this);
            }
            
            @Override
            public synchronized void onPlayerRankRecived(SokobanPlayer player, SokobanGameChallange game, Integer rank) 
            {
                if(mPlayer == player && mRankValueView.getTag() == this)
                {
                    if(rank != null)
                    {
                        // Replaces the rank at this row's index, keeping the list the same size as
                        // the games list.
                        mRanks.remove(mIndex);
                        mRanks.add(mIndex, rank);
                        mRankValueView.setText(String.valueOf(rank));
                        mRankValueLoadView.setVisibility(View.GONE);
                        mRankValueView.setVisibility(View.VISIBLE);
                    }
                }
                
                mRankValueView.setTag(null);
            }
            
        }
    }

    /**
     * Player and challenges must be set before createWindow, which sums gems and builds the list
     * from them.
     */
    public ChallengesResultsScreen(SokobanPlayer player, List<SokobanGameChallange> challenges) 
    {
        mPlayer = player;
        mChallenges = challenges;
    }
    
    @Override
    protected boolean shouldOutsideTouchCloseWindow() 
    {
        // Touches outside the window leave it open.
        return false;
    }
    
    @Override
    public boolean dontShowBackButton() 
    {
        return true;
    }

    @Override
    protected View createWindow(FrameLayout frame, LayoutInflater layoutInflater) 
    {
        mLayoutInflater = layoutInflater;
        
        ViewGroup window = (ViewGroup)layoutInflater.inflate(R.layout.challenges_results_screen, frame, false);
        View okButton = window.findViewById(R.id.main_menu_main_challenges_results_ok_button); 
        AnimationUtils.setupOnClickAnimation(okButton, 1.2f);
        okButton.setOnClickListener(new View.OnClickListener() 
                                  {
                                     @Override
                                     public void onClick(View v) 
                                     {
                                         // Credits the total first, then clears the stored
                                         // results, closes the window and releases the bar locks
                                         // set in createShowAnimation.
                                         mPlayer.addGems(mTotalGems);
                                         clearChallengesResults();
                                         SharedObjects.getLayoutController().closeWindow();
                                         SharedObjects.getLayoutController().getTopBar().unlock();
                                         SharedObjects.getLayoutController().getBottomBarController().unlock();
                                     }
                                  });
        
        // set gems text
        mTotalGems = 0;
        // Null gem results are skipped: results of 5, null and −2 give a total of 3.
        for(int i = 0, challengesCount = mChallenges.size(); i < challengesCount; ++i)
        {
            Integer gems = mChallenges.get(i).getResultGems();
            if(gems != null)
            {
                mTotalGems += gems; 
            }
        }
        
        TextView totalGemsCount = (TextView)window.findViewById(R.id.gems_count);
        // A "+" is added only for zero or positive totals; negatives keep their own minus sign, so
        // 12 shows as "+12", 0 as "+0" and −5 as "−5".
        totalGemsCount.setText((mTotalGems >= 0 ? "+" : "") + String.valueOf(mTotalGems));
        
        ListView list = (ListView)window.findViewById(R.id.main_menu_main_challenges_results_list);
        // Empty title views added as header and footer give space above and below the rows.
        final WhiteTitleTextView header = new WhiteTitleTextView(getActivity());
        list.addHeaderView(header);
        
        final WhiteTitleTextView bottomSpace = new WhiteTitleTextView(getActivity());
        list.addFooterView(bottomSpace);
        
        ChallengesResultsListAdapter adapter = new ChallengesResultsListAdapter(mPlayer, mChallenges); 
        list.setAdapter(adapter);
        
        return window;
    }

    private void clearChallengesResults() 
    {
        // Removes the stored challenge results from shared preferences through the game factory.
        SokobanGameFactory.clearChallengesResults(SharedObjects.getSharedPreference());
    }

    @Override
    protected void refreshScreen() 
    {
        
    }
    
    @Override
    protected String getScreenName() 
    {
        return NAME;
    }
    
    @Override
    public boolean onBackPressed() 
    {
        // Reports the back press as handled, so it does not close the window.
        return true;
    }
    
    @Override
    protected Animator createShowAnimation() 
    {
        // Both bars lock as the window starts to appear; only the OK handler unlocks them.
        Animator aniamtion = super.createShowAnimation();
        aniamtion.addListener(new SimpleAnimatorListener() 
                              {
                                  @Override
                                  public void onAnimationStart(Animator animation) 
                                  {
                                      SharedObjects.getLayoutController().getTopBar().lock();
                                      SharedObjects.getLayoutController().getBottomBarController().lock();
                                  }
                              });
        return aniamtion;
    }

}
