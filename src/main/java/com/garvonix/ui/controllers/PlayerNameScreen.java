/*
 * Lets the player rename themselves for a coin price that grows with each successful change.
 * createWindow reads the current price from shared preferences, shows it along with the next
 * price, and fills the input with the current name. The accept handler validates the input, closes
 * on an unchanged name, sends the player to the coins screen when short, or runs
 * SetPlayerNameTask. That task disables the controls and sets the name in the background, storing
 * the raised price on success. Back on the UI thread it pays the price and closes, or shows an
 * error and re-enables the controls.
 */
package com.garvonix.ui.controllers;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tordevia.braingames.android.utils.AnimationUtils;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanPlayer;

public class PlayerNameScreen extends WindowController {


    private static final String SCREEN_NAME = "Player Name Window";

    private static final String CHANGE_NAME_COST = "CHANGE_NAME_COST";
    /**
     * Added to the stored price after every successful rename, giving 0, then 2000, then 4000.
     */
    private static final int COST_INCREASE = 2000;

    private View mCloseButton;
    private View mAcceptButton;
    private EditText mNameInput;
    private View mCurrentCoinIcon;
    private TextView mCurrentCost;
    private TextView mNextCost;
    /**
     * Price read once when the window is built; the coin check, the shortfall, the stored next
     * price and the payment all use this value.
     */
    private int mCurrentCostVaule;
    private TextView mError;



    @Override
    protected View createWindow(FrameLayout parent, LayoutInflater inflater) {

        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.activity_change_name_box, parent, false);

        mNameInput = (EditText) view.findViewById(R.id.activity_welcome_name_input);

        mAcceptButton = view.findViewById(R.id.accept_button);
        AnimationUtils.setupOnClickAnimation(mAcceptButton, 1.2f);
        mAcceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String name = mNameInput.getText().toString();

                // Whitespace-only input is rejected here; the text later handed to the task is
                // trimmed.
                if (name == null || name.trim().isEmpty()) {
                    mError.setText("A hero must have a name!");
                    mError.setVisibility(View.VISIBLE);
                } else {
                    SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());

                    // Compared untrimmed, so the same name with extra spaces goes on to the paid
                    // path.
                    if (name.equals(player.getName())) {
                        SharedObjects.getLayoutController().onBackPressed();
                    } else if (player.getCoins() >= mCurrentCostVaule) {
                        new SetPlayerNameTask().execute(name.trim());
                    } else {
                        final LayoutController layoutController = SharedObjects.getLayoutController();
                        final GetCoinsScreen getCoinsScreen = layoutController.getGetCoinsScreen();
                        // Passes the shortfall, e.g. a price of 2000 with 500 coins asks for 1500.
                        getCoinsScreen.setNeedCoins(PlayerNameScreen.this, mCurrentCostVaule - player.getCoins());
                        layoutController.openWindow(getCoinsScreen);
                    }
                }
            }

        });

        mCloseButton = view.findViewById(R.id.close_button);
        AnimationUtils.setupOnClickAnimation(mCloseButton, 1.2f);
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedObjects.getLayoutController().onBackPressed();
            }
        });


        SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());

        mCurrentCoinIcon = view.findViewById(R.id.current_coin_icon);
        mCurrentCost = (TextView) view.findViewById(R.id.current_cost);
        mCurrentCostVaule = SharedObjects.getSharedPreference().getInt(CHANGE_NAME_COST, 0);
        // Zero, which is also the default when nothing is stored, or anything below it shows the
        // change as free and hides the coin icon.
        if (mCurrentCostVaule <= 0) {
            mCurrentCoinIcon.setVisibility(View.GONE);
            mCurrentCost.setText("Free");
        } else {
            mCurrentCost.setText(String.valueOf(mCurrentCostVaule));
        }

        mNextCost = (TextView) view.findViewById(R.id.next_cost);
        mNextCost.setText(String.valueOf(mCurrentCostVaule + COST_INCREASE));


        mError = (TextView) view.findViewById(R.id.activity_welcome_error);

        if (player != null) {
            mNameInput.setText(player.getName());
        }

        // Enabled explicitly because SetPlayerNameTask disables both while it runs.
        mNameInput.setEnabled(true);
        mAcceptButton.setEnabled(true);




        return view;
    }

    @Override
    protected void refreshScreen() {

    }


    @Override
    protected String getScreenName() {
        return SCREEN_NAME;
    }

    private class SetPlayerNameTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            mNameInput.setEnabled(false);
            mAcceptButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            final String name = params[0];
            boolean success = false;

            SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());
            // A player without a server account is replaced by a newly created one; if creation
            // throws, the exception is dropped and player keeps its previous value.
            if (player == null || !player.isUserServerCreated()) {
                try {
                    player = SharedObjects.getSokobanPlayerFactory().createNewSokobanPlayer(SharedObjects.getSharedPreference());
                } catch (Exception e) {
                }
            }

            if (player != null) {
                success = player.setName(name);
            }

            if (success) {
                // Raises the stored price from this background thread with a synchronous commit,
                // before the coins are paid in onPostExecute.
                SharedObjects.getSharedPreference().edit().putInt(CHANGE_NAME_COST, mCurrentCostVaule + COST_INCREASE).commit();
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // Charges the price that was read when the window was created, then closes the
                // window.
                SharedObjects.getSokobanPlayerFactory().getCurrentPlayer().payCoins(mCurrentCostVaule);
                mError.setVisibility(View.INVISIBLE);
                SharedObjects.getLayoutController().onBackPressed();
            } else {
                // Every false result, whether from having no player or from setName failing, is
                // reported as a connection problem, and the controls are re-enabled for another
                // try.
                mError.setText("Unable to connect the internet!");
                mError.setVisibility(View.VISIBLE);
                mNameInput.setEnabled(true);
                mAcceptButton.setEnabled(true);
            }
        }
    }

}
