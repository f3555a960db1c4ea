/*
 * Tests the award screen reached from the hall's bottom_reward_ll button with stubs/data served.
 * awards() logs in, opens the hall and waits for the task list. Tests pick rows by list position
 * (0 claim, 1 info, 2 invite, 3 share), so they depend on the served order. installShareApps()
 * adds an app that resolves text sharing and a WeChat package, so the invite chooser has targets.
 * The relay test starts TYPWXTimelineActivity directly, without the hall.
 */
package com.gallalia.gk.app.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class AwardJobsTest {

	private StandIns standIns;
	private Application app;
	private Screens screens;

	/** from the hall's welfare button to the served task list */
	private AwardActivity awards() throws Exception {
		// Started here rather than per test, so stop() relies on awards() or the relay test
		// setting standIns.
		standIns = StandIns.start(0, new File("stubs/data"));
		app = RuntimeEnvironment.getApplication();
		screens = Screens.pointedAt(standIns);
		screens.launch();
		HallActivity hall = (HallActivity) screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛"));
		hall.findViewById(R.id.bottom_reward_ll).performClick();
		return (AwardActivity) screens.run(3000, screens.showing(AwardActivity.class, "分享有礼"));
	}

	private View row(AwardActivity award, int position) {
		// getChildAt counts rows currently laid out in the ListView, not adapter positions, so the
		// first four rows must be on screen.
		return ((ListView) award.findViewById(R.id.award_list)).getChildAt(position);
	}

	/** Weibo and WeChat are installed: Weibo takes text, WeChat's timeline goes through our relay */
	private void installShareApps() {
		ComponentName weibo = new ComponentName("com.sina.weibo", "com.sina.weibo.ShareActivity");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			send.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException(e);
		}
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(weibo);
		// The Weibo activity resolves ACTION_SEND with text/plain in the default category.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(weibo, send);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// WeChat is only installed as a package, with no activity of its own; its share goes
		// through the app's relay.
		shadowOf(app.getPackageManager()).installPackage(wechat);
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void claimingATaskSendsItsIdAndShowsTheNewState() throws Exception {
		AwardActivity award = awards();
		row(award, 0).findViewById(R.id.btn1).performClick();
		screens.run(3000, screens.showing(AwardActivity.class, "已领取100酷币，明天再来吧"));
		// Claiming the first row sends award_id 1, and afterwards the row's btn2 shows.
		assertEquals("1", standIns.http.lastParams.get("award.get_award").get("award_id"));
		assertEquals(View.VISIBLE, row(award, 0).findViewById(R.id.btn2).getVisibility());
	}

	@Test
	public void taskInfoOpensTheAwardInfoDialog() throws Exception {
		AwardActivity award = awards();
		row(award, 1).findViewById(R.id.btn2).performClick();
		screens.run(3000, () -> ShadowDialog.getLatestDialog() instanceof AwardInfoDailog);
		// The info button on the second row asks award.award_info with award_id 2.
		assertEquals("2", standIns.http.lastParams.get("award.award_info").get("award_id"));
		List<String> texts = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("累计登录奖励") && texts.contains("300酷币"));
	}

	@Test
	public void inviteOffersWeiboAndTheWeChatRelay() throws Exception {
		AwardActivity award = awards();
		installShareApps();
		row(award, 2).findViewById(R.id.btn1).performClick();
		// The invite is not sent; the started chooser intent is inspected instead.
		Intent chooser = shadowOf(award).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser's inner intent is a chooser too: its EXTRA_INTENT is one target and
		// EXTRA_INITIAL_INTENTS holds the rest.
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("邀请好友", inner.getStringExtra(Intent.EXTRA_TITLE));
		List<Intent> targets = new ArrayList<Intent>();
		targets.add((Intent) inner.getParcelableExtra(Intent.EXTRA_INTENT));
		for (Parcelable other : inner.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			targets.add((Intent) other);
		}
		Set<String> packages = new HashSet<String>();
		for (Intent target : targets) {
			packages.add(target.getPackage());
			// Every target carries type 10 and the same invite text with the code 100862.
			assertEquals(10, target.getIntExtra("type", 0));
			assertEquals("我在比赛大厅玩象棋赢酷币，输入我的邀请码100862一起来吧！", target.getStringExtra("wxMessage"));
		}
		// One target goes to Weibo and one to the app's own package, which is the WeChat relay.
		assertEquals(new HashSet<String>(Arrays.asList("com.sina.weibo", "com.gallalia.gk")), packages);
	}

	@Test
	public void sharingTellsTheServerAndUpdatesTheTask() throws Exception {
		AwardActivity award = awards();
		installShareApps();
		row(award, 3).findViewById(R.id.btn1).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(award).getNextStartedActivity().getAction());
		// After the chooser starts, the share is reported and the row shows its new text.
		screens.run(3000, screens.showing(AwardActivity.class, "已分享，50酷币已发放"));
		// award.add_share reached the server exactly once.
		assertEquals(Integer.valueOf(1), standIns.http.calls.get("award.add_share"));
	}

	@Test
	public void weChatRelayHandsTheTextToTheTimeline() throws Exception {
		app = RuntimeEnvironment.getApplication();
		screens = new Screens(app);
		// The relay itself sends nothing to the server; starting one gives stop() a server to
		// stop.
		standIns = StandIns.start(0, new File("stubs/data"));
		TYPWXTimelineActivity relay = screens.start(TYPWXTimelineActivity.class, new Intent(Intent.ACTION_SEND)
				.setClassName(app, TYPWXTimelineActivity.class.getName()).setType("text/plain")
				.putExtra("wxMessage", "快来挑战我吧！").putExtra("refer", "com.gallalia.gk").putExtra("type", 11));
		Intent wechat = shadowOf(relay).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", wechat.getComponent().getClassName());
		// The relay appends "#mp.weixin.qq.com" to wxMessage, so "快来挑战我吧！" reaches the timeline as
		// "快来挑战我吧！#mp.weixin.qq.com".
		assertEquals("快来挑战我吧！#mp.weixin.qq.com", wechat.getStringExtra(Intent.EXTRA_TEXT));
		// The relay should finish itself within 1.5 seconds of handing the text on.
		screens.run(1500, () -> relay.isFinishing());
		assertTrue(relay.isFinishing());
	}
}
