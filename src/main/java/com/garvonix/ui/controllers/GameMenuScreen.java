/*
 * Builds the options menu that opens over the board and picks its buttons from the game given to
 * setGame. With no game (the main menu) it offers renaming, rating and save/load. With a
 * SokobanGameLevel it offers level help, skip and speed. Controls, sound and exit are wired in
 * every case. Each button hands off to windows or the game controller fetched from SharedObjects'
 * layout controller. The exit button opens a confirmation alert whose accept action depends on
 * whether a source screen is set.
 */
package com.garvonix.ui.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevia.braingames.GameContextProvider;
import com.tordevia.braingames.GameScreenController;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.engine.SokobanGame;
import com.garvonix.garvonix.engine.SokobanGameLevel;
import com.garvonix.garvonix.model.SokobanSettings;
import com.garvonix.utils.SoundManager;

/**
 * The GameMenuScreen allows the user to select extra options. The options can
 * be relevant to the game the user is currently playing, or to the main menu
 * when no game is set.
 *
 */
public class GameMenuScreen
		extends WindowController
{

	private static final String SCREEN_NAME = "Game Menu";
	/**
	 * Game the menu was opened for; null means the main menu. createWindow reads it to pick which
	 * buttons to show, so it must be set before the window is built, and the exit alert reads it
	 * again when clicked.
	 */
	private SokobanGame mGame;

	/**
	 * Returns this so the call can be chained.
	 */
	public GameMenuScreen setGame(SokobanGame game)
	{
		mGame = game;
		return this;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		SharedObjects.getLayoutController().getBoardController().blur(); // blur the board behind the menu
	}

	@SuppressWarnings("deprecation")
	@Override
	protected View createWindow(FrameLayout parent, final LayoutInflater inflater)
	{
		// Because attachToRoot is false, the parent only supplies layout parameters; the inflated
		// view is handed back as the return value at the end.
		View container = inflater.inflate(R.layout.activity_game_menu, parent, false);

		/**
		 * Change name
		 */
		if (mGame == null) {
			View btnChangeName = container.findViewById(R.id.activity_game_menu_change_name);
			AnimationUtils.setupOnClickAnimation(btnChangeName, 0.94f);
			btnChangeName.setVisibility(View.VISIBLE);
			btnChangeName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					LayoutController controller = SharedObjects.getLayoutController();
					controller.openWindow(
						controller.getPlayerNameScreen());
				}
			});
		}

		/**
		 * Help level
		 */
		if (mGame instanceof SokobanGameLevel) {
			View btnHelpLevel = container.findViewById(R.id.activity_game_menu_help_level);
			AnimationUtils.setupOnClickAnimation(btnHelpLevel, 0.94f);
			btnHelpLevel.setVisibility(View.VISIBLE);
			btnHelpLevel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					SharedObjects.getLayoutController().getGameController().onLevelHelpClick();
				}
			});
		}

		/**
		 * Skip level
		 */
		if (mGame instanceof SokobanGameLevel) {
			View btnSkipLevel = container.findViewById(R.id.activity_game_menu_skip_level);
			AnimationUtils.setupOnClickAnimation(btnSkipLevel, 0.94f);
			btnSkipLevel.setVisibility(View.VISIBLE);
			btnSkipLevel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					SharedObjects.getLayoutController().getGameController().onLevelSkipClick();
				}
			});
		}

		/**
		 * Change game speed
		 */
		if (mGame instanceof SokobanGameLevel) {
			View btnSelectSpeed = container.findViewById(R.id.activity_game_menu_select_speed);
			AnimationUtils.setupOnClickAnimation(btnSelectSpeed, 0.94f);
			btnSelectSpeed.setVisibility(View.VISIBLE);
			btnSelectSpeed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					/** open dialog */
					LayoutController controller = SharedObjects.getLayoutController();
					// This menu's own source screen is handed on to the speed window, the same way
					// the controls window gets it below.
					controller.openWindow(controller.getGameOptionSpeedWindow()
						.setSourceScreen(getSourceScreen()));
				}
			});
		}

		/**
		 * change game controls
		 */
		View btnSelectControls = container.findViewById(R.id.activity_game_menu_select_controls);
		AnimationUtils.setupOnClickAnimation(btnSelectControls, 0.94f);
		btnSelectControls.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)       {
				LayoutController controller = SharedObjects.getLayoutController();
				controller.openWindow(controller.getGameOptionControlsWindow()
					.setSourceScreen(getSourceScreen()));
			}
		});
		/**
		 * sound
		 */
		View btnSoundGame = container.findViewById(R.id.activity_game_menu_sound);
		AnimationUtils.setupOnClickAnimation(btnSoundGame, 0.94f);
		btnSoundGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Toggles the global sound flag, then redraws the icon and label through
				// getViewContainer() rather than the local container captured while building.
				SoundManager.setIsOn(!SoundManager.isOn());
				updateSoundOption(getViewContainer());
			}
		});
		// Draws the sound state once while building, so the icon and label match SoundManager from
		// the moment the menu appears.
		updateSoundOption(container);

		/**
		 * Rate game in Google Play
		 */
		if (mGame == null) {
			View btnRateGame = container.findViewById(R.id.activity_game_menu_rate_game);
			btnRateGame.setVisibility(View.VISIBLE);
			AnimationUtils.setupOnClickAnimation(btnRateGame, 0.94f);
			btnRateGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					try {
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garvonix.garvonix")));
					} catch (ActivityNotFoundException e) {
					}
					// Clicking rate turns the rate prompt off for good, even with no app for the
					// link, then closes this menu.
					SokobanSettings.setShowRateUsNever(true);
					SharedObjects.getLayoutController().onBackPressed();
				}
			});
		}

		/**
		 * save/load options are only shown from the main menu
		 */
		if (mGame == null) {
			View saveLoadGroup  = container.findViewById(R.id.activity_game_menu_save_load_game);

			// The save and load buttons are not made visible themselves; showing this group is
			// what reveals both together.
			saveLoadGroup.setVisibility(View.VISIBLE);

			/**
			 * save game
			 */
			View btnSave = container.findViewById(R.id.activity_game_menu_save_game);
			AnimationUtils.setupOnClickAnimation(btnSave, 0.94f);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					LayoutController controller = SharedObjects.getLayoutController();
					controller.openWindow(
						controller.getSaveGameScreen());
				}
			});

			/**
			 * load game
			 */
			View btnLoad = container.findViewById(R.id.activity_game_menu_load_game);
			AnimationUtils.setupOnClickAnimation(btnLoad, 0.94f);
			btnLoad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					LayoutController controller = SharedObjects.getLayoutController();
					controller.openWindow(
						controller.getLoadGameScreen());
				}
			});
		}



		/**
		 * Exit game
		 */
		View btnExitGame = container.findViewById(R.id.activity_game_menu_exit_game);
		AnimationUtils.setupOnClickAnimation(btnExitGame, 0.94f);
		btnExitGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				LayoutController controller = SharedObjects.getLayoutController();
				AlertWindow dialog = controller.getAlertWindow();
				/**
				 * Make different type of alerts for different sources.
				 */
				if (mGame != null) {
					dialog.setTitle(mGame.getExitAlertTitle(getActivity().getResources()));
					dialog.setMessage(mGame.getExitAlertContent(getActivity().getResources()));
				}
				else {
					dialog.setTitle("Exit Game");
					dialog.setMessage("Heroes never quit!\nAre you sure you want to leave?");
				}

				/** Accept => Close game! */
				dialog.setShowAccept(true);
				dialog.setAcceptRunnable(new Runnable() {
					@Override
					public void run()
					{
						// The source screen is read when accept is pressed, not when the menu was
						// built.
						GameScreenController source = getSourceScreen();
						if (source != null) {
							/** if not a main menu, there is a source. open the source screen */
							SharedObjects.getLayoutController().openScreen(getSourceScreen());
						}
						else {
							/** in case of main menu, terminate the application. */
							GameContextProvider.GameActivity.finish();
						}
					}
				});
				/**
				 * Cancel. close this dialog
				 */
				dialog.setShowCancel(true);
				// The alert is opened only after its title, message, buttons and accept action are
				// set.
				controller.openWindow(dialog);
			} // end on exit click
		});

		return container;
	}

	@SuppressWarnings("deprecation")
	private void updateSoundOption(View container)
	{
		boolean soundOn = SoundManager.isOn();
		ImageView imgSoundGame  = (ImageView)container.findViewById(R.id.activity_game_menu_sound_image);
		TextView txtSoundGame = (TextView)container.findViewById(R.id.activity_game_menu_sound_text);
		if (soundOn) {
			imgSoundGame.setImageResource(R.drawable.game_sound_on_icon);
			txtSoundGame.setText("Sound: On");
		}
		else {
			imgSoundGame.setImageResource(R.drawable.game_sound_off_icon);
			txtSoundGame.setText("Sound: Off");
		}

	}

	@Override
	protected String getScreenName()
	{
		return SCREEN_NAME;
	}

	/**
	 * Nothing to refresh: the buttons are fixed when createWindow builds the window, and the sound
	 * option is redrawn by its own click.
	 */
	@Override
	protected void refreshScreen()
	{

	}

}
