/*
 * Sign-up listener for fixed-time competitions: onClick only shows the dialog inherited from
 * SignUpListener, and convertTime turns a number of seconds into localized hours, minutes and
 * seconds text.
 */
package com.gallalia.gk.battle;

import android.app.Activity;
import android.content.Context;

import com.gallalia.gk.R;

public class SignUpFixedTimeListener extends SignUpListener {

    public static final int TIPS_5 = 0;
    public static final int TIPS_1 = 1;
    private SignUpFixedTimeSuccessListener listener;

    public SignUpFixedTimeListener(Activity context, String competitionSystemId) {
        // This constructor leaves the success listener null.
        super(competitionSystemId, context);
    }

    public SignUpFixedTimeListener(Activity context, String competitionSystemId,
                                   SignUpFixedTimeSuccessListener listener) {
        super(competitionSystemId, context);
        this.listener = listener;
    }

    @Override
    public void onClick() {

        dialog.show();

    }


    /**
     * Splits count into whole hours, remaining minutes and seconds, appending each non-zero part
     * with its string resource; e.g. 3725 gives 1 hour, 2 minutes, 5 seconds, while 3600 gives
     * only the hour part and 0 gives an empty string.
     */
    private String convertTime(int count, Context context) {
        int hour;
        int minuts;
        int second;
        hour = count / 3600;
        minuts = (count % 3600) / 60;
        second = count % 60;
        String hourStr = context.getResources().getString(R.string.rkgk_hour);
        String minutsStr = context.getResources().getString(R.string.rkgk_minuts);
        String secondStr = context.getResources().getString(R.string.rkgk_second);
        StringBuilder builder = new StringBuilder();
        if (hour != 0) {
            builder.append(hour).append(hourStr);
        }
        if (minuts != 0) {
            builder.append(minuts).append(minutsStr);
        }
        if (second != 0) {
            builder.append(second).append(secondStr);
        }
        return builder.toString();
    }

    public interface SignUpFixedTimeSuccessListener {

        void onSuccess();
    }

}
