/*
 * Starts an in-app payment from a product and price, choosing the channel by the SIM operator
 * code. One shared instance keeps the last product name and price, so the failure dialog can retry
 * or switch to the Alipay page. On the SMS path, PaymentForSms.doPay runs behind a progress
 * dialog. Its success callback waits three seconds and then reports the charge to the server,
 * whose reply closes the dialog and shows a toast; an SMS failure closes the dialog and opens
 * smsChargeFailed.
 */
package com.gallalia.gk.logic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.listener.SmsResultCallback;
import com.single.sms.PaymentForSms;
import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.GKClient;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.WebViewActivity;
import com.gallalia.gk.battle.tools.XLog;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

public class PaymentModule {
    /**
     * Created lazily on the first getInstance. The fields below belong to this one instance, so a
     * later gotoPayment overwrites what an open failure dialog will retry with.
     */
    static PaymentModule mPaymentInstance = null;
    public static PaymentModule getInstance() {
        if (mPaymentInstance == null) {
            mPaymentInstance = new PaymentModule();
        }
        return mPaymentInstance;
    }
    WebView wv;
    
    /**
     * Opens WebViewActivity with the price as the productprice extra and leaves the stored product
     * fields unchanged.
     */
    public void gotoAlipay(Context mContext, String price) {
        // WebViewActivity shows the Alipay page for intent flags 1.
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.addFlags(1);
        intent.putExtra("productprice", price);
        mContext.startActivity(intent);
    }
    /**
     * Set by gotoPayment and read by the retry button in smsChargeFailed.
     */
    String productName;
    String productPrice;
    /**
     * 支付
     * @param mContext
     * @param product 商品
     * @param price 价格
     * @param view 未使用
     */
    public void gotoPayment(final Context mContext, final String product, final String price, View view) {
        this.productName = product;
        this.productPrice = price;
        // getSimOperator returns the operator code as a string, which is compared below against
        // fixed codes.
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        telManager.getSubscriberId();
        String operatorString = telManager.getSimOperator();
        XLog.i("wanges", "operator:" + operatorString);
        // currentPrice is the amount the Alipay button of the failure dialog uses.
        currentPrice = price;
        // With a null operator code the method does nothing: no payment, no dialog and no toast.
        if (operatorString != null) {
            // These three codes take the SMS path and return. The next two groups only show a
            // toast and return, and any other code falls through to gotoAlipay.
            if (operatorString.equals("46000") || operatorString.equals("46002") || operatorString.equals("46007")) {
                final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
                mProgressDialog.setTips(mContext.getString(R.string.rkgk_wait));
                mProgressDialog.show();
                
                PaymentForSms.doPay(mContext, DataCenter.getDataCenter().getGameChannel(), DataCenter.getDataCenter().getRKUid(), product,
                        price, new SmsResultCallback() {
                    
                    @Override
                    public void getAward() {
                        XLog.i("wanges", "发送支付短信成功");
                        // The progress dialog stays open here; updateBcoin closes it once the
                        // server answers.
                        updateBcoin(price, mProgressDialog, mContext);
                    }

                    @Override
                    public void paymentFail() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        // Goes through the shared instance, which is this one, so the retry button
                        // sees the product stored above.
                        PaymentModule.getInstance().smsChargeFailed(mContext);
                    }

                    @Override
                    public void cancelPay() {
                        // Cancelling only closes the progress dialog, with no toast and no failure
                        // dialog.
                        if (mProgressDialog!=null) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
                return;
            } else if(operatorString.equals("46001") || operatorString.equals("46006") || operatorString.equals("46020")){
                ToastUtils.showToast("暂时只支持移动号码支付，谢谢您的支持！", mContext, 2000);
                return;
            }else if(operatorString.equals("46003")||operatorString.equals("46005")){
                ToastUtils.showToast("暂时只支持移动号码支付，谢谢您的支持！", mContext, 2000);
                return;
            }
            gotoAlipay(mContext, price);
        }
    }
    
    /**
     * Reports a finished SMS charge to the server after a 3000 ms delay posted on the UI thread
     * handler, sending uid, money and the platform value. The progress dialog is dismissed on both
     * success and failure.
     */
    private void updateBcoin(final String money, final ProgressDialog mProgressDialog, final Context mContext) {
        GKClient.getInstance().getUIThreadHandler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("method", "cmcc_pay.cmcc_pay");
                params.put("uid", DataCenter.getDataCenter().getRKUid());
                params.put("money", money);
                params.put("platform", "91");
                GKHttpWrapper.get(params, GacRestObject.class, new DefaultHttpRequestCallback<GacRestObject>() {

                    @Override
                    public void onSuccess(GacRestObject message) {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        ((BiBiApplication)BiBiApplication.getBiBiApplicationContext()).soundPlayer.playSound("get coin");
                        ToastUtils.showToast("支付成功", mContext, 2000);
                    }
                    @Override
                    public void onFailure(int statusCode, Throwable e) {
                        // The default handling runs first, then the user is told to try again; no
                        // retry starts by itself.
                        super.onFailure(statusCode, e);
                        ToastUtils.showToast("支付失败，请重新尝试！", mContext, 2000);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
            }
        }, 3000);
    }
    String currentPrice;
    /**
     * Shows the failure dialog with three buttons. Retry reruns gotoPayment with the stored
     * product and price, and can lead back to this dialog if the charge fails again.
     */
    public void smsChargeFailed(final Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rkgk_pay_failed, null);
        final Dialog dialog = new Dialog(mContext,R.style.RkGacMainMenuTheme);
        dialog.setContentView(view, new ViewGroup.LayoutParams(AppUtils.getPixels(300, mContext),
                AppUtils.getPixels(200, mContext)));
        view.findViewById(R.id.retry).setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                gotoPayment(mContext, productName, productPrice, null);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.zhifubao).setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the web page opens, and the page uses
                // currentPrice from the last gotoPayment.
                PaymentModule.getInstance().gotoAlipay(mContext, currentPrice);
            }
        });
        view.findViewById(R.id.close).setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
