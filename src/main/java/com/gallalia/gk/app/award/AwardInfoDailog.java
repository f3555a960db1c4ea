/*
 * Shows a dialog that lists the levels of one award in a grid, each with an icon, an award text
 * and a requirement. The constructor sizes the window from the display, wires the close button and
 * title, and hands the AwardInfo to an inner BaseAdapter. The adapter reads getLevelInfo() for the
 * count, the items and the cell contents. Cells are recycled through a ViewHolder stored as the
 * view tag, so each bind sets every styled property again.
 */
package com.gallalia.gk.app.award;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.model.award.AwardInfo;
import com.gallalia.gk.model.award.AwardInfoItem;

public class AwardInfoDailog extends Dialog {

	public AwardInfoDailog(Context context, AwardInfo awardInfo) {
		super(context, R.style.RkGacMainMenuTheme);

		setContentView(R.layout.rkgk_award_info_dailog);

		// Window size is derived from the display in integer math, multiplying before dividing: a
		// 1920 px tall display gives a height of 1280, and a 1080 px wide one gives 945 when
		// mOrientation is 1, else 720.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight() * 2 / 3;
		if (FatherFragmentActivity.mOrientation == 1) {
			lp.width = getWindow().getWindowManager().getDefaultDisplay()
					.getWidth() * 7 / 8;
		} else {
			lp.width = getWindow().getWindowManager().getDefaultDisplay()
					.getWidth() * 2 / 3;
		}
		
		// The changed attributes take effect only once they are written back to the window.
		getWindow().setAttributes(lp);

		((ImageView) findViewById(R.id.close))
				.setOnClickListener(new SoundClickListener() {
					public void onSoundClick(View v) {
						dismiss();
					}
				});
		((TextView) findViewById(R.id.title)).setText(awardInfo.getTitle());
		((GridView) findViewById(R.id.award_info)).setAdapter(new AwardInfoAdapter(
				context, awardInfo));

	}
	
	private class AwardInfoAdapter extends BaseAdapter {
		private Context context;
		private AwardInfo awardInfo;
		private LayoutInflater layoutInflater;

		public AwardInfoAdapter(Context context, AwardInfo awardInfo) {
			this.context = context;
			this.awardInfo = awardInfo;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return awardInfo.getLevelInfo().size();
		}

		@Override
		public Object getItem(int position) {
			return awardInfo.getLevelInfo().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A null view means no recycled cell is available, so the layout is inflated and its
			// child lookups are cached once in a ViewHolder; otherwise the holder kept in the tag
			// is reused.
			if (view == null) {
				view = layoutInflater.inflate(R.layout.rkgk_award_info_item,
						null);

				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.award = (TextView) view.findViewById(R.id.award);
				holder.requirement = (TextView) view
						.findViewById(R.id.requirement);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			AwardInfoItem item = (AwardInfoItem) awardInfo.getLevelInfo().get(
					position);

			ImageLoader.getInstance().displayImage(item.getIcon(), holder.icon);
			holder.award.setText(item.getAward());
			// Requirement text is parsed as HTML, so markup in it is rendered rather than shown
			// literally.
			holder.requirement.setText(Html.fromHtml(item.getRequirement()));

			// Finished awards are shown fully opaque, unfinished ones faded
			if (item.getFinish() == 1) {
				holder.icon.setAlpha(255);
				holder.award.setTextColor(Color.parseColor("#ff9EA5CF"));
				holder.requirement.setTextColor(Color.parseColor("#ffffffff"));
			} else {
				// Every property set for finished items is reset here too, since a recycled cell
				// would otherwise keep a finished row's opaque styling.
				holder.icon.setAlpha(100);
				holder.award.setTextColor(Color.parseColor("#559EA5CF"));
				holder.requirement.setTextColor(Color.parseColor("#55ffffff"));
			}



			return view;
		}

		class ViewHolder {
			ImageView icon;
			TextView award;
			TextView requirement;
		}
	}
}
