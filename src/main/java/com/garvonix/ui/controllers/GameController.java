package com.garvonix.ui.controllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.tordevia.braingames.physics.Direction;
import com.garvonix.campaign.CampaignManager;
import com.garvonix.garvonix.GameResultScreen;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanBoardView;
import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.garvonix.engine.ActionData;
import com.garvonix.garvonix.engine.BoardData;
import com.garvonix.garvonix.engine.SokobanBoard;
import com.garvonix.garvonix.engine.SokobanGame;
import com.garvonix.garvonix.engine.SokobanGameChallange;
import com.garvonix.garvonix.engine.SokobanGameLevel;
import com.garvonix.garvonix.model.SokobanHero;
import com.garvonix.garvonix.model.SokobanPlayer;
import com.garvonix.garvonix.model.SokobanSettings;
import com.garvonix.utils.AndroidUtils;
import com.garvonix.garvonix.utils.OnSwipeGestureListener;
import com.garvonix.garvonix.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs a game screen. It turns keys, joystick, swipes and paths into board moves, charges coins
 * and time, drives the clock loop and the solution replay, and opens the result screen.
 */
public class GameController extends ScreenController implements SokobanBoard.SokobanBoardListener, SokobanBoardView.SokobanBoardViewListener {

    private static final String SCREEN_NAME = "Game Controller";
    /**
     * Upper bound on queued swipe directions. Path steps from onPlayerPathSet are not limited by
     * it.
     */
    private static final int SWIPE_ACTIONS_LIMIT = 3;

    private TopBarController mTopBar;
    private BottomBarController mBottomBar;
    private LayoutController mLayoutController;
    private BoardController mBoardController;
    private SokobanBoardView mGameView;
    private boolean mIsWin = false;
    private boolean mIsTimeOver = false;
    /**
     * Time still to be added to the clock, in ms, drained one second per tick.
     */
    private Long mTimePenalty = 0L;
    private boolean mHelpOn = false;
    private Runnable mSkipLevelAccept = new Runnable() {

        @Override
        public void run() {
            LayoutController lc = SharedObjects.getLayoutController();
            SokobanGameLevel sgl = (SokobanGameLevel) mGame;
            // A stage's last level cannot be skipped. For it this only closes the window.
            if (sgl.getLevel() < CampaignManager.LEVELS_PER_STAGE - 1) {
                int levelState = SharedObjects.getCampaignManager().getLevelState(sgl.getBoxCount(), sgl.getStage(), sgl.getLevel());
                // State 0 means the level has not been passed, so the skip must be paid; otherwise
                // it is free.
                if (levelState == 0) {
                    int playerCoins = mPlayer.getCoins();
                    int skipCost = SharedObjects.getCampaignManager().getSkipCost();
                    if (skipCost > playerCoins) {
                        GetCoinsScreen gcs = lc.getGetCoinsScreen();
                        gcs.setNeedCoins(createLevelSkipAlertWindow(), skipCost - playerCoins);
                        lc.openWindow(gcs);
                        // Returns without closing so the get-coins window stays on top.
                        return;
                    } else {
                        SharedObjects.getCampaignManager().onLevelSkip();
                        mPlayer.payCoins(skipCost);
                    }
                    sgl.skip();
                    mGame.endGame();
                    startGameResultActivity();
                } else {
                    sgl.skip();
                    mGame.endGame();
                    startGameResultActivity();
                }
            }
            lc.closeWindow();
        }
    };
    private Runnable mHelpLevelAccept = new Runnable() {

        @Override
        public void run() {
            LayoutController lc = SharedObjects.getLayoutController();
            SokobanGameLevel sgl = (SokobanGameLevel) mGame;
            int state = SharedObjects.getCampaignManager().getLevelState(sgl.getBoxCount(), sgl.getStage(), sgl.getLevel());
            // Viewing the solution is free once the level has at least two stars.
            if (CampaignManager.getStarCount(state) < 2) {
                int playerCoins = mPlayer.getCoins();
                int helpCost = SharedObjects.getCampaignManager().getHelpCost();
                if (helpCost > playerCoins) {
                    GetCoinsScreen gcs = lc.getGetCoinsScreen();
                    gcs.setNeedCoins(createLevelHelpAlertWindow(), helpCost - playerCoins);
                    lc.openWindow(gcs);
                    return;
                } else {
                    SharedObjects.getCampaignManager().onLevelHelp();
                    mPlayer.payCoins(helpCost);
                }
                sgl.help();
                mGame.endGame();
                startGameHelp(sgl);
            } else {
                sgl.help();
                mGame.endGame();
                startGameHelp(sgl);
            }
            lc.closeWindow();
        }
    };
    private Boolean mStartedResultActivity = false;
    private TextView mUndoCostView;
    private TextView mRestartCostView;
    private TextView mTimePenaltyView;
    private View mKeysContainer;
    private View mJoystick;
    private View mJoystickCircle;
    private double mJoystickRadius;
    private double mJoystickSensitivity;
    private int mJoystickPadSectionSize;
    private View mArrowUp;
    private View mArrowRight;
    private View mArrowDown;
    private View mArrowLeft;
    private View mButtonUndo;
    private View mButtonRestart;
    private View mButtonHelp;
    private View mButtonMenu;
    private SokobanPlayer mPlayer;
    /**
     * Clock tick length in ms while a penalty or coin payment is draining. updateGameClock lowers
     * it toward 10 and resets it to 105.
     */
    private int mTimeUpdateDelayForPenalty = 105;
    private SokobanGame mGame;
    private Handler mHandler;
    /**
     * Coins promised by undo but not yet taken from the player.
     */
    private Integer mCoinsToPay = 0;
    private TextView mPlayerCoinsCount;
    private TextView mPlayerCoinsPay;
    private LinearLayout mHeroSuperPowers;
    /**
     * Directions waiting to be played, head first. The head stays queued until its move is done or
     * refused.
     */
    private LinkedList<Direction> mActionsQueue = new LinkedList<Direction>();
    /**
     * Direction held by an arrow key or the joystick; null when nothing is held.
     */
    private Direction mMoveDirection;
    // help controllers
    private View mHelpContainer;
    private int mHelpMove;
    private int mHelpMaxMove;
    private TextView mHelpMovesText;
    private View mHelpBack;
    private View mHelpNext;
    private View mHelpExit;
    private ArrayList<Direction> mHelpDirections;
    private ArrayList<Integer> mHelpPlayerLocation;
    private OnSwipeGestureListener mSwipeDetectorListener = new OnSwipeGestureListener() {
        @Override
        public void onSwipeRight() {
            addAction(Direction.RIGHT);
        }

        @Override
        public void onSwipeLeft() {
            addAction(Direction.LEFT);
        }

        @Override
        public void onSwipeTop() {
            addAction(Direction.UP);
        }

        @Override
        public void onSwipeBottom() {
            addAction(Direction.DOWN);
        }
    };

    private View.OnClickListener mGameButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.game_button_menu: {
                    LayoutController lc = SharedObjects.getLayoutController();
                    lc.openWindow(lc.getGameMenuWindow()
                            .setGame(mGame)
                            .setSourceScreen(getSourceScreen()));
                    break;
                }
                case R.id.game_button_undo: {
                    if (!mGame.isUndoFree()) {
                        int coinsCost = mPlayer.getHero().getUndoCoinsCost();
                        // If the player cannot cover the cost, the get-coins screen has been
                        // opened and the undo is skipped.
                        if (!payCoins(coinsCost)) break;
                    }
                    // The queue is cleared before undoing so pending swipes do not replay onto the
                    // restored position.
                    mActionsQueue.clear();
                    SokobanBoard board = mGame.getBoard();
                    board.undo();
                    break;
                }
                case R.id.game_button_restart:
                    // Restart costs time only in games that show the time penalty view, which
                    // setupGameTime limits to non-campaign games.
                    if (mTimePenaltyView != null) {
                        long timeCost = mPlayer.getHero().getRestartTimeCost();
                        addTimePenalty(timeCost);
                        showTimePenalty();
                    }
                    mActionsQueue.clear();
                    if (mGame != null) {
                        SokobanBoard sokobanBoard = mGame.getBoard();
                        if (sokobanBoard != null) {
                            sokobanBoard.restart();
                        }
                    }
                    break;
                case R.id.game_button_help:
                    onLevelHelpClick();
                    break;
            }
        }

    };
    private View.OnTouchListener mArrowTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    // do this to clear any other button action
                    clearMoveAction();
                    startMoveAction(getDirection(id));
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    // Lifting the finger stops the repeated move, and onPlayerMoveDone then falls
                    // back to the queue.
                    clearMoveAction();
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    clearMoveAction();
                    break;
            }
            return true;
        }
    };
    Runnable mUIUpdate = new Runnable() {
        @Override
        public void run() {
            long delay = updateGameClock();
            // stopUIUpdate sets mHandler to null, which ends this self-rescheduling loop.
            if (mHandler != null) {
                mHandler.postDelayed(mUIUpdate, delay);
            }
        }

    };

    @Override
    protected View createScreen(FrameLayout container) {
        Context context = getActivity();
        Resources resources = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup viewContainer = (ViewGroup) inflater.inflate(R.layout.game_controller, container, false);

        mPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());
        mLayoutController = SharedObjects.getLayoutController();
        mTopBar = mLayoutController.getTopBar();
        mBottomBar = mLayoutController.getBottomBarController();
        mBoardController = SharedObjects.getBoardController();

        // Starts invisible; createShowAnimation fades it in after 300 ms.
        viewContainer.setAlpha(0f);
        mGameView = SharedObjects.getLayoutController().getBoardController().getGameView();
        mJoystickRadius = Math.ceil(AndroidUtils.convertDpToPixel(57.0f, resources));
        mJoystickSensitivity = Math.ceil(AndroidUtils.convertDpToPixel(25.0f, resources));
        mJoystickPadSectionSize = resources.getDimensionPixelSize(R.dimen.game_keypad_button_width);

        // fix touches on transparent regions
        viewContainer.findViewById(R.id.game_buttons_state_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps taps on these bars from passing through to views
                // underneath.
                return true;
            }
        });
        viewContainer.findViewById(R.id.game_buttons_manage_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mKeysContainer = viewContainer.findViewById(R.id.game_joystick_container);
        mJoystick = viewContainer.findViewById(R.id.game_joystick);
        mJoystickCircle = viewContainer.findViewById(R.id.game_joystick_circle);

        mJoystick.setOnTouchListener(new View.OnTouchListener() {
            private int _xDelta;
            private int _yDelta;
            private double _cos45 = Math.cos(Math.toRadians(45.0));
            private double _sin45 = Math.sin(Math.toRadians(45.0));

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                int newX;
                int newY;
                RelativeLayout.LayoutParams lParams;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lParams = (RelativeLayout.LayoutParams) mJoystick
                                .getLayoutParams();
                        // Records where on the knob the finger landed, so later moves keep that
                        // grip point instead of jumping the knob's corner to the finger.
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                        alphaAnimation.setDuration(200);
                        mJoystickCircle.startAnimation(alphaAnimation);
                        mJoystickCircle.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        clearMoveAction();
                        lParams = (RelativeLayout.LayoutParams) mJoystick
                                .getLayoutParams();
                        // Releasing snaps the knob back to its rest margins.
                        lParams.leftMargin = mJoystickPadSectionSize;
                        lParams.topMargin = mJoystickPadSectionSize;
                        mJoystick.setLayoutParams(lParams);
                        alphaAnimation = new AlphaAnimation(1f, 0f);
                        alphaAnimation.setDuration(200);
                        mJoystickCircle.startAnimation(alphaAnimation);
                        mJoystickCircle.setVisibility(View.GONE);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        lParams = (RelativeLayout.LayoutParams) mJoystick
                                .getLayoutParams();
                        // Offset of the knob from its rest position, which is a margin of
                        // mJoystickPadSectionSize on both axes. _xDelta and _yDelta keep the
                        // finger's grip point from ACTION_DOWN.
                        newX = X - _xDelta - mJoystickPadSectionSize;
                        newY = Y - _yDelta - mJoystickPadSectionSize;
                        double distance = Math.sqrt(Math.pow(newX, 2)
                                + Math.pow(newY, 2));
                        // keep the joystick inside its circle
                        if (distance > mJoystickRadius) {
                            // Scales the offset back onto the circle edge. With a 57 px radius,
                            // (80, 60) at distance 100 becomes (45, 34). The distance passed on
                            // below stays the unclamped value.
                            newX = (int) (newX * mJoystickRadius / distance);
                            newY = (int) (newY * mJoystickRadius / distance);
                        }
                        lParams.leftMargin = mJoystickPadSectionSize + newX;
                        lParams.topMargin = mJoystickPadSectionSize + newY;
                        mJoystick.setLayoutParams(lParams);
                        performJoystickAction(newX, newY, distance);
                        break;
                }
                return true;
            }

            private void performJoystickAction(int x, int y, double distance) {
                // Drags shorter than the sensitivity distance form a dead zone and stop any held
                // move.
                if (distance > mJoystickSensitivity) {
                    // rotate by 45 degrees so each quadrant maps to one direction
                    int diffY = (int) (x * _cos45 - y * _sin45);
                    int diffX = (int) (x * _sin45 + y * _cos45);
                    Direction direction;

                    if (diffY > 0) {
                        if (diffX > 0) {
                            direction = Direction.RIGHT;
                        } else {
                            direction = Direction.UP;
                        }
                    } else {
                        if (diffX > 0) {
                            direction = Direction.DOWN;
                        } else {
                            direction = Direction.LEFT;
                        }
                    }
                    startMoveAction(direction);
                } else {
                    // do this to clear any other button action
                    clearMoveAction();
                }
            }
        });

        mArrowUp = viewContainer.findViewById(R.id.game_keyped_up);
        mArrowUp.setOnTouchListener(mArrowTouchListener);
        mArrowRight = viewContainer.findViewById(R.id.game_keyped_right);
        mArrowRight.setOnTouchListener(mArrowTouchListener);
        mArrowDown = viewContainer.findViewById(R.id.game_keyped_down);
        mArrowDown.setOnTouchListener(mArrowTouchListener);
        mArrowLeft = viewContainer.findViewById(R.id.game_keyped_left);
        mArrowLeft.setOnTouchListener(mArrowTouchListener);

        SokobanGame currentGame = SharedObjects.getLayoutController().getBoardController().getCurrentGame();

        mButtonUndo = viewContainer.findViewById(R.id.game_button_undo);
        AnimationUtils.setupOnClickAnimation(mButtonUndo, 1.2f);
        mButtonUndo.setOnClickListener(mGameButtonClickListener);

        mButtonRestart = viewContainer.findViewById(R.id.game_button_restart);
        AnimationUtils.setupOnClickAnimation(mButtonRestart, 1.2f);
        mButtonRestart.setOnClickListener(mGameButtonClickListener);

        mButtonMenu = viewContainer.findViewById(R.id.game_button_menu);
        AnimationUtils.setupOnClickAnimation(mButtonMenu, 1.2f);
        mButtonMenu.setOnClickListener(mGameButtonClickListener);

        mButtonHelp = viewContainer.findViewById(R.id.game_button_help);
        // The help button is wired only for campaign levels, since its handlers cast the game to
        // SokobanGameLevel.
        boolean isCampaign = currentGame instanceof SokobanGameLevel;
        if (isCampaign) {
            AnimationUtils.setupOnClickAnimation(mButtonHelp, 1.2f);
            mButtonHelp.setOnClickListener(mGameButtonClickListener);
        } else {
            mButtonHelp.setVisibility(View.GONE);
        }

        // Coin costs and the time penalty are shown only outside campaign levels. Those views stay
        // null otherwise, which refreshInformation and the restart handler check.
        setupPlayerCoins(viewContainer, !isCampaign);
        setupGameTime(viewContainer, isCampaign ? false : true);
        initializeGame(currentGame);

        return viewContainer;
    }

    private SokobanGame getGame() {
        return SharedObjects.getBoardController().getCurrentGame();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActiveControls();
        mBoardController.unblur();
        mTopBar.startGameMode(getGame());
        mBottomBar.hide();
        mGameView.setSokobanBoardViewListener(this);
        startUIUpdate();
        mGameView.forceFullDraw();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopUIUpdate();
        if (mBoardController != null) {
            mBoardController.blur();
        }
        mLayoutController.removeGameController();
    }

    @Override
    protected void refreshScreen() {
    }

    @Override
    protected int getScreenIndex() {
        return SCREEN_INDEX_TOP;
    }

    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    @Override
    protected Animator createShowAnimation() {
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(getViewContainer(), "alpha", 0.0f, 1.0f);
        showAnimator.setDuration(400);
        showAnimator.setStartDelay(300);
        return showAnimator;
    }

    @Override
    protected Animator createHideAnimation() {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(getViewContainer(), "alpha", 1.0f, 0.0f);
        return hideAnimator;
    }

    @Override
    public ScreenController getParentScreen() {
        return SharedObjects.getLayoutController().getMainMenuScreen();
    }

    private void setupGameTime(ViewGroup viewContainer, boolean shouldShow) {
        if (shouldShow) {
            mTimePenaltyView = (TextView) viewContainer.findViewById(R.id.game_time_penalty_view);
            mTimePenaltyView.setVisibility(View.VISIBLE);
        }
    }

    private void setupPlayerCoins(ViewGroup viewContainer, boolean shouldShow) {
        if (shouldShow) {
            mPlayerCoinsPay = (TextView) viewContainer.findViewById(R.id.game_coin_penalty_view);
            mPlayerCoinsPay.setVisibility(View.VISIBLE);
            View undoCostContainer = viewContainer.findViewById(R.id.game_data_undo_container);
            mUndoCostView = (TextView) viewContainer.findViewById(R.id.game_data_undo_cost);
            View restartCostContainer = viewContainer.findViewById(R.id.game_data_restart_cost_container);
            mRestartCostView = (TextView) viewContainer.findViewById(R.id.game_data_restart_cost);
            undoCostContainer.setVisibility(View.VISIBLE);
            mUndoCostView.setVisibility(View.VISIBLE);
            restartCostContainer.setVisibility(View.VISIBLE);
            mRestartCostView.setVisibility(View.VISIBLE);
        }
    }

    private void setActiveControls() {
        // While a solution plays, the control scheme is left untouched so the keys stay hidden.
        if (!mHelpOn) {
            int controls = SokobanSettings.getSelectedControls();
            mGameView.setControls(controls);
            switch (controls) {
                // No selection and keys use the on-screen keys. Box move only hides the keys and
                // leaves the gesture listener and box move as they are.
                case SokobanSettings.CONTROL_NOT_SELECTED:
                case SokobanSettings.CONTROL_KEYS:
                    mKeysContainer.setVisibility(View.VISIBLE);
                    mGameView.setGestureDetectorListener(null);
                    mGameView.resetBoxMove();
                    break;
                case SokobanSettings.CONTROL_SWIPE:
                    mKeysContainer.setVisibility(View.GONE);
                    mGameView.setGestureDetectorListener(mSwipeDetectorListener);
                    mGameView.resetBoxMove();
                    break;
                case SokobanSettings.CONTROL_BOX_MOVE:
                    mKeysContainer.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void refreshInformation() {
        updatePlayerCoins();
        if (mHeroSuperPowers != null) {
            mPlayer.getHero().populateSuperPowers(mHeroSuperPowers);
        }

        if (mUndoCostView != null && mRestartCostView != null) {
            mUndoCostView.setText(String.valueOf(mPlayer.getHero().getUndoCoinsCost()));
            mRestartCostView.setText(StringUtils.formatMinClockMillisString(mPlayer.getHero().getRestartTimeCost()));
        }
    }

    private void updatePlayerCoins() {
        if (mPlayerCoinsCount != null) {
            mPlayerCoinsCount.setText(StringUtils.formatCoinsValue(mPlayer.getCoins()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mGame.startGame();
        refreshInformation();
        if (mGame instanceof SokobanGameChallange) {
            updateChallangeSettings();
        } else {
            updateCampaignSettings();
        }
        // A game restored in a finished state goes straight to the results.
        if (mGame.isLevelOver()) {
            mIsWin = true;
            mGame.endGame();
            startGameResultActivity();
        }
    }

    private void updateCampaignSettings() {
        float boost = 1;
        int selectedSpeed = SokobanSettings.getSelectedSpeed();
        switch (selectedSpeed) {
            case 1:
                boost = 0.8f;
                break;
            case 2:
                boost = 0.7f;
                break;
            case 3:
                boost = 0.5f;
                break;
            case 4:
                boost = 0.4f;
                break;
            case 5:
                boost = 0.2f;
                break;
            case 6:
                boost = 0.1f;
                break;
        }
        // The boosts are static and shared, and challenge games overwrite them from the hero, so
        // every campaign resume sets them again. Speed 0 or any unlisted value gives 1.
        SokobanGameSettings.MOVE_FRAME_DURATION_BOOST = SokobanGameSettings.PUSH_FRAME_DURATION_BOOST = boost;
    }

    private void updateChallangeSettings() {
        SokobanHero hero = mPlayer.getHero();
        SokobanGameSettings.MOVE_FRAME_DURATION_BOOST = hero.getMoveBoost();
        SokobanGameSettings.PUSH_FRAME_DURATION_BOOST = hero.getPushBoost();
    }

    @Override
    public void onPause() {
        saveGame();
        super.onPause();
    }

    private void saveGame() {
        mGame.saveGame(SharedObjects.getSharedPreference());
    }

    @Override
    public boolean onBackPressed() {
        LayoutController lc = SharedObjects.getLayoutController();
        AlertWindow aw = lc.getAlertWindow();

        // The solution replay gets its own exit text.
        if (mHelpOn) {
            aw.setTitle("Exit solution?");
            aw.setMessage("You will be able to watch the solution again anytime for free.");
        } else {
            aw.setTitle(mGame.getExitAlertTitle(getActivity().getResources()));
            aw.setMessage(mGame.getExitAlertContent(getActivity().getResources()));
        }
        aw.setShowAccept(true);
        aw.setAcceptRunnable(new Runnable() {
            @Override
            public void run() {
                // Campaign levels return straight to their source screen. Other games go through
                // the load screen with loading skipped and the game cleared.
                if (mGame instanceof SokobanGameLevel) {
                    SharedObjects.getLayoutController().openScreen(getSourceScreen());
                } else {
                    LayoutController layoutController = SharedObjects.getLayoutController();
                    LoadScreen loadScreen = layoutController.getLoadScreen();
                    loadScreen.setSkipLoad(true);
                    loadScreen.setSourceScreen(getSourceScreen());
                    loadScreen.setGame(null);
                    layoutController.openScreen(loadScreen);
                }
            }
        });
        aw.setShowCancel(true);
        lc.openWindow(aw);
        return true;
    }

    public void onLevelHelpClick() {
        LayoutController lc = SharedObjects.getLayoutController();
        lc.openWindow(createLevelHelpAlertWindow());
    }

    private AlertWindow createLevelHelpAlertWindow() {
        SokobanGameLevel sgl = (SokobanGameLevel) mGame;
        int state = SharedObjects.getCampaignManager().getLevelState(sgl.getBoxCount(), sgl.getStage(), sgl.getLevel());
        String message;
        if (CampaignManager.getStarCount(state) < 2) {
            int helpCost = SharedObjects.getCampaignManager().getHelpCost();
            message = "Get the solution and earn 2 stars!\n\nCost: " + String.valueOf(helpCost) + " coins" + "\nNext solution cost: " + String.valueOf(helpCost + 40) + " coins" + "\n\nAre you sure you want to see the solution?";
        } else {
            message = "You already solved this level so you can see the solution for free!\n\nAre you sure you want to see the solution?";
        }
        LayoutController lc = SharedObjects.getLayoutController();
        AlertWindow aw = lc.getAlertWindow();
        aw.setTitle("Level Solution");
        aw.setMessage(message);
        aw.setShowAccept(true);
        aw.setAcceptRunnable(mHelpLevelAccept);
        aw.setShowCancel(true);
        return aw;
    }

    public void onLevelSkipClick() {
        LayoutController lc = SharedObjects.getLayoutController();
        lc.openWindow(createLevelSkipAlertWindow());
    }

    private AlertWindow createLevelSkipAlertWindow() {
        SokobanGameLevel sgl = (SokobanGameLevel) mGame;
        String message;
        boolean showAccept = true;
        if (sgl.getLevel() < CampaignManager.LEVELS_PER_STAGE - 1) {
            int state = SharedObjects.getCampaignManager().getLevelState(sgl.getBoxCount(), sgl.getStage(), sgl.getLevel());
            if (state == 0) {
                int skipCost = SharedObjects.getCampaignManager().getSkipCost();
                message = "Skipping the level will unlock the next level,\nbut you will earn no stars.\n\nCost: " + String.valueOf(skipCost) + " coins" + "\nNext skip cost: " + String.valueOf(skipCost + 20) + " coins" + "\n\nAre you sure you want to skip the level?";
            } else {
                message = "You already unlocked the next level so you can skip for free!\n\nAre you sure you want to skip the level?";
            }
        } else {
            // Accept is hidden, so mSkipLevelAccept cannot be triggered from this window.
            message = "This is the last level in this stage. You can't skip it.";
            showAccept = false;
        }
        LayoutController lc = SharedObjects.getLayoutController();
        AlertWindow aw = lc.getAlertWindow();
        aw.setTitle("Skip Level");
        aw.setMessage(message);
        aw.setShowAccept(showAccept);
        aw.setAcceptRunnable(mSkipLevelAccept);
        aw.setShowCancel(true);
        return aw;
    }

    private void startGameHelp(SokobanGameLevel sokobanGameLevel) {
        // The solution is taken from the board data once finalizeLevel has run. The board is then
        // restarted so the replay starts from the first position.
        sokobanGameLevel.finalizeLevel();
        BoardData data = sokobanGameLevel.getBoard().getData();
        mHelpOn = true;
        mHelpMove = 0;
        mHelpMaxMove = data.moves;
        mHelpDirections = data.directions;
        mHelpPlayerLocation = data.playerLocationList;
        mGame.getBoard().restart();
        mKeysContainer.setVisibility(View.GONE);
        mButtonUndo.setVisibility(View.GONE);
        mButtonRestart.setVisibility(View.GONE);
        mButtonHelp.setVisibility(View.GONE);
        mButtonMenu.setVisibility(View.GONE);
        // Listeners are installed only the first time the solution opens; later openings reuse
        // them.
        if (mHelpContainer == null) {
            mHelpContainer = getViewContainer().findViewById(R.id.help_container);
            mHelpContainer.setVisibility(View.VISIBLE);
            mHelpBack = getViewContainer().findViewById(R.id.help_step_back);
            mHelpBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (mHelpContainer) {
                        if (mHelpMove > 0) {
                            // Steps back by undoing one board move per solution step.
                            mGame.getBoard().undo();
                            mHelpMove--;
                            updateHelpControllers();
                        }
                    }
                }
            });
            mHelpNext = getViewContainer().findViewById(R.id.help_step_next);
            mHelpNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (mHelpContainer) {
                        if (mHelpMove < mHelpMaxMove) {
                            // Before each step the player is placed at the location recorded for
                            // that step, so the direction is applied from the position the
                            // solution expects.
                            mGame.getBoard().setPlayer(mHelpPlayerLocation.get(mHelpMove));
                            startMoveAction(mHelpDirections.get(mHelpMove));
                            mHelpMove++;
                            updateHelpControllers();
                        }
                    }
                }
            });
            mHelpMovesText = (TextView) getViewContainer().findViewById(R.id.help_push_count);
            mHelpExit = getViewContainer().findViewById(R.id.help_exit);
            AnimationUtils.setupOnClickAnimation(mHelpExit, 1.2f);
            mHelpExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGameResultActivity();
                }
            });
        }
        updateHelpControllers();
    }

    private void updateHelpControllers() {
        if (mHelpMove == 0) {
            mHelpBack.setEnabled(false);
        } else {
            mHelpBack.setEnabled(true);
        }
        if (mHelpMove < mHelpMaxMove) {
            mHelpNext.setEnabled(true);
        } else {
            mHelpNext.setEnabled(false);
        }
        // Shows progress as step/total, e.g. "3/12".
        mHelpMovesText.setText(String.valueOf(mHelpMove) + "/" + String.valueOf(mHelpMaxMove));
    }

    private void initializeGame(SokobanGame game) {
        mGame = game;
        mGameView.setGameModel(mGame);
        mGame.getBoard().addListener(this);
        updateSokobanBoardState();
    }

    protected void startGameResultActivity() {
        // Board callbacks may arrive off the UI thread, so the screen switch is posted there.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Several paths can end the game: clock timeout, the last move, resuming a
                // finished level, or leaving the solution. This flag makes the result screen open
                // only once and keeps startUIUpdate from restarting the clock.
                if (!mStartedResultActivity) {
                    mStartedResultActivity = true;
                    stopUIUpdate();
                    // show the result screen
                    LayoutController lc = SharedObjects.getLayoutController();
                    GameResultScreen grs = lc.getGameResultScreen();
                    SharedObjects.setCurrentGame(mGame);
                    grs.setBackToScreen(getSourceScreen());
                    lc.switchScreens(GameController.this, grs.setSourceScreen(getSourceScreen()));
                }
            }
        });
    }

    private long updateGameClock() {
        // Requires a SokobanGameChallange, and the clock loop never starts for game type 4. This
        // method also writes to mTimePenaltyView, which setupGameTime only assigns when the game
        // is not a SokobanGameLevel.
        SokobanGameChallange sokobanGame = (SokobanGameChallange) mGame;

        boolean updated = updatePlayerCoinsFraction();

        long timePenalty = getTimePenaltyFraction();
        if (timePenalty > 0) {
            sokobanGame.timePenalty(timePenalty);
            showTimePenalty();
        } else {
            mTimePenaltyView.setVisibility(View.GONE);
        }

        Long value = sokobanGame.getGameClock();
        String formatClockMillisString = StringUtils.formatClockMillisString(value);
        mTopBar.getTimerView().setText(formatClockMillisString);
        long delay;
        if (sokobanGame.isGameClockTimeLimit() && value <= 0) {
            mIsTimeOver = true;
            mGame.endGame();
            startGameResultActivity();
        }
        if (timePenalty <= 0 && !updated) {
            mTimeUpdateDelayForPenalty = 105;
            if (sokobanGame.isGameClockTimeLimit()) {
                // For a count-down clock the delay lands the next tick on the second boundary
                // below the current value, e.g. 5300 ms left gives 300 ms, so the display reaches
                // 5 s on time. A count-up clock at 5300 ms waits 700 ms to reach 6000.
                delay = value % 1000;
            } else {
                delay = 1000 - value % 1000;
            }
        } else {
            // While a time penalty or queued coins are being drained, the tick speeds up by 5 ms
            // each time, from 100 ms down to a floor of 10 ms. It returns to 105 once nothing is
            // left to drain.
            mTimeUpdateDelayForPenalty -= 5;
            if (mTimeUpdateDelayForPenalty < 10) {
                mTimeUpdateDelayForPenalty = 10;
            }
            delay = mTimeUpdateDelayForPenalty;
        }
        return delay;
    }

    private void showTimePenalty() {
        if (mTimePenalty > 0) {
            mTimePenaltyView.setText(StringUtils.formatMinClockMillisString(mTimePenalty));
            mTimePenaltyView.setVisibility(View.VISIBLE);
        }
    }

    private long getTimePenaltyFraction() {
        synchronized (mTimePenalty) {
            long fraction = 0;
            // At most one second of penalty is applied per clock tick, and a remainder under 1000
            // ms is cleared without being applied. A 2500 ms penalty applies 1000, then 1000, then
            // the last 500 is cleared.
            if (mTimePenalty >= 1000) {
                fraction = 1000;
                mTimePenalty -= fraction;
            } else {
                mTimePenalty = 0L;
            }
            return fraction;
        }
    }

    private void addTimePenalty(long timePenalty) {
        synchronized (mTimePenalty) {
            mTimePenalty += timePenalty;
        }
    }

    private boolean payCoins(int coinsToPay) {
        synchronized (mCoinsToPay) {
            // Coins are not taken at once. The check counts coins already promised to earlier
            // actions: 10 coins with 4 pending and a cost of 7 gives -1, so the get-coins screen
            // asks for 1 more and the action is refused.
            if (mPlayer.getCoins() - mCoinsToPay - coinsToPay < 0) {
                LayoutController lc = SharedObjects.getLayoutController();
                GetCoinsScreen gcs = lc.getGetCoinsScreen();
                gcs.setNeedCoins(null, mCoinsToPay + coinsToPay - mPlayer.getCoins());
                lc.openWindow(gcs);
                return false;
            }
            // The pending amount is paid one coin per clock tick by updatePlayerCoinsFraction, so
            // the counter visibly counts down.
            mCoinsToPay += coinsToPay;
        }
        showCoinsToPay();
        return true;
    }

    private void showCoinsToPay() {
        if (mCoinsToPay > 0) {
            mPlayerCoinsPay.setText("-" + mCoinsToPay);
            mPlayerCoinsPay.setVisibility(View.VISIBLE);
        }
    }

    private void hideCoinsToPay() {
        mPlayerCoinsPay.setVisibility(View.GONE);
    }

    /**
     * Takes one pending coin per call. Returning true tells updateGameClock to keep the fast tick
     * rate.
     */
    private boolean updatePlayerCoinsFraction() {
        boolean updated = false;
        synchronized (mCoinsToPay) {
            if (mCoinsToPay > 0) {
                mCoinsToPay--;
                mPlayer.payCoins(1);
                updated = true;
                updatePlayerCoins();
                showCoinsToPay();
            } else {
                mCoinsToPay = 0;
                hideCoinsToPay();
            }
        }
        return updated;
    }

    private void popAction() {
        if (!mActionsQueue.isEmpty()) {
            mActionsQueue.removeFirst();
        }
    }

    private boolean hasAction() {
        return !mActionsQueue.isEmpty();
    }

    private void addAction(Direction direction) {
        // At most three queued swipes are kept and extra ones are ignored. move() still runs, so
        // an idle player starts on the queue head.
        if (mActionsQueue.size() < SWIPE_ACTIONS_LIMIT) {
            mActionsQueue.add(direction);
        }
        move();
    }

    private Direction getAction() {
        return mActionsQueue.getFirst();
    }

    private Direction getDirection(int arrowID) {
        Direction direction = null;
        switch (arrowID) {
            case R.id.game_keyped_up:
                direction = Direction.UP;
                break;
            case R.id.game_keyped_down:
                direction = Direction.DOWN;
                break;
            case R.id.game_keyped_left:
                direction = Direction.LEFT;
                break;
            case R.id.game_keyped_right:
                direction = Direction.RIGHT;
                break;
        }
        return direction;
    }

    private void startMoveAction(Direction direction) {
        mMoveDirection = direction;
        move();
    }

    private void clearMoveAction() {
        mMoveDirection = null;
    }

    private void move() {
        // A held arrow or joystick direction takes priority over queued swipes or path steps. The
        // queue head is only read when nothing is held.
        if (mMoveDirection != null) {
            move(mMoveDirection);
        } else if (hasAction()) {
            move(getAction());
        }
    }

    private void move(Direction direction) {
        switch (direction) {
            case UP:
                moveUp();
                break;
            case RIGHT:
                moveRight();
                break;
            case DOWN:
                moveDown();
                break;
            case LEFT:
                moveLeft();
                break;
        }
    }

    /**
     * Moves are ignored while the view is still animating one; the next held or queued direction
     * is picked up from onPlayerMoveDone instead.
     */
    private void moveUp() {
        SokobanGame sokobanGame = mGame;
        if (sokobanGame != null && !mGameView.isMoving()) {
            SokobanBoard sokobanBoard = sokobanGame.getBoard();
            if (sokobanBoard != null) {
                sokobanBoard.moveUp();
            }
        }
    }

    private void moveRight() {
        SokobanGame sokobanGame = mGame;
        if (sokobanGame != null && !mGameView.isMoving()) {
            SokobanBoard sokobanBoard = sokobanGame.getBoard();
            if (sokobanBoard != null) {
                sokobanBoard.moveRight();
            }
        }
    }

    private void moveDown() {
        SokobanGame sokobanGame = mGame;
        if (sokobanGame != null && !mGameView.isMoving()) {
            SokobanBoard sokobanBoard = sokobanGame.getBoard();
            if (sokobanBoard != null) {
                sokobanBoard.moveDown();
            }
        }
    }

    private void moveLeft() {
        SokobanGame sokobanGame = mGame;
        if (sokobanGame != null && !mGameView.isMoving()) {
            SokobanBoard sokobanBoard = sokobanGame.getBoard();
            if (sokobanBoard != null) {
                sokobanBoard.moveLeft();
            }
        }
    }

    private void startUIUpdate() {
        // No clock loop runs for campaign levels.
        if (mGame.getGameType() != SokobanGame.TYPE_LEVELS) {
            // Stopping first keeps a single handler loop posting mUIUpdate when onStart runs
            // again.
            stopUIUpdate();
            if (!mStartedResultActivity) {
                mHandler = new Handler();
                mHandler.post(mUIUpdate);
            }
        }
    }

    private void stopUIUpdate() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mUIUpdate);
            mHandler = null;
        }
    }

    @Override
    public void onSokobanBoardAction(ActionData sokobanBoardAction) {
        updateSokobanBoardState();
    }

    @Override
    public void onSokobanBoardStateChange() {
        updateSokobanBoardState();
    }

    private void updateSokobanBoardState() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SokobanBoard board = mGame.getBoard();
                mTopBar.updateGameData(mGame);
                mButtonUndo.setEnabled(board.canUndo());
                // Restart is enabled exactly when undo is, i.e. once the board has a move to undo.
                mButtonRestart.setEnabled(board.canUndo());
                // mIsWin is set here on the UI thread and read by onPlayerMoveDone to end the game
                // instead of taking the next action.
                mIsWin = board.isWin();
            }
        });
    }

    @Override
    public void onPlayerMoveDone() {
        // During a solution replay, finished moves only refresh the step buttons and the action
        // queue is not advanced.
        if (mHelpOn) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateHelpControllers();
                }
            });
        } else {
            // Once won or out of time, any further move completion ends the game.
            // startGameResultActivity opens the results only once.
            if (!mIsWin && !mIsTimeOver) {
                // The finished move is the queue head, so it is removed before move() starts the
                // next one. With a held direction, move() repeats it, which gives continuous
                // walking.
                popAction();
                move();
            } else {
                mIsWin = true;
                mGame.endGame();
                startGameResultActivity();
            }
        }
    }

    @Override
    public void onPlayerMoveUnable() {
        // Drops a blocked step so the queue does not keep retrying it.
        popAction();
    }

    @Override
    public void onPlayerPathSet(ArrayList<Direction> pathDirections) {
        // Path steps are appended without the SWIPE_ACTIONS_LIMIT cap that addAction applies.
        mActionsQueue.addAll(pathDirections);
        move();
    }

}
