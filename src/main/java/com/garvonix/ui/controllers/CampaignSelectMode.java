/*
 * Builds a scrolling list with one row per campaign, and each row has up to three difficulty
 * buttons whose fill shows the stars collected. refreshScreen caches the current player's star
 * count in mStarsCurrentValue. getView compares that cached value with each campaign's unlock
 * threshold, so rows show the lock state as of the last refresh. Tapping an unlocked stage button
 * writes the campaign type and stage into the level-select screen and switches to it. The list
 * starts one screen height below view; the show animation slides it up to 0 and the hide animation
 * slides it back down.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.ui.consts.Constants;
import com.garvonix.ui.utils.ListUtils;

public class CampaignSelectMode extends ScreenController
{
    private static final String SCREEN_NAME = "CampaignSelectMode";
    /**
     * This range matches the Drawable level range used by ClipDrawable: level 0 hides the overlay
     * and level 10000 shows its full width.
     */
    private static final int MIN_PROGRESS = 0;
    private static final int MAX_PROGRESS = 10000;
    
    private ListView mList;
    private CampaignSelectModeListAdapter mAdapter;
    /**
     * Current player's star count, written only by refreshScreen; it stays zero until
     * refreshScreen first runs.
     */
    private int mStarsCurrentValue; 
    /**
     * Template drawable only; buttons never use it directly and each gets a fresh instance from
     * its constant state.
     */
    private Drawable mProgressDrawable;
    
    /**
     * Per-row state stored as the row view's tag; the campaign fields are rewritten on every bind
     * because ListView recycles rows.
     */
    public class ViewHolder
    {
        public int                 campaignType;
        public boolean             isModeLocked;
        public int                 stagesCount;
        
        public TextView boxCount;
        public ImageView           boxImage;
        public ImageView           btnEasy;
        public ImageView           btnMedium;
        public ImageView           btnHard;
    }
    
    /**
     * Stored as the tag of each stage button and rewritten at bind time, so onClick reads the
     * campaign and stage the button shows now, not the ones it had when inflated.
     */
    public class ButtonHolder
    {
        public int campaignType;
        public int campaignStage;
        public boolean isStageLocked;
    }

    @Override
    protected String getScreenName() 
    {
        return SCREEN_NAME;
    }

    @Override
    protected View createScreen(FrameLayout frame) 
    {
        float screenHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();
        Context context = frame.getContext();
        Resources resources = context.getResources();

        final int padding = resources.getDimensionPixelSize(R.dimen.campaign_select_mode_bar_padding);
        final int itemPadding = resources.getDimensionPixelSize(R.dimen.campaign_select_mode_item_padding);

        mProgressDrawable = resources.getDrawable(R.drawable.btn_progress);
        
        mList = ListUtils.getBouncListView(context, itemPadding);
        mAdapter = new CampaignSelectModeListAdapter(LayoutInflater.from(context));

        // An empty header as tall as the top bar plus padding keeps the first row from starting
        // under the top bar; the footer does the same for the bottom bar.
        final int topBarHeight = resources.getDimensionPixelSize(R.dimen.top_bar_height);
        final int headerSpace = topBarHeight + padding;
        View header = new View(context);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerSpace));
        mList.addHeaderView(header);
        
        final int bottomBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_bar_height);
        final int footerSpace = bottomBarHeight + padding;
        View footer = new View(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerSpace));
        mList.addFooterView(footer);
        
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
                                     { 
                                         @Override
                                         public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
                                         {
                                             // The spacer header and footer views carry no tag, so
                                             // clicks on them stop here.
                                             if(view == null || view.getTag() == null)
                                             {
                                                 return;
                                             }
                                             ViewHolder holder = (ViewHolder)view.getTag();
                                             if(!holder.isModeLocked)
                                             {
                                                 
                                             }
                                         } 
                                     });
        
        // Starts one full screen height below its resting place; createShowAnimation moves it to
        // 0.
        mList.setTranslationY(screenHeight);
        return mList; 
    }

    @Override
    protected int getScreenIndex() 
    {
        return SCREEN_INDEX_NORMAL;
    }

    @Override
    protected Animator createShowAnimation() 
    {
        // With a switch duration D, the slide waits D−100 ms and runs D−200 ms, so it ends at
        // 2D−300 ms.
        final int SCREEN_SWITCH_DURATION = Constants.Animation.SCREEN_SWITCH_DURATION;
        final int startDelay = SCREEN_SWITCH_DURATION - 100;
        final int duration = SCREEN_SWITCH_DURATION - 200;

        ObjectAnimator animation = ObjectAnimator.ofFloat(mList, "translationY", 0);
        animation.setInterpolator(InterpolatorsPool.AccelerateDecelerateInterpolator);
        animation.setStartDelay(startDelay);
        animation.setDuration(duration);
        
        return animation;
    }

    @Override
    protected Animator createHideAnimation() 
    {
        final float screenHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();
        final int SCREEN_SWITCH_DURATION = Constants.Animation.SCREEN_SWITCH_DURATION;
        // The slide waits 50 ms and runs D−50 ms, so it ends exactly at the switch duration D.
        final int startDelay = 50;
        final int duration = SCREEN_SWITCH_DURATION - startDelay;

        // Returns to the same screen-height offset that createScreen sets, so the next show starts
        // from the same place.
        final ObjectAnimator animation = ObjectAnimator.ofFloat(mList, "translationY", screenHeight);
        animation.setInterpolator(InterpolatorsPool.DecelerateInterpolator);
        animation.setStartDelay(startDelay);
        animation.setDuration(duration);
        return animation;
    }
    
    /**
     * One adapter instance is also the click listener for every stage button in every row.
     */
    private class CampaignSelectModeListAdapter extends BaseAdapter implements View.OnClickListener
    {
        private LayoutInflater mInflater;
        
        public CampaignSelectModeListAdapter(LayoutInflater inflater) 
        {
            this.mInflater = inflater;
        }
        
        @Override
        public int getCount() 
        {
            // One row per campaign; the header and footer spacers are not counted here.
            return SharedObjects.getCampaignManager().getCampaignCount();
        }

        @Override
        public Object getItem(int position) 
        {
            // Clicks do not use this; they read the view tags instead.
            return null;
        }

        @Override
        public long getItemId(int position) 
        {
            return position;
        }

        @SuppressLint("RtlHardcoded") 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder = null;
            if(convertView == null)
            {
                holder = new ViewHolder();
                // Each button gets its own ClipDrawable around its own copy of the progress
                // drawable. This lets every button keep its own level.
                convertView = mInflater.inflate(R.layout.campaign_mode_item, parent, false);
                holder.boxImage = (ImageView)convertView.findViewById(R.id.box_image);
                holder.boxCount = (TextView)convertView.findViewById(R.id.box_count);
                holder.btnEasy = (ImageView)convertView.findViewById(R.id.btn_easy);
                // LEFT gravity with HORIZONTAL clipping reveals the overlay from the left edge, so
                // the fill widens as the level rises.
                holder.btnEasy.setImageDrawable(new ClipDrawable(mProgressDrawable.getConstantState().newDrawable(), Gravity.LEFT, ClipDrawable.HORIZONTAL));
                holder.btnMedium = (ImageView)convertView.findViewById(R.id.btn_medium);
                holder.btnMedium.setImageDrawable(new ClipDrawable(mProgressDrawable.getConstantState().newDrawable(), Gravity.LEFT, ClipDrawable.HORIZONTAL));
                holder.btnHard = (ImageView)convertView.findViewById(R.id.btn_hard);
                holder.btnHard.setImageDrawable(new ClipDrawable(mProgressDrawable.getConstantState().newDrawable(), Gravity.LEFT, ClipDrawable.HORIZONTAL));
                
                AnimationUtils.setupOnClickAnimation(holder.btnEasy, 0.9f);
                AnimationUtils.setupOnClickAnimation(holder.btnMedium, 0.9f);
                AnimationUtils.setupOnClickAnimation(holder.btnHard, 0.9f);
                
                holder.btnEasy.setOnClickListener(this);
                // Each ButtonHolder is created once per inflated row and then mutated on every
                // rebind.
                holder.btnEasy.setTag(new ButtonHolder());
                holder.btnMedium.setOnClickListener(this);
                holder.btnMedium.setTag(new ButtonHolder());
                holder.btnHard.setOnClickListener(this);
                holder.btnHard.setTag(new ButtonHolder());
               
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // Campaign types start at 2: position 0 maps to type 2 and position 1 to type 3. The
            // type also appears as the box count text, for example " x 2".
            int campatignType = position + 2;
            int unlcokStarsNeeded = SharedObjects.getCampaignManager().getCampaignUnlcokStars(campatignType);
            SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();
            
            holder.boxImage.setImageResource(player.getHero().getBoxImage());
            holder.boxCount.setText(" x " + campatignType);
            // For example, 30 cached stars against a threshold of 40 locks the whole mode.
            holder.isModeLocked = mStarsCurrentValue < unlcokStarsNeeded;
            holder.campaignType = campatignType;
            holder.stagesCount = SharedObjects.getCampaignManager().getStagesCount(campatignType);
            
            // Stages 1 to 3 map to the fixed easy, medium and hard buttons, each with its own
            // normal and locked background.
            for(int stage = 1; stage <= 3; ++stage)
            {
                ImageView stageBtn = null;
                int resBtn = 0;
                int resBtnLocked = 0;
                switch(stage)
                {
                case 1:
                    stageBtn = holder.btnEasy;
                    resBtn = R.drawable.btn_easy;
                    resBtnLocked = R.drawable.btn_easy_locked;
                    break;
                case 2:
                    stageBtn = holder.btnMedium;
                    resBtn = R.drawable.btn_medium;
                    resBtnLocked = R.drawable.btn_medium_locked;
                    break;
                case 3:
                    stageBtn = holder.btnHard;
                    resBtn = R.drawable.btn_hard;
                    resBtnLocked = R.drawable.btn_hard_locked;
                    break;
                }
                
                // A locked mode locks every stage, whatever the campaign manager reports for that
                // stage.
                boolean isStageLocked = holder.isModeLocked || SharedObjects.getCampaignManager().isStageLocked(campatignType, stage);
                // The tag is always a ButtonHolder because one is attached when the row is
                // inflated.
                ButtonHolder buttonHolder = (ButtonHolder)stageBtn.getTag();
                buttonHolder.campaignType = campatignType;
                buttonHolder.campaignStage = stage;
                buttonHolder.isStageLocked = isStageLocked;
                
                // Stages beyond the campaign's count are made INVISIBLE rather than GONE, so their
                // layout space remains; with 2 stages, the hard button is hidden.
                if(stage <= holder.stagesCount)
                {
                    stageBtn.setVisibility(View.VISIBLE);
                
                    if(isStageLocked)
                    {
                        stageBtn.setBackgroundResource(resBtnLocked);
                        // MIN_PROGRESS clips the progress overlay away completely, so a locked stage
                        // shows no fill.
                        stageBtn.getDrawable().setLevel(MIN_PROGRESS);
                    }
                    else
                    {
                        stageBtn.setBackgroundResource(resBtn);
                        int stageCollectdStars = SharedObjects.getCampaignManager().getCollectedStarsForStage(campatignType, stage);
                        int maxStars = 200; 
                        // Float division avoids truncating to 0: 50 of 200 stars gives 0.25 ×
                        // 10000 = 2500, so a quarter of the button is filled.
                        int progress = (int)(stageCollectdStars / (float)maxStars * MAX_PROGRESS);
                        stageBtn.getDrawable().setLevel(progress);
                    }
                }
                else
                {
                    stageBtn.setVisibility(View.INVISIBLE);
                }
            }
            
            return convertView;
        }

        @Override
        public void onClick(View v) 
        {
            ButtonHolder buttonHolder = (ButtonHolder)v.getTag();
            // Uses the lock state from the last bind; a locked button ignores the tap.
            if(buttonHolder.isStageLocked)
            {
                return;
            }
            
            LayoutController layoutController = SharedObjects.getLayoutController();
            CamapignSelectLevel camapignSelectLevel = layoutController.getCamapignSelectLevel();
            // The level screen gets its campaign and stage before the switch is requested.
            camapignSelectLevel.setCampaign(buttonHolder.campaignType, buttonHolder.campaignStage);
            layoutController.switchScreens(CampaignSelectMode.this, camapignSelectLevel);
        }
    }

    @Override
    public ScreenController getParentScreen() 
    {
        // Back navigation from this screen leads to the main menu.
        return SharedObjects.getLayoutController().getMainMenuScreen();
    }

    @Override
    protected void refreshScreen() 
    {
        // Only caches the stars; rows pick up the new value as getView runs for them.
        mStarsCurrentValue = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer().getStars();
    }

}
