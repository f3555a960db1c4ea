/*
 * Opens the screen for one activity-style match when a view is clicked. The click shows a progress
 * dialog and requests the match info for the stored competition system id. On success it starts
 * ActivityMatchActivity with the id and the info serialized as a JSON string. On failure it toasts
 * the error message.
 */
package com.gallalia.gk.battle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.battle.ActivityMatchActivity;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.MatchModule;
import com.gallalia.gk.model.match.ActivityMatchInfo;
import com.gallalia.gk.widget.ProgressDialog;
import com.gallalia.gk.widget.ToastUtils;

public class AcitivityMatchClickListener extends SoundClickListener {

    /**
     * The same id is sent in the request and passed as an extra to the opened screen.
     */
    private String competitionSystemId = "";

    private Activity context;

    public AcitivityMatchClickListener(String competitionSystemId, Activity context) {
        this.competitionSystemId = competitionSystemId;
        this.context = context;
    }

    @Override
    public void onSoundClick(View v) {
        final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
        mProgressDialog.setTips(context.getString(R.string.rkgk_wait));
        mProgressDialog.show();
        MatchModule.getActivityMatchInfo(competitionSystemId, new DefaultHttpRequestCallback<ActivityMatchInfo>() {
            @Override
            public void onSuccess(ActivityMatchInfo result) {
                mProgressDialog.dismiss();
                // The progress dialog is dismissed first, so even when no live foreground activity
                // is recorded it closes and nothing is launched.
                if (FatherFragmentActivity.mCurrentActivity == null || FatherFragmentActivity.mCurrentActivity.isFinishing()) {
                    return;
                }
                // The intent takes its source from FatherFragmentActivity.mCurrentActivity but is
                // started from the context given to the constructor.
                Intent intent = new Intent(FatherFragmentActivity.mCurrentActivity, ActivityMatchActivity.class);
                intent.putExtra("competitionSystemId", competitionSystemId);
                intent.putExtra("activity_match_info", result.getInnerJSONObject().toString());
                context.startActivity(intent);
            }

            @Override
            public void onFailure(int restCode, Throwable throwable) {
                // The base callback's failure handling runs before the progress dialog is
                // dismissed and the message is toasted.
                super.onFailure(restCode, throwable);
                mProgressDialog.dismiss();
                ToastUtils.showToast(throwable.getMessage(), context);

            }

        });
    }

}
