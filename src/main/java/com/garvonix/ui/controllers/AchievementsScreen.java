/*
 * Shows every achievement in a scrolling list inside the screen's box, with opened achievements
 * listed before closed ones. createWindow inflates the layout, builds the list with padding and
 * attaches an adapter. The adapter asks the achievements controller for fresh lists on each call,
 * so refreshScreen only needs to notify it to redraw. Each row shows a name, description, reward
 * count and a trophy icon revealed from the bottom in proportion to progress.
 */
package com.garvonix.ui.controllers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.achievements.AchievementsController;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.ui.utils.ListUtils;

import java.util.List;

public class AchievementsScreen extends WindowController {

	private static final String SCREEN_NAME = "AchievementsScreen";

	private ListView mList;
	private AchievementsListAdapter mAdapter;
	private Drawable mTrophy;

	@Override
	protected View createWindow(FrameLayout parent, LayoutInflater inflater) {
		Context context = parent.getContext();
		Resources res = context.getResources();
		// Kept as the source from which every row builds its own trophy drawable.
		mTrophy = res.getDrawable(R.drawable.trophy);
		ViewGroup inflate = (ViewGroup) inflater.inflate(R.layout.achievements_screen, parent, false);

		ViewGroup box = (ViewGroup) inflate.findViewById(R.id.box);
		mList = ListUtils.getBouncListView(context,res.getDimensionPixelSize(R.dimen.achievements_screen_item_padding));
		int listPadding = res.getDimensionPixelSize(R.dimen.box_list_padding);
		mList.setPadding(0,listPadding,0,listPadding);
		// Turning off clip-to-padding lets rows scroll through the top and bottom padding instead
		// of being cut off at its edge.
		mList.setClipToPadding(false);
		box.addView(mList);
		mAdapter = new AchievementsListAdapter(inflater);
		mList.setAdapter(mAdapter);

		return inflate;
	}

	@Override
	protected void refreshScreen() {
		mAdapter.notifyDataSetChanged();
	}

	public class AchievementsListAdapter extends BaseAdapter{

		private LayoutInflater mLayoutInflater;
		private AchievementsController mAchievementsController;

		public AchievementsListAdapter(LayoutInflater inflater) {
			super();
			this.mLayoutInflater = inflater;
			this.mAchievementsController = SharedObjects.getAchievementsController();
		}

		@Override
		public int getCount() {
			// The count comes from the full list, while getItem indexes into the opened list and
			// then the closed list, so those two lists together must cover the same achievements.
			return mAchievementsController.getAllAchievements().size();
		}

		@Override
		public Object getItem(int position) {
			// Opened achievements come first, followed by the closed ones
			List<AchievementBase> opened = mAchievementsController.getOpenedAchievements();
			List<AchievementBase> closed = mAchievementsController.getClosedAchievements();
			// Positions past the opened entries are shifted down, e.g. with 3 opened achievements,
			// position 5 maps to closed index 2.
			if(position<opened.size()){
				return opened.get(position);
			}
			else{
				return closed.get(position-opened.size());
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView == null) {
				vh = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.achievements_screen_list_item,parent,false);
				vh.trophyIcon = (ImageView) convertView.findViewById(R.id.trophy_icon);
				// Each row wraps its own copy of the trophy in a ClipDrawable anchored at the
				// bottom, so each row's level reveals its icon upward on its own.
				vh.trophyIconClip = new ClipDrawable(mTrophy.getConstantState().newDrawable(), Gravity.BOTTOM, ClipDrawable.VERTICAL);
				vh.trophyIcon.setImageDrawable(vh.trophyIconClip);
				vh.trophyCount = (TextView) convertView.findViewById(R.id.trophy_count);
				vh.title = (TextView) convertView.findViewById(com.tordevia.braingames.R.id.title);
				vh.body = (TextView) convertView.findViewById(R.id.body);

				// The holder is stored in the row's tag, so a recycled row reuses its views
				// without looking them up again.
				convertView.setTag(vh);
			}
			else{
				vh = (ViewHolder) convertView.getTag();
			}

			AchievementBase item = (AchievementBase) getItem(position);

			// Completed or closed achievements get the normal background, and all others get the
			// locked one.
			if (item.isCompleted() || item.isClosed()) {
				convertView.setBackgroundResource(R.drawable.list_item_bg);
			} else {
				convertView.setBackgroundResource(R.drawable.list_item_bg_locked);
			}

			vh.title.setText(item.getName());
			vh.trophyCount.setText(" x " + String.valueOf(item.getReward()));
			vh.body.setText(item.getDescription());
			// Fill the trophy from the bottom according to the progress
			vh.trophyIconClip.setLevel((int) (10000 * (item.getCurrentValueForView() / (float) item.getTargetValue())));

			return convertView;
		}

		private class ViewHolder{
			public ImageView trophyIcon;
			public ClipDrawable trophyIconClip;
			private TextView trophyCount;
			public TextView title;
			public TextView body;
			public TextView progressText;
			public ProgressBar progressBar;
		}
	}

	@Override
	protected String getScreenName() {
		return SCREEN_NAME;
	}
}
