/*
 * Shows a full-screen dialog where the user picks an avatar from a grid filled by a server request
 * and then submits it. onActivityCreated attaches the adapter first and then requests the list; on
 * success it swaps in the new list and refreshes the grid. Tapping a cell stores that cell's index
 * in the adapter and stores the last path segment of its image URL in mAvatar, which the submit
 * button sends. In portrait, balance rows show the stored coin and ingot counts and open the
 * recharge or exchange screens.
 */
package com.gallalia.gk.app.personalcenter;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.PersonalCenterModule;
import com.gallalia.gk.model.GacObject;
import com.gallalia.gk.model.GacObjectList;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.personalcenter.Avatar;
import com.gallalia.gk.model.personalcenter.AvatarList;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.ImageUtil;

/**
 * 修改头像
 */
public class ModifyAvatarDialogFragment extends DialogFragment {

	private LayoutInflater mInflater;
	private GridView mGridView;
	/**
	 * The adapter reads this field on every call, so replacing it with the fetched list and
	 * calling notifyDataSetChanged is enough to refresh the grid without setting a new adapter.
	 */
	private GacObjectList<Avatar> mAvatarList = GacObject.Factory.createList(Avatar.class);
	private ModifyAvatarAdapter mModifyAvatarAdapter;

	/**
	 * Holds the avatar file name that submit sends. It stays at its initial value until a cell is
	 * tapped.
	 */
	private String mAvatar = "";


	/**
	 * Attaches an empty arguments bundle; the dialog takes no parameters.
	 */
	public static ModifyAvatarDialogFragment newInstance() {
		ModifyAvatarDialogFragment modifyNicknameDialogFragment = new ModifyAvatarDialogFragment();
		Bundle bundle = new Bundle();
		modifyNicknameDialogFragment.setArguments(bundle);
		return modifyNicknameDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the dialog style in onCreate, before the dialog and its view are built, so the
		// full-screen, no-title light theme takes effect.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		// Cached so the adapter's getView can inflate grid cells from the hosting activity's
		// context.
		mInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_modify_avatar_layout, container, false);
        view.findViewById(R.id.back_btn).setOnClickListener(listener);
        view.findViewById(R.id.submit_btn).setOnClickListener(listener);
		mGridView = (GridView) view.findViewById(R.id.avatar_gridview);

		// The balance rows are looked up and wired only in portrait; other orientations never
		// touch these ids.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			TextView mBcoinTV = (TextView) view.findViewById(R.id.bcoin_tv);
			TextView mIngotTV = (TextView) view.findViewById(R.id.ingot_tv);

			view.findViewById(R.id.bcoin_rl).setOnClickListener(listener);
			view.findViewById(R.id.ingot_rl).setOnClickListener(listener);

			// Both values are formatted by int2GoldString from DataCenter once, when the view is
			// built, and are not refreshed while the dialog stays open.
			mBcoinTV.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getbCoin()));
			mIngotTV.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getIngot()));
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is attached before the request starts, so the grid shows the current list
		// while the request is pending.
		mModifyAvatarAdapter = new ModifyAvatarAdapter();
		mGridView.setAdapter(mModifyAvatarAdapter);

		PersonalCenterModule.getAvatarList(new DefaultHttpRequestCallback<AvatarList>() {
			@Override
			public void onSuccess(AvatarList result) {
				mAvatarList = result.getAvatarList();

				mModifyAvatarAdapter.notifyDataSetChanged();

			}

		});
	}

	private SoundClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			if (v.getId() == R.id.back_btn) {
				dismiss();
			} else if (v.getId() == R.id.submit_btn) {
				// On any success callback the dialog closes. The toast appears only when ret is 0
				// and the activity still exists and is not finishing.
				PersonalCenterModule.modifyAvatar(mAvatar, new DefaultHttpRequestCallback<GacRestObject>() {
					@Override
					public void onSuccess(GacRestObject result) {
						dismiss();
						if (result.getRet() == 0) {
							if (getActivity() != null && !getActivity().isFinishing()) {
								Toast.makeText(getActivity(), "修改成功！", 1000).show();
							}
						}
					}
				});

			} else if (v.getId() == R.id.bcoin_rl) {
				getActivity().startActivity(new Intent(getActivity(), RechargeActivity.class));

			} else if (v.getId() == R.id.ingot_rl) {
				getActivity().startActivity(new Intent(getActivity(), ExchangeActivity.class));
			}
		}
	};

	class ModifyAvatarAdapter extends BaseAdapter {
		/**
		 * -1 marks that no cell is selected, so no cell draws the highlight until the first tap.
		 */
		private int lastSelected = -1;

		@Override
		public int getCount() {
			return mAvatarList.size();
		}

		@Override
		public Object getItem(int i) {
			return mAvatarList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			final ViewHolder viewHolder;
			// Standard view recycling: a holder is built once per inflated cell and kept in the
			// view's tag, then reused when the grid hands the same view back.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = mInflater.inflate(R.layout.rkgk_modify_avatar_gridview_item, null);
				viewHolder.avatarIV = (ImageView) view.findViewById(R.id.avatar_tv);
				viewHolder.avatarSelectedIV = (ImageView) view.findViewById(R.id.avatar_selected_tv);
				viewHolder.avatarSelectedBorderIV = (ImageView) view.findViewById(R.id.avatar_selected_border_tv);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final Avatar avatar = (Avatar) getItem(i);

			// After loading, the bitmap is replaced with the result of
			// ImageUtil.toRoundCorner(bitmap, 15). The other loading callbacks do nothing.
			ImageLoader.getInstance().displayImage(avatar.getAvatarUrl(), viewHolder.avatarIV, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					ImageView imageView = (ImageView) view;
					imageView.setImageBitmap(ImageUtil.toRoundCorner(bitmap, 15));
				}

				@Override
				public void onLoadingCancelled(String s, View view) {
				}
			});

			// Visibility is set in both branches because a recycled cell may still show the
			// highlight from an earlier position.
			if (i == this.lastSelected) {
				viewHolder.avatarSelectedIV.setVisibility(View.VISIBLE);
				viewHolder.avatarSelectedBorderIV.setVisibility(View.VISIBLE);
			} else {
				viewHolder.avatarSelectedIV.setVisibility(View.GONE);
				viewHolder.avatarSelectedBorderIV.setVisibility(View.GONE);
			}

			final int index = i;
			view.setOnClickListener(new SoundClickListener() {
				@Override
				public void onSoundClick(View view) {
					// notifyDataSetChanged redraws every visible cell, so only the newly tapped
					// index keeps the highlight.
					ModifyAvatarAdapter.this.lastSelected = index;
					String strArr[] = avatar.getAvatarUrl().split("/");
					// For "img/face7.png" the split gives ["img", "face7.png"], so mAvatar becomes
					// "face7.png". The length check covers a split that yields an empty array,
					// such as the URL "/".
					mAvatar = strArr.length > 0 ? strArr[strArr.length - 1] : "";
					notifyDataSetChanged();
				}
			});

			return view;
		}

		class ViewHolder {
			ImageView avatarIV;
			ImageView avatarSelectedIV;
			ImageView avatarSelectedBorderIV;
		}

	}

}
