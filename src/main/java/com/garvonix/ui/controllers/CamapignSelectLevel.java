/*
 * Shows the levels of one campaign stage in a grid and opens a chosen level. setCampaign must run
 * before refreshScreen, since the title, the screen name and every grid cell read the stored type
 * and stage. Each cell's stars and lock come from CampaignManager by position, and clicking an
 * unlocked cell sets the current game, hands it to the load screen and switches to that screen.
 * The screen slides in from one screen width to the right and back out there, and on resume it
 * ends top-bar game mode and shows the bottom bar.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.garvonix.campaign.CampaignManager;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.SokobanGameLevel;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.ui.consts.Constants;

public class CamapignSelectLevel extends ScreenController {

    private static final String SCREEN_NAME = "CamapignSelectLevel";

    private int mCampaignType;
    private int mCampaignStage;
    private GridView mGrid;
    private TextView mTitle;
    private ImageView mBoxImage;
    private LevelAdapter mLevelAdapter;

    /**
     * Set by a level click so the next hide waits out the whole screen switch. createHideAnimation
     * resets it, so it affects exactly one hide.
     */
    private boolean mDisableHidAnimation = false;

    /**
     * Top and bottom padding are each bar's height plus twice the padding dimension, keeping the
     * grid between the two bars. The root starts one screen width to the right, off-screen, ready
     * for the show slide.
     */
    @Override
    protected View createScreen(FrameLayout layout) {
        Context context = layout.getContext();
        Resources resources = context.getResources();

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        int padding = resources.getDimensionPixelSize(R.dimen.campaign_select_mode_bar_padding);
        int windowWidth = GameContextProvider.GameActivity.GamePlatformInfo.getScreenWidth();

        ViewGroup campaignSelectRoot = (ViewGroup) layoutInflater.inflate(R.layout.campaign_select_level_screen, layout, false);
        int topBarHeight = resources.getDimensionPixelSize(R.dimen.top_bar_height);
        int topPadding = topBarHeight + padding * 2;
        int bottomBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_bar_height);
        int bottomPadding = bottomBarHeight + padding * 2;
        campaignSelectRoot.setPadding(0, topPadding, 0, bottomPadding);

        mBoxImage = (ImageView) campaignSelectRoot.findViewById(R.id.box_image);
        mTitle = (TextView) campaignSelectRoot.findViewById(com.tordevia.braingames.R.id.title);
        mGrid = (GridView) campaignSelectRoot.findViewById(R.id.levels_box);

        mLevelAdapter = new LevelAdapter(layoutInflater);
        mGrid.setAdapter(mLevelAdapter);

        campaignSelectRoot.setTranslationX(windowWidth);

        return campaignSelectRoot;
    }

    /**
     * Reloads the hero's box image and rebuilds the title. invalidateViews makes the grid call
     * getView again, so cells pick up new level states.
     */
    @Override
    protected void refreshScreen() {
        SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer();
        mBoxImage.setImageResource(player.getHero().getBoxImage());
        mTitle.setText(" x " + mCampaignType + " : " + CampaignManager.getStageName(mCampaignStage));
        mGrid.invalidateViews();
    }

    @Override
    protected int getScreenIndex() {
        return SCREEN_INDEX_NORMAL;
    }

    /**
     * Type and stage make each stage's name distinct. For example, type 2, stage 3 gives
     * CamapignSelectLevel-2-3.
     */
    @Override
    protected String getScreenName() {
        return SCREEN_NAME + "-" + mCampaignType + "-" + mCampaignStage;
    }

    /**
     * Both timings derive from the switch duration. If SCREEN_SWITCH_DURATION were 500, the
     * overshoot slide to 0 would start at 300 ms and last 200 ms.
     */
    @Override
    protected Animator createShowAnimation() {
        int screenSwitchDuration = Constants.Animation.SCREEN_SWITCH_DURATION;

        int delay = screenSwitchDuration - 200;
        int duration = screenSwitchDuration - 300;

        ObjectAnimator slideTo = ObjectAnimator.ofFloat(getViewContainer(), "translationX", 0);
        slideTo.setInterpolator(InterpolatorsPool.OvershootInterpolator);

        slideTo.setStartDelay(delay);
        slideTo.setDuration(duration);
        return slideTo;
    }

    /**
     * Normally the slide waits 100 ms and lasts SCREEN_SWITCH_DURATION minus 150. With 500, that
     * is 350 ms. After disableHideAnimaiton the delay is the full switch time, so duration 500 -
     * 500 - 50 = -50 is clamped to 0 and the screen jumps off at the end.
     */
    @Override
    protected Animator createHideAnimation() {
        int screenSwitchDuration = Constants.Animation.SCREEN_SWITCH_DURATION;

        int delay = 100;
        if (mDisableHidAnimation) {
            mDisableHidAnimation = false;
            delay = screenSwitchDuration;
        }

        float windowWidth = GameContextProvider.GameActivity.GamePlatformInfo.getScreenWidth();
        int duration = screenSwitchDuration - delay - 50;

        if (duration < 0) {
            duration = 0;
        }

        ObjectAnimator slideTo = ObjectAnimator.ofFloat(getViewContainer(), "translationX", windowWidth);
        slideTo.setInterpolator(InterpolatorsPool.AnticipateInterpolator);

        slideTo.setStartDelay(delay);
        slideTo.setDuration(duration);
        return slideTo;
    }

    @Override
    public ScreenController getParentScreen() {
        return SharedObjects.getLayoutController().getCampaignSelectMode();
    }

    /**
     * Only stores the values. The title and grid change when refreshScreen runs.
     */
    public void setCampaign(int campaignType, int campaignStage) {
        mCampaignType = campaignType;
        mCampaignStage = campaignStage;
    }

    @Override
    public void onResume() {
        super.onResume();

        LayoutController layoutController = SharedObjects.getLayoutController();
        layoutController.getTopBar().stopGameMode();
        layoutController.getBottomBarController().show();
    }

    private class LevelAdapter extends BaseAdapter implements View.OnClickListener {
        private LayoutInflater mInflater;

        public LevelAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        /**
         * The cell count is fixed per stage, and nothing here checks how many levels
         * CampaignManager holds.
         */
        @Override
        public int getCount() {
            // Every stage shows exactly LEVELS_PER_STAGE cells. Level state and lock come from
            // CampaignManager by position.
            return CampaignManager.LEVELS_PER_STAGE;
        }

        /**
         * Cells are looked up by position, so no item object is needed.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the ViewHolder pattern. The click animation and listener are attached only when a
         * cell is inflated, while level and isLocked are rewritten on every bind so a click reads
         * the position shown now.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.campaign_select_level_item, parent, false);
                holder.title = (TextView) convertView.findViewById(com.tordevia.braingames.R.id.title);
                holder.stars = (ImageView) convertView.findViewById(R.id.stars);

                AnimationUtils.setupOnClickAnimation(convertView, 1.3f);
                convertView.setOnClickListener(this);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Positions are 0-based, but displayed numbers start at 1.
            String title = String.valueOf(position + 1);

            int stars = R.drawable.stars_empty;
            holder.isLocked = false;

            int levelState = SharedObjects.getCampaignManager().getLevelState(mCampaignType, mCampaignStage, position);
            // Only the 1-star, 2-star and help states are matched by name. Help shows full stars
            // like 2 stars, and every other state goes to default, which also decides the lock.
            switch (levelState) {
                default:
                    // Only unsolved levels can be locked
                    holder.isLocked = SharedObjects.getCampaignManager().isLevelLocked(mCampaignType, mCampaignStage, position);
                    if (holder.isLocked) {
                        stars = R.drawable.stars_locked;
                    }
                    break;
                case CampaignManager.LEVEL_COMPLETED_1_STAR:
                    stars = R.drawable.stars_half;
                    break;
                case CampaignManager.LEVEL_COMPLETED_2_STAR:
                case CampaignManager.LEVEL_HELP:
                    stars = R.drawable.stars_full;
                    break;
            }

            // The background follows only the lock flag, so a completed level always gets the
            // normal background.
            int bgDrawable = holder.isLocked ? R.drawable.campaign_level_locked_bg : R.drawable.campaign_level_bg;

            convertView.setBackgroundResource(bgDrawable);
            holder.title.setText(title);
            holder.title.setTextColor(Color.WHITE);
            holder.stars.setImageResource(stars);
            holder.level = position;

            return convertView;
        }

        /**
         * Locked cells do nothing. For others, the game becomes the current game and the load
         * screen's game before the switch. Disabling the hide animation keeps this screen in place
         * until the switch time ends.
         */
        @Override
        public void onClick(View v) {

            ViewHolder viewHolder = (ViewHolder) v.getTag();
            int level = viewHolder.level;
            boolean isLocked = viewHolder.isLocked;

            if (!isLocked) {
                final SokobanGameLevel game = SharedObjects.getCampaignManager().getLevel(mCampaignType, mCampaignStage, level);

                LayoutController layoutController = SharedObjects.getLayoutController();
                LoadScreen loadScreen = layoutController.getLoadScreen();
                SharedObjects.setCurrentGame(game);
                loadScreen.setGame(game);
                disableHideAnimaiton();
                layoutController.switchScreens(CamapignSelectLevel.this, loadScreen.setSourceScreen(CamapignSelectLevel.this));
            }
        }

        private class ViewHolder {
            public TextView title;
            public ImageView stars;
            public int level;
            public boolean isLocked;

        }
    }


    /**
     * Only the next createHideAnimation call is affected, since that call clears the flag.
     */
    public void disableHideAnimaiton() {
        mDisableHidAnimation = true;
    }

}
