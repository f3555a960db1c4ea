/*
 * Shows the dialog for a failed sign-up, with the layout chosen by the failure code. Code 10005
 * (insufficient balance) offers a retry button and a recharge button, and code 12019 offers a
 * different retry button. Every retry calls BattleModule.signUp again with the callback the dialog
 * was given, so the result goes back to the listener that opened it. Every button also dismisses
 * the dialog.
 */
package com.gallalia.gk.battle;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.callback.BattleHttpRequestCallback;
import com.gallalia.gk.logic.BattleModule;
import com.gallalia.gk.logic.PaymentModule;
import com.gallalia.gk.model.battle.SignUp;

public class FailedSignUpDialog extends Dialog {

    private Activity mActivity;
    private String mCompetitionSystemId;
    private BattleHttpRequestCallback<SignUp> mCallback;

    private SoundClickListener listener = new SoundClickListener() {

        @Override
        public void onSoundClick(View v) {
            int id = v.getId();
            if (id == R.id.rkgk_failed_sign_up_goto_lower_iv || id == R.id.rkgk_failed_sign_up_goto_upper_iv) {
                // Both retry buttons send the sign-up again for the stored competition id.
                BattleModule.signUp(mCompetitionSystemId, mCallback);
                FailedSignUpDialog.this.dismiss();
            } else if (id == R.id.rkgk_failed_sign_up_recharge_iv) {
                // The payment screen is opened from FatherFragmentActivity.mCurrentActivity, not
                // from the activity that owns this dialog.
                PaymentModule.getInstance().gotoPayment(FatherFragmentActivity.mCurrentActivity, "50000酷币", String.valueOf(5), v);
                FailedSignUpDialog.this.dismiss();
            } else if (id == R.id.close) {
                FailedSignUpDialog.this.dismiss();
            }
        }
    };

    public FailedSignUpDialog(Activity context, int failedType, String competitionSystemId, int type,
            BattleHttpRequestCallback<SignUp> callback) {
        super(context, R.style.RkGacMainMenuTheme);
        mActivity = context;
        mCallback = callback;
        mCompetitionSystemId = competitionSystemId;
        ViewGroup.LayoutParams vglp = null;
        if (FatherFragmentActivity.mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // The cast applies to the screen size before the multiplication, so the arithmetic is
            // integer: a 1080 by 1920 portrait screen gives a width of 1080*6/7 = 925 and a height
            // of 1920*3/4 = 1440.
            vglp = new ViewGroup.LayoutParams((int) FatherFragmentActivity.screenWidth * 6 / 7, (int) FatherFragmentActivity.screenHeight * 3 / 4);
        } else {
            vglp = new ViewGroup.LayoutParams((int) FatherFragmentActivity.screenWidth * 3 / 4, (int) FatherFragmentActivity.screenHeight * 3 / 4);
        }
        View view = null;

        switch (failedType) {
        case 10005:// 余额不足
            view = LayoutInflater.from(context).inflate(R.layout.rkgk_failed_sign_up_layout_2, null);
            setContentView(view, vglp);
            // When there is no usable competition id, the lower-retry row is hidden.
            if (competitionSystemId == null || competitionSystemId.trim().equals("")) {

                findViewById(R.id.rkgk_failed_sign_up_goto_lower_ll).setVisibility(View.GONE);
            }
            findViewById(R.id.rkgk_failed_sign_up_goto_lower_iv).setOnClickListener(listener);
            findViewById(R.id.rkgk_failed_sign_up_recharge_iv).setOnClickListener(listener);
            break;
        case 12019:
            view = LayoutInflater.from(context).inflate(R.layout.rkgk_failed_sign_up_layout_1, null);
            setContentView(view, vglp);
            findViewById(R.id.rkgk_failed_sign_up_goto_upper_iv).setOnClickListener(listener);
            break;
        default:
            break;
        }
        findViewById(R.id.close).setOnClickListener(listener);
    }

    @Override
    public void show() {

        // Showing is skipped while the owning activity is finishing, because a window cannot be
        // attached to it then.
        if (!mActivity.isFinishing())
            super.show();
    }
}
