/*
 * Handles a tap on one store item, which either buys coins or exchanges blue diamonds for them. A
 * type 0 item goes straight to PaymentModule with the coin amount and price. A type 1 item is
 * checked against the cached diamond balance and then needs a confirmation dialog. Confirming
 * dismisses the dialog, shows a progress dialog and sends the exchange request. The request's
 * callback dismisses the progress dialog and toasts either success or the failure message. Each
 * listener is bound to one item and context at construction, so every store slot needs its own
 * instance.
 */
package com.gallalia.gk.app.store;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.PaymentModule;
import com.gallalia.gk.logic.StoreModule;
import com.gallalia.gk.model.store.IngotExchangeResult;
import com.gallalia.gk.model.store.RechargeInfoItem;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.tools.AppUtils;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

/**
 * 商城充值或兑换按钮监听类
 *
 */
public class RechargeClickListener extends SoundClickListener{

    /**
     * The item's getRmb() is its price in both modes: money for a type 0 purchase and a diamond
     * count for a type 1 exchange.
     */
    private RechargeInfoItem item;

    private Context context;

    public RechargeClickListener(RechargeInfoItem item, Context context) {
        this.item = item;
        this.context = context;
    }

    @Override
    public void onSoundClick(View v) {
        // Only types 0 and 1 are handled; a click on an item of any other type does nothing.
        if (item.getType() == 0) {// 购买
            // 判断登录用户类型
            if (DataCenter.getDataCenter().getLoginType() == 2) {
            }
            // The product name is the coin amount plus the currency label, and the price goes to
            // the payment module as the decimal string of getRmb().
            PaymentModule.getInstance().gotoPayment(context, item.getBcoin() + "酷币", String.valueOf(item.getRmb()), v);
        } else if (item.getType() == 1) {// 用蓝钻兑换
            // The check passes when the balance equals the price, so a 100-diamond item opens the
            // dialog with exactly 100 diamonds but shows the shortage toast with 99.
            if (item.getRmb() > DataCenter.getDataCenter().getIngot()) {
                ToastUtils.showToast("亲，蓝钻不足啦！", context);
            } else {
                showExchangeDailog(item);
            }
        }
    }

    /**
     * Builds and shows the exchange confirmation dialog with the item's name, diamond price and
     * tiered icon; no request is sent until its confirm button is pressed.
     */
    private void showExchangeDailog(RechargeInfoItem item) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.rkgk_ingot_exchange_confirm_layout, null);
        final Dialog dialog = new Dialog(context, R.style.RkGacMainMenuTheme);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window size is set through the layout params after setContentView, so the dialog
        // opens at this fixed size rather than wrapping its content.
        lp.width = AppUtils.getPixels(280, context); // 宽度
        lp.height = AppUtils.getPixels(220, context); // 高度
        dialogWindow.setAttributes(lp);
        final Button confrimBtn = (Button) view.findViewById(R.id.confrim_btn);
        ImageView colseIV = (ImageView) view.findViewById(R.id.rkgk_login_close_iv);
        TextView needIngotTV = (TextView) view.findViewById(R.id.dialog_need_ingot_tv);
        TextView nameTV = (TextView) view.findViewById(R.id.name_tv);
        nameTV.setText(item.getBcoin() + "酷币");
        needIngotTV.setText("需" + item.getRmb() + "蓝钻");

        ImageView iconIV = (ImageView) view.findViewById(R.id.dialog_icon_iv);
        iconIV.setImageResource(getImg(item.getBcoin()));

        colseIV.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        confrimBtn.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {

                // The confirmation is dismissed before the progress dialog appears, so only one of
                // them is on screen while the request runs.
                if (dialog != null)
                    dialog.dismiss();
                final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
                mProgressDialog.setTips(context.getString(R.string.rkgk_wait));
                mProgressDialog.show();
                // The exchange is identified to the server by the item's reward id, not by its
                // coin amount or price.
                StoreModule.ingotExhange(item.getRewardId(), new DefaultHttpRequestCallback<IngotExchangeResult>() {
                    @Override
                    public void onSuccess(IngotExchangeResult result) {
                        mProgressDialog.dismiss();
                        ((BiBiApplication) context.getApplicationContext()).soundPlayer.playSound("get coin");
                        ToastUtils.showToast(item.getBcoin() + "酷币兑换成功", context);
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        mProgressDialog.dismiss();
                        // On failure the toast shows the throwable's message, so the wording comes
                        // from whatever produced the error.
                        ToastUtils.showToast(throwable.getMessage(), context);
                    }

                });
            }
        });
        dialog.show();
    }

    /**
     * Maps a coin amount to one of four icon tiers: up to 10000, 10001 to 50000, 50001 to 100000,
     * and above that; for example 60000 gets the third icon.
     */
    private int getImg(int bcoin) {
        int bcoinIcon;
        if (bcoin <= 10000) {
            bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_1;
        } else if (bcoin <= 50000 && bcoin > 10000) {
            bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_2;
        } else if (bcoin <= 100000 && bcoin > 50000) {
            bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_3;
        } else {
            bcoinIcon = R.drawable.rkgk_recharge_bcoin_new_4;
        }
        return bcoinIcon;
    }

}
