/*
 * Shows the detail of one physical reward as a full-screen dialog, and lets the user register
 * delivery details for it while it is still unregistered. The caller hands over the reward with
 * setData before the dialog is shown. onCreateView then picks one of two layouts from the reward
 * status, and setViewByData fills it. One shared click listener handles both the back button and
 * the submit button. Submit checks the form fields against the reward type, sends them with
 * GKHttpWrapper, and closes the dialog on success.
 */
package com.gallalia.gk.app.personalcenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.widget.ToastUtils;

/** 领取实物的弹出窗口
 */
public class RealPrideDialogFragment extends DialogFragment {
	private ViewGroup					mContainer;

	/**
	 * The reward being shown. It must be set before the view is built; its status selects the
	 * layout and its type selects which form fields are required.
	 */
	private RewardBaseInfo						mData;

	public RealPrideDialogFragment() {}
	
	public static RealPrideDialogFragment newInstance() {
		return new RealPrideDialogFragment();
	}

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// STYLE_NORMAL keeps the regular dialog frame, and the no-title full-screen theme makes
		// the dialog cover the whole screen.
		int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_Light_NoTitleBar_Fullscreen;
		setStyle(style, theme);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no data nothing is inflated, and the container argument is returned unchanged.
		if(null != mData){
			if(mData.getRewardStatus() == 0){//未登记
				container = (ViewGroup)inflater.inflate(R.layout.rkgk_get_real_pride_layout, null);
			}else{//登记过
				container = (ViewGroup)inflater.inflate(R.layout.rkgk_get_real_pride_report_layout, null);
			}
			// Must be stored before setViewByData runs, because that method and the click listener
			// look up every child view through mContainer.
			mContainer = container;
			setViewByData();
		}

		return container;
	}

	/**
	 * 以数据初始化View
	 */
	public void setViewByData() {
		if(null != mData){
			ImageView rewardIcon = (ImageView)mContainer.findViewById(R.id.rkgk_real_pride_img_iv);
			TextView rewardName = (TextView)mContainer.findViewById(R.id.rkgk_real_pride_name_tv);
			TextView rewardTime = (TextView)mContainer.findViewById(R.id.rkgk_real_pride_time_tv);
			TextView rewardDesc = (TextView)mContainer.findViewById(R.id.rkgk_real_pride_instruction_tv);
			Button exit = (Button) mContainer.findViewById(R.id.back_btn);
			// mButtonListener is a field initializer, so it is already assigned when this runs
			// from onCreateView.
			exit.setOnClickListener(mButtonListener);
			ImageLoader.getInstance().displayImage(mData.getRewardIcon(),rewardIcon);
			// append keeps any text the layout already gives these views and adds the value after
			// it.
			rewardName.append(mData.getRewardName());
			rewardTime.append(mData.getRewardTime());
			rewardDesc.append(mData.getReasonDesc());
			if(mData.getRewardStatus() == 0){
				Button submit = (Button)mContainer.findViewById(R.id.rkgk_real_pride_submit_ibtn);
				submit.setOnClickListener(mButtonListener);
				EditText address = (EditText)mContainer.findViewById(R.id.rkgk_real_pride_address_etv);
				EditText postalCode = (EditText)mContainer.findViewById(R.id.rkgk_real_pride_postal_etv);
				EditText qq = (EditText)mContainer.findViewById(R.id.rkgk_real_pride_qq_etv);
				// Type 0 is a physical reward and type 1 is QB, matching the required-field checks
				// in the submit listener.
				if(mData.getRewardType() == 0){
					address.setHint("");
					postalCode.setHint("");
				}else if(mData.getRewardType() == 1){
					qq.setHint("");
				}	
			}else{
				TextView userName = (TextView)mContainer.findViewById(R.id.rkgk_real_pride_user_name_tv);
				TextView userPhone = (TextView)mContainer.findViewById(R.id.rkgk_real_pride_user_phone_tv);
				TextView userQQ = (TextView)mContainer.findViewById(R.id.rkgk_real_pride_user_qq_tv);
				TextView userAddress = (TextView)mContainer.findViewById(R.id.rkgk_real_pride_user_address_tv);
				TextView userPostalCode = (TextView)mContainer.findViewById(R.id.rkgk_real_pride_user_postal_code_tv);
				TextView userPostalStatus = (TextView)mContainer.findViewById(R.id.rkgk_real_pride_user_postal_status_tv);
				TextView userExpressDelivery = (TextView)mContainer.findViewById(R.id.rkgk_real_pride_express_delivery_tv);
				userName.append(mData.getName());
				userPhone.append(mData.getMobile());
				userQQ.append(mData.getQq());
				userAddress.append(mData.getAddress());
				userPostalCode.append(mData.getPostcode());
				userPostalStatus.append(mData.getPostStatus());
				// The delivery line is hidden when the value is null or empty, so an empty label
				// never shows.
				if(mData.getExpressDelivery()!= null && !mData.getExpressDelivery().equals("")){
					userExpressDelivery.append(mData.getExpressDelivery());
				}else{
					userExpressDelivery.setVisibility(View.GONE);
				}
			}
		}
    }

	/**
	 * 登记单个实物的监听器
	 */
	View.OnClickListener mButtonListener = new SoundClickListener(){

		// Dispatches on the clicked view's id. Submit runs validation and the request; back only
		// closes the dialog.
		@Override
		public void onSoundClick(View v) {
			if(v.getId() == R.id.rkgk_real_pride_submit_ibtn){
				String name = ((EditText)mContainer.findViewById(R.id.rkgk_real_pride_name_etv)).getText().toString();
				String phone = ((EditText)mContainer.findViewById(R.id.rkgk_real_pride_phone_etv)).getText().toString();
				String address = ((EditText)mContainer.findViewById(R.id.rkgk_real_pride_address_etv)).getText().toString();
				String postalCode = ((EditText)mContainer.findViewById(R.id.rkgk_real_pride_postal_etv)).getText().toString();
				String qq = ((EditText)mContainer.findViewById(R.id.rkgk_real_pride_qq_etv)).getText().toString();
				
				// Name and phone are required for every reward type. Text made only of spaces
				// counts as empty.
				if(name==null || name.trim().equals("") || phone==null || phone.trim().equals("")){
					ToastUtils.showToast("您填写的数据不完整，请仔细填写，谢谢！",v.getContext());
					return;
				}else if(mData.getRewardType() == 0){//奖励为实物
					if(address== null || address.trim().equals("") || postalCode==null || postalCode.trim().equals("")){
						ToastUtils.showToast("您填写的数据不完整，请仔细填写，谢谢！",v.getContext());
						return;
					}
				}else if(mData.getRewardType() == 1){//奖励为QB
					if(qq == null || qq.trim().equals("")){
						ToastUtils.showToast("您填写的数据不完整，请仔细填写，谢谢！",v.getContext());
						return;
					}
				}

				// matches() must cover the whole text: a 1, then one digit from 3 to 8,
				// then nine digits. For example, 13812345678 passes.
				if(!phone.matches("^[1][3-8]\\d{9}")){
					ToastUtils.showToast("手机号码格式不正确，请检查，谢谢！",v.getContext());
					return;
				}
				// An empty postcode (not required for QB rewards) skips the check. Otherwise, because
				// matches() spans the whole text, this accepts exactly six digits, for example 100080.
				if(!postalCode.trim().equals("") && !postalCode.matches("[0-9]\\d{5}(?!\\d)")){
					ToastUtils.showToast("邮编格式不正确，请检查，谢谢！",v.getContext());
					return;
				}
				// All five fields are sent whatever the reward type, so fields the type does not
				// require go as typed, possibly empty.
				RequestParams param = new RequestParams();
				param.put("method", "entity_reward.submit_info");
				param.put("order_id", mData.getOrderId());
				param.put("name", name);
				param.put("mobile", phone);
				param.put("address",address);
				param.put("postcode", postalCode);
				param.put("qq", qq);

				// On success the dialog shows a confirmation and closes. On failure it stays open
				// with the error message shown, so the user can correct the form and submit again.
				GKHttpWrapper.get(param, GacRestObject.class, new RestCallback<GacRestObject>(){
					@Override
					public void onSuccess(GacRestObject result) {
						ToastUtils.showToast(v.getContext().getResources().getString(R.string.rkgk_get_real_pride_submit_success),v.getContext());
						dismiss();	
					}

					@Override
					public void onFailure(int restCode,  Throwable throwable) {
						ToastUtils.showToast(throwable.getMessage(),v.getContext());
					}});

			}else if(v.getId() == R.id.back_btn) {
					dismiss();
			}
		}
	};

	/**
	 * Must be called before show, since onCreateView reads mData to choose and fill the layout.
	 */
	public void setData(RewardBaseInfo data) {
		mData = data;
	}

}
