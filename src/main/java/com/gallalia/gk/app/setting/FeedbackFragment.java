/*
 * Builds the feedback screen. The submit button reads the feedback and contact fields and rejects
 * blank feedback with a toast. A special feedback text opens an engineer dialog instead of
 * sending. In that dialog, debug values can be viewed, the API base URL switched through
 * `GKHttpWrapper.setCustomUrl`, log levels raised and the stored game orientation toggled. Any
 * other text is sent as the `suggest.submit` method, and a toast reports the outcome. The back
 * button and the optional currency bar behave as on the other setting screens, finishing the
 * activity or opening the store screens.
 */
package com.gallalia.gk.app.setting;

import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.store.ExchangeActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.battle.BattleData;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.more.FeedBackResult;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.GKTools;
import com.gallalia.gk.tools.XLog;
import com.gallalia.gk.widget.GKDialog;
import com.gallalia.gk.widget.GKDialogMessage;

public class FeedbackFragment extends Fragment {

	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.rkgk_more_feedback_layout, container, false);
		Button submitBtn = (Button) root.findViewById(R.id.rkgk_feedback_submit_btn);
		submitBtn.setOnClickListener(new SoundClickListener() {
			@Override
			public void onSoundClick(final View v) {
				// Both fields are found from the clicked button's root view rather than from this
				// fragment's root, so the lookup covers the whole window hierarchy.
				String feedBack = ((EditText) v.getRootView().findViewById(
						R.id.rkgk_user_feedback_content_etv)).getText().toString();
				String contact = ((EditText) v.getRootView().findViewById(
						R.id.rkgk_user_feedback_contact_etv)).getText().toString();

				// `toString()` on editable text does not return null, so in practice the trim test
				// is what rejects empty or whitespace-only input.
				if (feedBack == null || feedBack.trim().equals("")) {
					Toast.makeText(v.getContext(), "请输入反馈内容，再点击提交。", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Entering this text opens the engineer mode dialog
				if(feedBack.trim().toLowerCase().equals("aaaaaa")){
					GKDialogMessage dialog = new GKDialogMessage();
					dialog.setMessageType(4);
					dialog.setTitle("Debug信息");
					String sb = "UID: ";
					sb = sb.concat(DataCenter.getDataCenter().getRKUid()).concat("\n");
					sb = sb.concat("url: ").concat(GKHttpWrapper.getApiURL()).concat("\n");
					sb = sb.concat("appID: ").concat(DataCenter.getDataCenter().getGameAppID().concat("\n"));
					sb = sb.concat("userAgent: ").concat(GKHttpWrapper.mUserAgent).concat("\n");
					// The socket address line is added only when the battle instance, its sign-up
					// data and its socket IP are all present.
					if(BattleData.getInstance()!=null && BattleData.getInstance().getSignUp()!=null && BattleData.getInstance().getSignUp().getSocketIp()!=null){
						sb = sb.concat("socket: ").concat(BattleData.getInstance().getSignUp().getSocketIp()).concat(":").concat(BattleData.getInstance().getSignUp().getSocketPort()+"\n");
					}
					sb = sb.concat("token: ").concat(DataCenter.getDataCenter().getAccessToken()).concat("\n");
					final ViewGroup engineerLayout = (ViewGroup) inflater.inflate(R.layout.rkgk_engineer_mode_layout, null);
					TextView tv = (TextView) engineerLayout.findViewById(R.id.engineer_content_tv);
					tv.setText(sb);
					RadioGroup rg = (RadioGroup) engineerLayout.findViewById(R.id.engineer_radiogroup);
					// The radio preselection mirrors the current API URL by substring match,
					// tested in this order. A URL that matches none of the three hosts selects
					// `radio2`, the custom-address option.
					if(GKHttpWrapper.getApiURL().contains("alpha.server.example")){
						rg.check(R.id.radio0);
					}else if(GKHttpWrapper.getApiURL().contains("beta.server.example")){
						rg.check(R.id.radio1);
					}else  if(GKHttpWrapper.getApiURL().contains("gamma.server.example")){
						rg.check(R.id.radio3);
					}else{
						rg.check(R.id.radio2);
					}
					rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Each selection first disables the custom address field and its
							// confirm button. Only the `radio2` case turns them back on, so they
							// are usable only while the custom option is checked.
							engineerLayout.findViewById(R.id.engineer_custom_ip).setClickable(false);
							engineerLayout.findViewById(R.id.engineer_confirm_btn).setClickable(false);
							switch(checkedId){
							case R.id.radio0:
								GKHttpWrapper.setCustomUrl(getActivity(), "http://alpha.server.example/");
								break;
							case R.id.radio3:
								GKHttpWrapper.setCustomUrl(getActivity(), "http://gamma.server.example/");
								break;
							case R.id.radio1:
								GKHttpWrapper.setCustomUrl(getActivity(), "http://beta.server.example/");
								break;
							case R.id.radio2:
								final EditText et = (EditText) engineerLayout.findViewById(R.id.engineer_custom_ip);
								et.setClickable(true);
								Button btn = (Button) engineerLayout.findViewById(R.id.engineer_confirm_btn);
								btn.setClickable(true);
								// The custom URL is read when confirm is clicked, not when
								// `radio2` is checked. A new listener replaces the old one each
								// time `radio2` is selected.
								btn.setOnClickListener(new SoundClickListener(){

									@Override
									public void onSoundClick(View v) {
										String url = et.getEditableText().toString();
										GKHttpWrapper.setCustomUrl(getActivity(), url);
									}});
								break;
							}
						}});
					Button printBtn = (Button) engineerLayout.findViewById(R.id.engineer_print_log);
					printBtn.setOnClickListener(new SoundClickListener(){

						@Override
						public void onSoundClick(View v) {
							// Raises the level on both the app logger and the battle logger, so
							// logging changes for both subsystems together.
							XLog.setLogLevel(1);
							com.gallalia.gk.battle.tools.XLog.setLogLevel(1);
						}});
					Button orienBtn = (Button) engineerLayout.findViewById(R.id.engineer_orientation_mode);
					orienBtn.setOnClickListener(new SoundClickListener(){

						@Override
						public void onSoundClick(View v) {
							// Marks the orientation as engineer-set, then flips it. Only the exact
							// value "portrait" becomes "landscape"; any other stored value becomes
							// "portrait".
							String currentOri = DataCenter.getDataCenter().getGameOrientation();
							DataCenter.getDataCenter().setEngineerGameOrientation(true);
							if(currentOri.equals("portrait")){
								DataCenter.getDataCenter().setGameOrientation("landscape");
							}else{
								DataCenter.getDataCenter().setGameOrientation("portrait");
							}
						}});
					
					// `TrafficStats` counters for this app's uid are byte totals since device
					// boot, shown as raw numbers.
					int uid = v.getContext().getApplicationInfo().uid;
					long rx = TrafficStats.getUidRxBytes(uid);
					long tx = TrafficStats.getUidTxBytes(uid);
					TextView tv1 = new TextView(v.getContext());
					tv1.setText("下载流量："+rx);
					tv1.append("   上传流量："+tx);
					((LinearLayout)engineerLayout.getChildAt(0)).addView(tv1);
					
					dialog.setContentView(engineerLayout);
					GKDialog.popUpMessageDialog(dialog, v.getContext());
					// Returning here means the engineer text is never sent as feedback.
					return;
				}
				
				RequestParams params = new RequestParams();
				params.put("method","suggest.submit");
				params.put("feedback", feedBack);
				// The contact value is optional and is sent only when it is non-blank.
				if (contact != null && !contact.trim().equals("")) {
					params.put("contact", contact);
				}

				// Neither callback reads the result or error. They show a toast using the clicked
				// view's context.
				GKHttpWrapper.get(
						params,
						FeedBackResult.class,
						new RestCallback<FeedBackResult>() {
							public void onSuccess(FeedBackResult result) {
								Toast.makeText(v.getContext(), "提交成功，非常感谢您的建议。", Toast.LENGTH_SHORT).show();
							}

							public void onFailure(int reStatusCode, Throwable e) {
								Toast.makeText(v.getContext(), "提交失败，请稍后重试。", Toast.LENGTH_SHORT).show();
							}
						}
				);


			}
		});

		root.findViewById(R.id.rkgk_topboard_back).setOnClickListener(
				new SoundClickListener() {
					@Override
					public void onSoundClick(View v) {
						close();
					}
				});
		
		// The currency bar is optional; only `ingot_rl` is tested before the other three views are
		// used.
		if(root.findViewById(R.id.ingot_rl) != null){
			root.findViewById(R.id.ingot_rl).setOnClickListener(listener);
			root.findViewById(R.id.bcoin_rl).setOnClickListener(listener);
			
			((TextView) root.findViewById(R.id.bcoin_tv))
					.setText(GKTools.int2GoldString(DataCenter.getDataCenter().getbCoin()));
	
			((TextView) root.findViewById(R.id.ingot_tv)).setText(GKTools.int2GoldString(DataCenter.getDataCenter().getIngot()));
		}
		return root;
	}

	private void close() {
		getActivity().finish();
	}
	
	/**
	 * Routes clicks by id: the ingot row goes to exchange, the bcoin row to recharge, and other
	 * views do nothing.
	 */
	private SoundClickListener listener = new SoundClickListener() {
		@Override
		public void onSoundClick(View view) {
			if(view.getId()==R.id.ingot_rl){
				//兑换入口
				startActivity(new Intent(getActivity(), ExchangeActivity.class));
			}else if(view.getId()==R.id.bcoin_rl){
				//充值入口
				startActivity(new Intent(getActivity(), RechargeActivity.class));
			}
		}
	};
	
}
