/*
 * Shows the loading screen that prepares one game before play. createScreen fills in the game's
 * subtitles and either generates a board in the background, reuses a board the game already has,
 * or, in skip mode, hides the controls and backs out by itself after a short delay.
 * GenerateBoardTask reports progress and the finished board through the listener methods, and
 * onBoardReady stores the board and reveals the start button. startGame then hands the game to the
 * board controller and switches to the game screen. setGame and setSkipLoad have to be called
 * before createScreen, because createScreen reads both values.
 */
package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevia.braingames.GameAnalytics;
import com.tordevia.braingames.GameApplication;
import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.GameScreenController;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.android.utils.InterpolatorsPool;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.GenerateBoardTask;
import com.garvonix.garvonix.engine.SokobanBoard;
import com.garvonix.garvonix.engine.SokobanBoardBuilder;
import com.garvonix.garvonix.engine.SokobanBoardBuilderFactory;
import com.garvonix.garvonix.engine.SokobanGame;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.model.SokobanSettings;
import com.garvonix.ui.consts.Constants;

public class LoadScreen extends ScreenController implements
        GenerateBoardTask.GenerateBoardTaskListener {

    protected static final int REQUEST_CODE_SELECT_CONTROLS = 100;
    protected static final int REQUEST_CODE_SELECT_SPEED = 101;
    private static final String SCREEN_NAME = "LoadLevelActivity";

    /**
     * Hidden by default; onBoardReady makes it visible and enabled.
     */
    private View mStartButton;
    private ProgressBar mProgressBar;
    /**
     * Read by createScreen, so it must be set through setGame before the screen is built.
     */
    private SokobanGame mGame;
    /**
     * Non-null while a board is being generated; onBackPressed cancels it and startGame drops the
     * reference.
     */
    private GenerateBoardTask mGenerateBoardTask;
    /**
     * Start time of board generation in milliseconds, or null when an existing board was reused;
     * onBoardReady sends a timing event only when it is set.
     */
    private static Long mLoadTime;
    /**
     * Stays null until onBoardReady runs, which is what keeps startGame from doing anything before
     * a board exists.
     */
    private SokobanBoard mBoard;
    private ImageView mSelectSpeedImage;
    private ImageView mSelectControlsImage;
    /**
     * When true, createScreen shows only the game info and leaves again after 1200 ms instead of
     * loading a board.
     */
    private boolean mSkipLoad;
    /**
     * Set only in skip mode; onBackPressed removes the pending runnable so the delayed back press
     * cannot fire a second time.
     */
    private Handler mSkipHandler;
    private Runnable mSkipRunnable;


    public void setGame(SokobanGame game) {
        this.mGame = game;
    }

    @Override
    protected View createScreen(FrameLayout layout) {
        final Context context = layout.getContext();
        ViewGroup viewContainer = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.load__screen, layout,false);
        // Consumes taps on the empty container so they do nothing.
        viewContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prevent View touch to shift between views
            }
        });

        GameAnalytics analytics = GameApplication.GameAnalytics;
        // Cleared on every build so that a resumed game does not report a stale generation time.
        mLoadTime = null;

        mProgressBar = (ProgressBar) viewContainer.findViewById(R.id.activity_load_level_progress_bar);
        mStartButton = viewContainer.findViewById(R.id.activity_load_level_start_button);
        AnimationUtils.setupOnClickAnimation(mStartButton, 1.1f);
        mStartButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startGame();
                    }
                });

        // The speed button is shown for every game except SokobanGameChallange instances.
        initSpeedSelectionButton(viewContainer, !(mGame instanceof SokobanGameChallange));
        initControlsSelectionButton(viewContainer);


        TextView gameType = (TextView) viewContainer.findViewById(R.id.activity_load_level_game_type);
        TextView gameProperties = (TextView) viewContainer.findViewById(R.id.activity_load_level_game_properties);
        TextView gameSeed = (TextView) viewContainer.findViewById(R.id.activity_load_level_game_seed);
        // With no game, all three subtitle lines collapse; with a game, each line gets its own
        // subtitle from the game.
        if (mGame != null) {
            gameType.setVisibility(View.VISIBLE);
            gameProperties.setVisibility(View.VISIBLE);
            gameSeed.setVisibility(View.VISIBLE);
            gameType.setText(mGame.getSubTitle1(getResources()));
            gameProperties.setText(mGame.getSubTitle2(
                    getResources()));
            gameSeed.setText(mGame.getSubTitle3(getResources()));
        } else {
            gameType.setVisibility(View.GONE);
            gameProperties.setVisibility(View.GONE);
            gameSeed.setVisibility(View.GONE);
        }

        // Skip mode hides the progress bar, the start button and both selection buttons, then
        // schedules a back press through the layout controller.
        if(mSkipLoad){
            mProgressBar.setVisibility(View.GONE);
            mStartButton.setVisibility(View.GONE);
            mSelectSpeedImage.setVisibility(View.GONE);
            mSelectControlsImage.setVisibility(View.GONE);
            mSkipHandler = new Handler();
            mSkipRunnable = new Runnable() {
                @Override
                public void run() {
                    SharedObjects.getLayoutController().onBackPressed();
                }
            };
            mSkipHandler.postDelayed(mSkipRunnable, 1200);
        } else {
            // A game with no board gets a new one built from its matching builder; a game that
            // already has a board is reported as resumed and goes straight to onBoardReady.
            if (mGame.getBoard() == null) {
                analytics.sendEvent(SCREEN_NAME, "New Game", "Create", mGame.getGameTypeForPublish());
                mLoadTime = System.currentTimeMillis();
                SokobanBoardBuilder builder = SokobanBoardBuilderFactory.getSokobanBoardBuilder(mGame);
                mGenerateBoardTask = new GenerateBoardTask(this);
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of waiting in the default serial queue.
                mGenerateBoardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, builder);
            } else {
                analytics.sendEvent(SCREEN_NAME, "New Game", "Resume", mGame.getGameTypeForPublish());
                // Called synchronously here, so the start button is ready before the screen has
                // even been returned.
                onBoardReady(mGame.getBoard());
            }
        }

        // The view starts one screen above its place, and createShowAnimation slides it down to 0.
        int screenHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();
        viewContainer.setTranslationY(-screenHeight);

        return viewContainer;
    }

    private Resources getResources() {
        return getActivity().getResources();
    }

    @Override
    protected void refreshScreen() {
        // Nothing currently
    }

    /**
     * Uses the same downward slide as the show animation, shortened to 200 ms.
     */
    @Override
    protected Animator createBringToFrontAnimation() {
        return createShowAnimation().setDuration(200);
    }

    /**
     * Bringing this screen to the back slides it fully off the top, the same as hiding it.
     */
    @Override
    protected Animator createBringToBackAnimation() {
        return createHideAnimation();
    }

    /**
     * Opening an option window slides its selection button up out of view, so on return the icons
     * are refreshed from the current settings and both buttons slide back down.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSelectControls();
        showSelectionButton(mSelectControlsImage);
        updateSelectSpeed();
        showSelectionButton(mSelectSpeedImage);
    }

    @Override
    protected int getScreenIndex() {
        return SCREEN_INDEX_TOP; // Unmanaged Screen...
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    /**
     * Animates translationY from wherever the container is now to 0, which is the slide-in from
     * one screen height above set up in createScreen.
     */
    @Override
    protected Animator createShowAnimation() {
        int duration = Constants.Animation.SCREEN_SWITCH_DURATION;
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(getViewContainer(),
                "translationY", 0);
        transYAnim.setDuration(duration);
        transYAnim.setInterpolator(InterpolatorsPool.DecelerateInterpolator);
        return transYAnim;
    }

    /**
     * Slides the container up by one full screen height over 300 ms while speeding up, so it
     * leaves through the top edge.
     */
    @Override
    protected Animator createHideAnimation() {
        int screenHeight = GameContextProvider.GameActivity.GamePlatformInfo.getScreenHeight();
        ObjectAnimator transYAnim = ObjectAnimator.ofFloat(getViewContainer(),
                "translationY", -screenHeight);
        transYAnim.setInterpolator(InterpolatorsPool.AccelerateInterpolator);
        transYAnim.setDuration(300);
        return transYAnim;
    }

    /**
     * Back navigation goes to whichever screen opened this one.
     */
    @Override
    public GameScreenController getParentScreen() {
        return getSourceScreen();
    }

    /**
     * Opening the controls window waits until the hide animation ends, so the button is already
     * off-screen when the window appears.
     */
    private void initControlsSelectionButton(ViewGroup container) {
        mSelectControlsImage = (ImageView) container.findViewById(R.id.controls_selections_image);
        AnimationUtils.setupOnClickAnimation(mSelectControlsImage, 1.05f);
        mSelectControlsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectionButton(mSelectControlsImage, true,new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Do Nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // Do Nothing
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LayoutController layout = SharedObjects.getLayoutController();
                        layout.openWindow(layout.getGameOptionControlsWindow());
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Do Nothing
                    }
                });
            }
        });

        // The icon is set first, then the button is moved up instantly and slid back down, which
        // makes it drop into place when the screen is built.
        updateSelectControls();
        // Hide the button at first
        hideSelectionButton(mSelectControlsImage, false, null);
        showSelectionButton(mSelectControlsImage);
    }


    /**
     * When show is false the button is only hidden and gets no click listener or entry animation.
     */
    private void initSpeedSelectionButton(ViewGroup container, boolean show) {
        mSelectSpeedImage = (ImageView) container.findViewById(R.id.speed_selections_image);
        if (show) {
            mSelectSpeedImage.setVisibility(View.VISIBLE);
            AnimationUtils.setupOnClickAnimation(mSelectSpeedImage, 1.05f);
            mSelectSpeedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSelectionButton(mSelectSpeedImage, true, new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Do Nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // Do Nothing
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            LayoutController layout = SharedObjects.getLayoutController();
                            layout.openWindow(layout.getGameOptionSpeedWindow());
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Do Nothing
                        }
                    });
                }
            });
            updateSelectSpeed();
            // Hide the button at first
            hideSelectionButton(mSelectSpeedImage, false, null);
            showSelectionButton(mSelectSpeedImage);
        } else {
            mSelectSpeedImage.setVisibility(View.GONE);
        }
    }


    /**
     * Slides the button back to its laid-out position over 300 ms, starting after a 100 ms delay
     * and slowing down as it lands.
     */
    private void showSelectionButton(View selectionButton) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(selectionButton, "translationY", 0);
        objectAnimator.setDuration(300);
        objectAnimator.setStartDelay(100);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }

    /**
     * Moves the button up by its own height plus 50 px; with a height of 120 that is a
     * translationY of -170. With animate false the duration is 0, so it jumps there at once. The
     * listener, if given, gets the animation's callbacks.
     */
    private void hideSelectionButton(View selectionButton, boolean animate, Animator.AnimatorListener listener) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(selectionButton, "translationY", -(selectionButton.getHeight() + 50));
        objectAnimator.setDuration(animate ? 300 : 0);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        if (listener != null) {
            objectAnimator.addListener(listener);
        }
        // Renders the button into a hardware layer while it is animated.
        selectionButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        objectAnimator.start();

    }


    /**
     * Each control scheme picks an icon. Any other value keeps the keys icon.
     */
    private void updateSelectControls() {
        int res = R.drawable.controls_keys;
        switch (SokobanSettings.getSelectedControls()) {
            case SokobanSettings.CONTROL_KEYS:
                res = R.drawable.controls_keys;
                break;
            case SokobanSettings.CONTROL_SWIPE:
                res = R.drawable.controls_swipe;
                break;
            case SokobanSettings.CONTROL_BOX_MOVE:
                res = R.drawable.controls_auto3;
                break;
        }
        mSelectControlsImage.setImageResource(res);

    }

    /**
     * Speed values 0 to 6 each select the icon with the same number; any other value keeps
     * speed_boost_0.
     */
    private void updateSelectSpeed() {
        int res = R.drawable.speed_boost_0;
        switch (SokobanSettings.getSelectedSpeed()) {
            case 0:
                res = R.drawable.speed_boost_0;
                break;
            case 1:
                res = R.drawable.speed_boost_1;
                break;
            case 2:
                res = R.drawable.speed_boost_2;
                break;
            case 3:
                res = R.drawable.speed_boost_3;
                break;
            case 4:
                res = R.drawable.speed_boost_4;
                break;
            case 5:
                res = R.drawable.speed_boost_5;
                break;
            case 6:
                res = R.drawable.speed_boost_6;
                break;
        }
        mSelectSpeedImage.setImageResource(res);
    }

    /**
     * Leaving this screen stops any board generation with an interrupt, cancels a pending
     * skip-mode back press and asks the board controller to load its next game before the base
     * class handles the back press itself.
     */
    @Override
    public boolean onBackPressed(){
        if (mGenerateBoardTask != null){
            mGenerateBoardTask.cancel(true);
            mGenerateBoardTask = null;
        }
        if (mSkipHandler != null){
            mSkipHandler.removeCallbacks(mSkipRunnable);
            mSkipRunnable = null;
            mSkipHandler = null;
        }
        SharedObjects.getLayoutController().getBoardController().loadNextGame();
        return super.onBackPressed();
    }

    /**
     * Does nothing until a board is ready. After that it attaches the board to the game, registers
     * the game with the board controller and the shared objects, and opens the game screen with
     * this screen's own source, so backing out of the game skips the load screen.
     */
    protected void startGame() {

        if (mBoard != null) {
            mGenerateBoardTask = null;
            mGame.setBoard(mBoard);
            LayoutController layout = SharedObjects.getLayoutController();
            BoardController boardController = layout.getBoardController();
            boardController.setGame(mGame);
            SharedObjects.setCurrentGame(mGame);
            layout.switchScreens(this, layout.getGameController().setSourceScreen(getSourceScreen()));
        }
    }

    /**
     * Called with the task's progress; max is set before progress so the bar always gets the right
     * range.
     */
    @Override
    public void onProgerssUpdate(int progress, int max) {
        mProgressBar.setMax(max);
        mProgressBar.setProgress(progress);
    }

    /**
     * Listener callback for a finished board, also called directly in the resume path. Setting the
     * progress to 1 of 1 fills the bar.
     */
    @Override
    public void onBoardReady(SokobanBoard board) {
        onProgerssUpdate(1, 1);
        mStartButton.setEnabled(true);
        mStartButton.setVisibility(View.VISIBLE);
        mBoard = board;
        // For example, a build started at 10000 ms and finished at 12500 ms reports 2500 ms. This
        // happens only when the board was generated, not when it was reused.
        if (mLoadTime != null) {
            long loadTime = System.currentTimeMillis() - mLoadTime;
            GameAnalytics analytics = GameApplication.GameAnalytics;
            analytics.sendTiming(SCREEN_NAME, "New Game", "Build Level", loadTime, mGame.getGameTypeForPublish());
        }
    }

    /**
     * Takes effect only if called before createScreen.
     */
    public void setSkipLoad(boolean skipLoad) {
        mSkipLoad = skipLoad;
    }
}
