/*
 * Shows a dialog for buying a pack of small speakers through one shared instance. Each call
 * inflates a fresh layout, binds its views into the instance fields, starts an asynchronous price
 * request and wires the buttons, then replaces any dialog still open. The price callback and the
 * OK button both read the shared count and price fields. A detach listener clears the view fields
 * once the current dialog's view leaves its window.
 */
package com.gallalia.gk.app.bulletin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gallalia.gk.BiBiApplication;
import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.logic.BulletinModule;
import com.gallalia.gk.model.GacRestObject;
import com.gallalia.gk.model.bulletin.BuySpeakerInfo;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.widget.ShaderButton;
import com.gallalia.gk.widget.ToastUtils;

/**
 * 购买小喇叭弹框
 *
 */
public class BuySpeakerDialog {
    /**
     * Eager singleton. The view fields and the dialog always refer to the most recently shown
     * dialog.
     */
    private static final BuySpeakerDialog buySpeakerDialog = new BuySpeakerDialog();
    private ShaderButton cancelBtn, okBtn;
    private Dialog dialog;
    private TextView tipTv, priceTv;
    /**
     * These hold the last fetched values. Before the first successful fetch, speakerPrice is 0, so
     * the coin check in the OK button passes.
     */
    private int speakerPrice, speakerNum;

    public static BuySpeakerDialog getInstance() {
        return buySpeakerDialog;
    }

    private BuySpeakerDialog() {
    }

    public void showBuySpeakerDialog(Context context) {
        try {
            View view = View.inflate(context, R.layout.rkgk_buy_specker_dialog_layout, null);
            initDialogView(view);
            initDialogData();
            if (dialog != null) {
                // Clearing dialog before dismissing means the old view's detach listener sees a
                // different dialog. It then leaves alone the fields that initDialogView has just
                // bound for the new view.
                Dialog previous = dialog;
                dialog = null;
                previous.dismiss();
            }
            // 传入主题style
            dialog = new Dialog(context, R.style.MedalAwardDialog);
            final Dialog shownDialog = dialog;
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Only the dialog that is still current clears the shared fields. A dialog
                    // that has already been replaced does nothing on detach.
                    if (dialog == shownDialog) {
                        dialog = null;
                        cancelBtn = okBtn = null;
                        tipTv = priceTv = null;
                    }
                }
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 加载布局文件
            dialog.setContentView(view);
            // noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The window is sized to 70% of the screen in each direction after show(). For
            // example, 1920 x 1080 gives 1344 x 756.
            dialog.getWindow().setLayout((int) (FatherFragmentActivity.screenWidth * 0.7f), (int) (FatherFragmentActivity.screenHeight * 0.7f));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDialogView(View view) {
        cancelBtn = (ShaderButton) view.findViewById(R.id.buy_speaker_cancel_btn);
        okBtn = (ShaderButton) view.findViewById(R.id.buy_speaker_ok_btn);
        tipTv = (TextView) view.findViewById(R.id.buy_speaker_tip_tv);
        priceTv = (TextView) view.findViewById(R.id.buy_speaker_price_tv);
    }

    private void initDialogData() {
        // The request completes later. The values are stored even if the dialog has closed, but
        // the text is only written while the views are still bound.
        BulletinModule.getSpeakerPrice(new RestCallback<BuySpeakerInfo>() {
            @Override
            public void onSuccess(BuySpeakerInfo result) {
                speakerNum = result.getTrumpetNum();
                speakerPrice = result.getTrumpetPrice();
                if (tipTv == null || priceTv == null) {
                    return;
                }
                tipTv.setText(speakerNum + " 个小喇叭");
                priceTv.setText("价格" + speakerPrice + "金币");
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                ToastUtils.showToast("获取小喇叭数据失败！", BiBiApplication.context);
            }
        });
        cancelBtn.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                dialog.dismiss();
            }
        });
        okBtn.setOnClickListener(new SoundClickListener() {
            @Override
            public void onSoundClick(View v) {
                // The balance is compared locally with the last fetched price. The purchase is
                // then sent and the dialog dismissed at once, so the result only reaches the user
                // as a toast.
                if (DataCenter.getDataCenter().getbCoin() < speakerPrice) {
                    ToastUtils.showToast("您的金币不够了！", BiBiApplication.context);
                    return;
                }
                BulletinModule.buySpeaker(new RestCallback<GacRestObject>() {
                    @Override
                    public void onSuccess(GacRestObject result) {
                        ToastUtils.showToast("小喇叭购买成功！", BiBiApplication.context);
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable) {
                        ToastUtils.showToast("小喇叭购买失败！", BiBiApplication.context);
                    }
                });
                dialog.dismiss();
            }
        });
    }
}
