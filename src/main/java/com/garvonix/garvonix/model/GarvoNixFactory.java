/*
 * Keeps a fixed list of three heroes and tracks which one is active, storing the chosen list index
 * in SharedPreferences. getActiveHero loads the saved index (default 0) on its first call only and
 * then calls applyHeroUI. setActiveHero saves the new index, swaps the cached hero, calls
 * applyHeroUI and then tells the board controller, when one exists, that the hero changed.
 */
package com.garvonix.garvonix.model;

import android.content.SharedPreferences;

import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.heroes.Bulk;
import com.garvonix.garvonix.model.heroes.Mystic;
import com.garvonix.garvonix.model.heroes.SuperBen;
import com.garvonix.ui.controllers.BoardController;

import java.util.ArrayList;
import java.util.Arrays;

public class GarvoNixFactory {

    private static final String PREF_ACTIVE_HERO = "GarvoNixFactory_activeHero";

    /**
     * The saved hero id is the index in this list: 0, 1 and 2 in this order. Reordering the list
     * changes which hero a saved index selects, and an id outside 0..2 makes ArrayList.get throw.
     */
    private ArrayList<SokobanHero> mHeroes = new ArrayList<SokobanHero>(Arrays.asList(
            new SuperBen(),
            new Bulk(),
            new Mystic()));

    private SokobanHero mAciveHero = null;

    public SokobanHero getActiveHero(SharedPreferences sp) {
        if (mAciveHero == null) {
            int heroID = sp.getInt(PREF_ACTIVE_HERO,0);
            mAciveHero = mHeroes.get(heroID);
            mAciveHero.applyHeroUI();
        }
        return mAciveHero;
    }

    public SokobanHero getHero(int id) {
        return mHeroes.get(id);
    }

    public void setActiveHero(SharedPreferences sp, int heroId) {
        sp.edit().putInt(PREF_ACTIVE_HERO,heroId).apply();
        mAciveHero = mHeroes.get(heroId);
        mAciveHero.applyHeroUI();

        BoardController boardController  = SharedObjects.getBoardController();
        if (boardController != null) {
            boardController.onHeroChange();
        }
    }
}
