/*
 * Drives the settings tabs and the forum page end to end under Robolectric. Each test starts
 * StandIns on a data folder, logs in as a guest through Screens, waits for the hall, then taps its
 * way to a settings tab or the forum. Assertions read the texts on screen, the toasts and dialogs
 * Robolectric records, and the request counts and last parameters that standIns.http keeps per
 * method name. fromHall (directly or through settings) runs first in every test because it sets
 * the standIns, app and screens fields that the other helpers and stop use. Two tests trap
 * System.exit and clear the security manager afterwards.
 */
package com.gallalia.gk.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.gallalia.gk.R;
import com.gallalia.gk.app.BaiduAbroadActivity;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.widget.GKDialog;
import com.gallalia.gk.widget.GKDialogMessage;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/**
	 * Set by fromHall, which every test calls first; stop relies on it being set.
	 */
	private StandIns standIns;
	/**
	 * The Robolectric application, read once StandIns has started; used for its shared
	 * preferences, its files directory and the activities it was asked to start.
	 */
	private Application app;
	private Screens screens;

	/** guest login to the hall on the given data, then a click on the given hall button */
	private Activity fromHall(File data, int button, Class<? extends Activity> next, String text) throws Exception {
		standIns = StandIns.start(0, data);
		app = RuntimeEnvironment.getApplication();
		screens = Screens.pointedAt(standIns);
		// The login gets up to 60 s, and the failure message lists the requests made so far, so a
		// stalled login shows which call never came.
		screens.launch();
		assertTrue(standIns.http.calls.toString(),
				screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛")) instanceof HallActivity);
		screens.last().findViewById(button).performClick();
		// With a null text, the wait ends as soon as the top activity is of the next class, which
		// the forum test needs; otherwise that screen must also show the text.
		return screens.run(5000, text == null ? () -> next.isInstance(screens.last()) : screens.showing(next, text));
	}

	private Activity settings(File data, int tab, String text) throws Exception {
		// Every tab is reached through the more button, and the first tab must show 中国象棋 before
		// another tab is tapped.
		fromHall(data, R.id.bottom_more_button, SettingActivity.class, "中国象棋");
		screens.last().findViewById(tab).performClick();
		return screens.run(5000, screens.showing(SettingActivity.class, text));
	}

	private List<String> texts() {
		// Reads the whole decor view of the top activity, so whichever tab is currently shown is
		// included.
		return Screens.texts(screens.last().getWindow().getDecorView());
	}

	@After
	public void stop() throws Exception {
		// Clears any security manager left by Screens.interceptExit, so a test that failed before
		// its own reset does not block exits in later tests.
		System.setSecurityManager(null);
		standIns.stop();
	}

	@Test
	public void moreOpensTheSettingsTabsOnTheServedGames() throws Exception {
		assertTrue(fromHall(new File("stubs/data"), R.id.bottom_more_button, SettingActivity.class, "中国象棋") instanceof SettingActivity);
		assertTrue(texts().toString(), texts().contains("欢乐斗地主"));
		// The about tab replaces the game list: the customer-service text appears and 中国象棋 leaves
		// the screen.
		screens.last().findViewById(R.id.bottom_about_button).performClick();
		screens.run(3000, screens.showing(SettingActivity.class, "客服QQ：800012345"));
		assertTrue(texts().toString(), !texts().contains("中国象棋"));
		// The top board button with this id leads back to the games tab.
		screens.last().findViewById(R.id.rkgk_topboard_iq_botton).performClick();
		assertTrue(screens.run(3000, screens.showing(SettingActivity.class, "中国象棋")) instanceof SettingActivity);
	}

	@Test
	public void feedbackIsCheckedThenSentWithItsContact() throws Exception {
		Activity settings = settings(new File("stubs/data"), R.id.rkgk_topboard_bcoin_botton, "提交");
		// With empty content the submit only toasts, and no suggest.submit request is recorded.
		settings.findViewById(R.id.rkgk_feedback_submit_btn).performClick();
		assertEquals("请输入反馈内容，再点击提交。", ShadowToast.getTextOfLatestToast());
		assertEquals(null, standIns.http.calls.get("suggest.submit"));
		// Lets 600 ms pass so the second submit is not dropped as a repeat of the first click
		// within half a second.
		screens.run(600, null);
		((EditText) settings.findViewById(R.id.rkgk_user_feedback_content_etv)).setText("比赛很好玩");
		((EditText) settings.findViewById(R.id.rkgk_user_feedback_contact_etv)).setText("qq 12345");
		settings.findViewById(R.id.rkgk_feedback_submit_btn).performClick();
		screens.run(5000, () -> "提交成功，非常感谢您的建议。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("提交成功，非常感谢您的建议。", ShadowToast.getTextOfLatestToast());
		// The request carries the typed content as feedback and the typed contact as contact.
		assertEquals("比赛很好玩", standIns.http.lastParams.get("suggest.submit").get("feedback"));
		assertEquals("qq 12345", standIns.http.lastParams.get("suggest.submit").get("contact"));
	}

	@Test
	public void engineerModeShowsTheDebugInfoAndSwitchesTheServer() throws Exception {
		Activity settings = settings(new File("stubs/data"), R.id.rkgk_topboard_bcoin_botton, "提交");
		((EditText) settings.findViewById(R.id.rkgk_user_feedback_content_etv)).setText("aaaaaa");
		// The content aaaaaa is not sent as feedback; it opens the debug dialog instead, as the
		// null call count below shows.
		settings.findViewById(R.id.rkgk_feedback_submit_btn).performClick();
		screens.run(500, null);
		assertEquals(null, standIns.http.calls.get("suggest.submit"));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> shown = Screens.texts(dialog.getWindow().getDecorView());
		// The debug block is one text that starts with "UID: " and whose lines end in newlines;
		// get() fails the test if no shown text starts that way.
		String info = shown.stream().filter(t -> t.startsWith("UID: ")).findFirst().get();
		assertTrue(info, info.contains("UID: 100862\n"));
		// The API address is the base URL of standIns.http with api/ appended.
		assertTrue(info, info.contains("url: " + standIns.http.getBaseUrl() + "api/\n"));
		Screens.interceptExit();
		try {
			// Choosing radio0 stores another server address and exits with status 0; reaching fail
			// means no exit happened.
			dialog.findViewById(R.id.radio0).performClick();
			fail("the app kept running");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		}
		// Cleared here as well as in stop, so nothing after the trapped exit is blocked.
		System.setSecurityManager(null);
		// The chosen address is kept under the key url in the CustomUrl preferences.
		assertEquals("http://alpha.server.example/", app.getSharedPreferences("CustomUrl", 0).getString("url", null));
	}

	@Test
	public void helpShowsTheServedQuestions() throws Exception {
		// The help tab shows every served question, after exactly one suggest.help request.
		settings(new File("stubs/data"), R.id.rkgk_topboard_bcoin_week_botton, "如何报名比赛？");
		assertTrue(texts().toString(), texts().contains("蓝钻怎么获得？"));
		assertEquals(Integer.valueOf(1), standIns.http.calls.get("suggest.help"));
	}

	@Test
	public void updateDownloadsTheServedVersionAndInstallsIt() throws Exception {
		// Replaces the clientupdate.is_updated answer with a non-compulsory version 1.1.0 whose
		// apk_url starts with ${base}; the non-empty file checked at the end shows the download
		// succeeded.
		File data = StandIns.dataWith("clientupdate.is_updated", "{\"has_new_version\":1,\"compulsory_upgrade\":0,"
				+ "\"version_name_config\":\"1.1.0\",\"version_code_config\":2,\"update_content\":\"新增小喇叭\","
				+ "\"apk_url\":\"${base}apk/gk_1.1.0.apk\"}");
		// The tab heading shows the served version name, and the served update_content appears
		// below it.
		Activity settings = settings(data, R.id.rkgk_topboard_match_win_week_botton, "1.1.0版新增功能如下：");
		assertTrue(texts().toString(), texts().contains("新增小喇叭"));
		Screens.interceptExit();
		// On this tab, the button with this id starts the update: the app downloads the apk,
		// starts the installer and exits with status -1.
		settings.findViewById(R.id.rkgk_failed_sign_up_recharge_iv).performClick();
		try {
			// The exit comes while the app runs during the following 5 s, not inside the click, so
			// the catch wraps the run.
			screens.run(5000, null);
			fail("the app kept running");
		} catch (SecurityException exit) {
			assertEquals("exit -1", exit.getMessage());
		}
		System.setSecurityManager(null);
		// The installer intent is ACTION_VIEW with the package-archive MIME type, pointing at the
		// file saved under the app's files directory.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(app.getFilesDir(), "gk_1.1.0.apk").getPath(), install.getData().getPath());
		assertTrue(new File(app.getFilesDir(), "gk_1.1.0.apk").length() > 0);
	}

	@Test
	public void textAndImageMessageShowsItsTextAndButton() throws Exception {
		Activity settings = fromHall(new File("stubs/data"), R.id.bottom_more_button, SettingActivity.class, "中国象棋");
		// Builds a text-and-image message by hand, with one row holding one button and one
		// listener that records each view it receives.
		GKDialogMessage message = new GKDialogMessage();
		message.setMessageType(GKDialog.GK_DIALOG_TEXT_IMAGE);
		message.setContent("客服电话 400-800-1234");
		message.setButtons(new String[][] { { "拨打" } });
		List<View> clicked = new ArrayList<View>();
		message.setButtonListeners(new View.OnClickListener[] { clicked::add });
		GKDialog.popUpMessageDialog(message, settings);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Screens.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("客服电话 400-800-1234", "拨打")));
		// In this dialog type the single button uses the feedback submit id, and one click reaches
		// the listener exactly once.
		dialog.findViewById(R.id.rkgk_feedback_submit_btn).performClick();
		assertEquals(1, clicked.size());
		GKDialog.closeDialog(); // the dialog is static: a later test's dialog would dismiss it
	}

	@Test
	public void aboutShowsTheServedText() throws Exception {
		// The about text is served, after exactly one suggest.about_us request.
		settings(new File("stubs/data"), R.id.bottom_about_button, "客服QQ：800012345");
		assertEquals(Integer.valueOf(1), standIns.http.calls.get("suggest.about_us"));
	}

	@Test
	public void forumButtonLoadsTheForumPageInLandscape() throws Exception {
		// No text is checked, so the wait ends once BaiduAbroadActivity is on top.
		Activity forum = fromHall(new File("stubs/data"), R.id.baidu_abroad_iv, BaiduAbroadActivity.class, null);
		assertTrue(forum instanceof BaiduAbroadActivity);
		WebView web = (WebView) forum.findViewById(R.id.baidu_abroad_wv);
		// Compares the exact loaded address, including the encoded query.
		assertEquals("http://tieba.baidu.com/f?ie=utf-8&kw=%E5%A4%A9%E5%A4%A9%E5%AF%B9%E6%88%98",
				shadowOf(web).getLastLoadedUrl());
		// The back button finishes the page.
		forum.findViewById(R.id.back).performClick();
		assertTrue(forum.isFinishing());
	}
}
