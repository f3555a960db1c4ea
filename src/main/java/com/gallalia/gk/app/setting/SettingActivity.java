/*
 * Shows a settings screen whose five buttons each select a fragment tab. Pressing a button hides
 * the current fragment and then either shows the chosen one or creates it inside the tabcontent
 * container, while swapping button backgrounds between normal and pressed drawables. Two maps
 * keyed by button view id hold this state: btnStatus for drawables and mTabs for tab records. The
 * upgrade button, and a launch from a notification, first fetch upgrade data behind a progress
 * dialog, store it for getUpgrade, and then open the update tab.
 */
package com.gallalia.gk.app.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.gallalia.gk.FatherFragmentActivity;
import com.gallalia.gk.R;
import com.gallalia.gk.app.NoUpgradeDialog;
import com.gallalia.gk.app.SoundClickListener;
import com.gallalia.gk.app.game.GameFragment;
import com.gallalia.gk.callback.DefaultHttpRequestCallback;
import com.gallalia.gk.logic.AccountModule;
import com.gallalia.gk.model.login.Upgrade;
import com.gallalia.gk.tools.UpgradeUtil;
import com.gallalia.gk.widget.ProgressDialog;

import java.util.HashMap;

public class SettingActivity extends FatherFragmentActivity
{

    private NoUpgradeDialog mNoDialog;
    /**
     * Holds the view id of the selected button rather than a position; 0 means no tab is selected
     * yet, which works because Android resource ids are never 0.
     */
    private int mCurrentTabIndex = 0;
    private TabInfo mCurrentTab = null;
    private final HashMap<Integer, TabInfo> mTabs = new HashMap<Integer, TabInfo>();

    private HashMap<Integer, Integer[]> btnStatus = new HashMap<Integer, Integer[]>();

    /**
     * The fragment field starts null, is created on the first selection of the tab, and is then
     * reused through hide and show.
     */
    final static class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment = null;

        TabInfo(String _tag, Class<?> _class, Bundle _args) {
            tag = _tag;
            clss = _class;
            args = _args;
        }
    }

    private SoundClickListener listener = new SoundClickListener()
    {

        @Override
        public void onSoundClick(View v)
        {

            // The upgrade button does not switch tabs directly; it runs the network check, which
            // switches to the update tab once the request finishes.
            if (v.getId() == R.id.rkgk_topboard_iq_botton)
            {
                doTabChanged(R.id.rkgk_topboard_iq_botton);
            } else if (v.getId() == R.id.rkgk_topboard_bcoin_botton)
            {
                doTabChanged(R.id.rkgk_topboard_bcoin_botton);
            } else if (v.getId() == R.id.rkgk_topboard_bcoin_week_botton)
            {
                doTabChanged(R.id.rkgk_topboard_bcoin_week_botton);
            } else if (v.getId() == R.id.rkgk_topboard_match_win_week_botton)
            {
                upgrade();
            } else if (v.getId() == R.id.bottom_about_button)
            {
                doTabChanged(R.id.bottom_about_button);
            }
        }

    };

    @Override
    protected void onCreate(Bundle arg0)
    {

        super.onCreate(arg0);

        setContentView(R.layout.rkgk_setting_layout);

        // Both helpers must run before any tab switch, since doTabChanged reads entries from
        // btnStatus and mTabs, and a missing entry would make it fail on null.
        findview();
        addFragment();
        // When started with the isFromNotification extra, the screen opens on the upgrade check
        // instead of the first tab.
        if (getIntent().getBooleanExtra("isFromNotification", false))
        {
            upgrade();
        } else
        {
            doTabChanged(R.id.rkgk_topboard_iq_botton);
        }
    }

    private void findview()
    {

        findViewById(R.id.rkgk_topboard_iq_botton).setOnClickListener(listener);
        findViewById(R.id.rkgk_topboard_bcoin_botton).setOnClickListener(
                listener);
        findViewById(R.id.rkgk_topboard_bcoin_week_botton).setOnClickListener(
                listener);
        findViewById(R.id.rkgk_topboard_match_win_week_botton)
                .setOnClickListener(listener);
        findViewById(R.id.bottom_about_button).setOnClickListener(listener);
        // Index 0 is the normal drawable and index 1 the pressed one; doTabChanged reads them in
        // that order.
        btnStatus.put(R.id.rkgk_topboard_iq_botton, new Integer[] {
                R.drawable.rkgk_more_game_icon_normal, R.drawable.rkgk_more_game_icon_press });
        btnStatus.put(R.id.rkgk_topboard_bcoin_botton, new Integer[] {
                R.drawable.rkgk_feedback_icon_normal, R.drawable.rkgk_feedback_icon_press });
        btnStatus.put(R.id.rkgk_topboard_bcoin_week_botton, new Integer[] {
                R.drawable.rkgk_help_icon_normal, R.drawable.rkgk_help_icon_press });
        btnStatus.put(R.id.rkgk_topboard_match_win_week_botton, new Integer[] {
                R.drawable.rkgk_upgrade_icon_normal, R.drawable.rkgk_upgrade_icon_press });
        btnStatus.put(R.id.bottom_about_button, new Integer[] {
                R.drawable.rkgk_about_icon_normal, R.drawable.rkgk_about_icon_press });
    }

    /**
     * 添加五个Tab
     */
    private void addFragment()
    {
        mTabs.put(R.id.rkgk_topboard_iq_botton, new TabInfo(GameFragment.class
                .getName(), GameFragment.class, null));
        mTabs.put(R.id.rkgk_topboard_bcoin_botton, new TabInfo(
                FeedbackFragment.class.getName(), FeedbackFragment.class, null));
        mTabs.put(R.id.rkgk_topboard_bcoin_week_botton, new TabInfo(
                HelpFragment.class.getName(), HelpFragment.class, null));
        mTabs.put(R.id.rkgk_topboard_match_win_week_botton, new TabInfo(
                UpdateFragment.class.getName(), UpdateFragment.class, null));
        mTabs.put(R.id.bottom_about_button, new TabInfo(AboutFragment.class
                .getName(), AboutFragment.class, null));
    }

    /**
     * 切换Tab
     */
    private void doTabChanged(int index)
    {

        // Selecting the tab that is already current does nothing, so repeated taps add no
        // transactions.
        if (index != mCurrentTabIndex) {
            findViewById(index).setBackgroundResource(btnStatus.get(index)[1]);
            // On the first switch no button is selected yet, so there is no previous background to
            // restore.
            if (mCurrentTabIndex != 0) {
                findViewById(mCurrentTabIndex).setBackgroundResource(
                        btnStatus.get(mCurrentTabIndex)[0]);
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (mCurrentTab != null && mCurrentTab.fragment != null) {
                ft.hide(mCurrentTab.fragment);
            }
            TabInfo newTab = mTabs.get(index);
            // The first selection builds the fragment from its class name and args and adds it
            // under its tag; later selections only show it, so its state survives tab switches.
            if (newTab.fragment == null) {
                newTab.fragment = Fragment.instantiate(this,
                        newTab.clss.getName(), newTab.args);
                ft.add(R.id.tabcontent, newTab.fragment, newTab.tag);
            } else {
                ft.show(newTab.fragment);
            }

            mCurrentTab = newTab;
            mCurrentTabIndex = index;
            ft.commit();
        }
    }

    /**
     * Stays null until a check succeeds; a failed check leaves the previous result in place.
     */
    private Upgrade upgrade;

    /**
     * 版本升级提醒
     * 
     */

    private void upgrade()
    {

        // Kept final so that both callbacks can dismiss the same dialog.
        final ProgressDialog mProgressDialog = ProgressDialog.newInstance();
        mProgressDialog.setTips(getString(R.string.rkgk_wait));
        mProgressDialog.show();
        AccountModule.checkUpgrade(UpgradeUtil.getVerCode(this),
                new DefaultHttpRequestCallback<Upgrade>()
                {
                    @Override
                    public void onSuccess(Upgrade result)
                    {

                        mProgressDialog.dismiss();
                        upgrade = result;
                        // Removing the old update fragment and clearing its record makes the
                        // following doTabChanged create a fresh one. If the update tab was
                        // current, the index is reset to 0; otherwise doTabChanged would see index
                        // equal to mCurrentTabIndex and return, leaving the container without the
                        // update fragment. Example: while on the update tab, pressing upgrade
                        // again first resets the index to 0, and doTabChanged then adds a new
                        // fragment.
                        TabInfo updateTab = mTabs.get(R.id.rkgk_topboard_match_win_week_botton);
                        if (updateTab.fragment != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .remove(updateTab.fragment).commit();
                            updateTab.fragment = null;
                            if (mCurrentTab == updateTab) {
                                mCurrentTab = null;
                                mCurrentTabIndex = 0;
                            }
                        }
                        doTabChanged(R.id.rkgk_topboard_match_win_week_botton);
                    }

                    @Override
                    public void onFailure(int restCode, Throwable throwable)
                    {

                        // A failure still opens the update tab, with whatever upgrade value was
                        // stored before, or null.
                        super.onFailure(restCode, throwable);
                        mProgressDialog.dismiss();
                        doTabChanged(R.id.rkgk_topboard_match_win_week_botton);
                    }
                });
    }

    /**
     * Returns the result of the last successful upgrade check, or null if no check has succeeded
     * yet.
     */
    protected Upgrade getUpgrade()
    {

        return upgrade;
    }

}
