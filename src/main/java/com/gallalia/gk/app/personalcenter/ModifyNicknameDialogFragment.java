/*
 * Shows a full-screen dialog where the user types a new nickname and submits it. On submit, empty
 * input is rejected, then newlines are stripped, and only a length from 3 to 10 is sent to the
 * server. On ret 0, a toast is shown and the dialog closes. Validation messages are shown through
 * the static FatherFragmentActivity.mCurrentActivity. In portrait, the balance rows work as in the
 * avatar dialog.
 */
package com.gallalia.gk.app.personalcenter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.PersonalCenterModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.XLog;

/**
 * 修改昵称
 */
public class ModifyNicknameDialogFragment extends DialogFragment {

	/**
	 * Bound in onCreateView and read only when submit is tapped.
	 */
	private EditText mNicknameET;

	public static ModifyNicknameDialogFragment newInstance() {
		ModifyNicknameDialogFragment modifyNicknameDialogFragment = new ModifyNicknameDialogFragment();
		Bundle bundle = new Bundle();
		modifyNicknameDialogFragment.setArguments(bundle);
		return modifyNicknameDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied in onCreate, before the dialog is built, so the full-screen theme takes effect.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rkgk_modify_nickanme_layout, container, false);
		mNicknameET = (EditText) view.findViewById(R.id.nickname_et);
		view.findViewById(R.id.back_btn).setOnClickListener(listener);
		view.findViewById(R.id.submit_btn).setOnClickListener(listener);

		// The balance rows are wired and filled only in portrait, with values taken from
		// DataCenter once.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			TextView mBcoinTV = (TextView) view.findViewById(R.id.bcoin_tv);
			TextView mIngotTV = (TextView) view.findViewById(R.id.ingot_tv);

			view.findViewById(R.id.bcoin_rl).setOnClickListener(listener);
			view.findViewById(R.id.ingot_rl).setOnClickListener(listener);

			mBcoinTV.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getbCoin()));
			mIngotTV.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getIngot()));
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private SoundClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View v) {
			if (v.getId() == R.id.back_btn) {
				dismiss();
			} else if (v.getId() == R.id.submit_btn) {
				String nickname = mNicknameET.getEditableText().toString();
				XLog.i("msg", "------lenght:" + nickname.length());
				// The whole check and the request happen only while the current activity exists
				// and is not finishing. Otherwise the submit tap does nothing.
				if (FatherFragmentActivity.mCurrentActivity != null && !FatherFragmentActivity.mCurrentActivity.isFinishing()) {
					// The empty check runs before newlines are stripped. Input made of just "\n"
					// passes here, becomes "" after the strip, and then gets the too-short
					// message.
					if ("".equals(nickname)) {
						Toast.makeText(FatherFragmentActivity.mCurrentActivity, "昵称不能为空！", 1000).show();

					} else {
						nickname = nickname.replace("\n", "");

						// Both bounds are inclusive, counted in UTF-16 chars after newlines are
						// removed: "abc" (3) is sent, while "abcdefghijk" (11) is rejected.
						if (nickname.length() < 3) {
							Toast.makeText(FatherFragmentActivity.mCurrentActivity, "昵称不能太短！", 1000).show();

						} else if (nickname.length() > 10) {
							Toast.makeText(FatherFragmentActivity.mCurrentActivity, "昵称不能太长！", 1000).show();

						} else {
							PersonalCenterModule.modifyNickname(nickname, new DefaultHttpRequestCallback<GacRestObject>() {
								@Override
								public void onSuccess(GacRestObject result) {
									// The dialog closes only on ret 0 with a live current
									// activity. In every other case it stays open so the user can
									// edit and retry.
									if (result.getRet() == 0) {
										if (FatherFragmentActivity.mCurrentActivity != null && !FatherFragmentActivity.mCurrentActivity.isFinishing()) {
											Toast.makeText(FatherFragmentActivity.mCurrentActivity, "修改成功！", 1000).show();

											dismiss();
										}
									}
								}

								@Override
								public void onFailure(int ret, Throwable t) {
									// The default failure handling runs first. Then the
									// throwable's message is shown if the fragment is still
									// attached.
									super.onFailure(ret, t);
									if (t != null && getActivity() != null) { // 出错
										Toast.makeText(getActivity(), t.getMessage(), 1000).show();
									}
								}}
							);
						}
					}
				}

			} else if (v.getId() == R.id.bcoin_rl) {
				getActivity().startActivity(new Intent(getActivity(), RechargeActivity.class));

			} else if (v.getId() == R.id.ingot_rl) {
				getActivity().startActivity(new Intent(getActivity(), ExchangeActivity.class));
			}
		}
	};

}
