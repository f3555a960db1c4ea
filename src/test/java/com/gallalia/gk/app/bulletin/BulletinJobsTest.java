/*
 * Robolectric tests that drive the bulletin tickers and the speaker screens and dialogs against
 * StandIns serving files from a data directory. Each test calls screens() first, which sets app,
 * and then hall(), which starts standIns, writes its base URL into the "CustomUrl" preference,
 * launches the app and waits for HallActivity. The @After method stops standIns. The tests check
 * ticker text and visibility, speaker screen texts and buttons, toasts, and the parameters
 * standIns.http recorded for requests such as trumpet.add_message.
 */
package com.gallalia.gk.app.bulletin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class BulletinJobsTest {

	/**
	 * Speakermsg extra for screens started directly: a last_message array with one entry, whose
	 * nickname the tests then look for on screen.
	 */
	private static final String LAST_MESSAGES = "{\"last_message\":[{\"nickname\":\"棋圣小李\",\"msg\":\"今晚八点淘汰赛见！\"}]}";

	/**
	 * Set by hall() and stopped in stop(), so every test reaches hall() before it can fail on its
	 * own checks.
	 */
	private StandIns standIns;
	private Application app;

	/**
	 * Needs screens() to have run first, since it reads app; the preference is committed before
	 * screens.launch() so it already holds the base URL when the app starts, and the method
	 * returns the activity the wait (limit 60000) found showing the expected text.
	 */
	private HallActivity hall(Screens screens, File data) throws Exception {
		standIns = StandIns.start(0, data);
		app.getSharedPreferences("CustomUrl", 0).edit().putString("url", standIns.http.getBaseUrl()).commit();
		screens.launch();
		return (HallActivity) screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛"));
	}

	private Screens screens() {
		app = RuntimeEnvironment.getApplication();
		return new Screens(app);
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void tickerPlaysTheServedTrumpetMessageThenTheNotice() throws Exception {
		Screens screens = screens();
		// the app is in the foreground: its task is on top (the ticker's context may be an earlier test's)
		Context context = ReflectionHelpers.getField(NewBulletinWindow.getInstance(), "context");
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, HallActivity.class);
		// Replaces the task list of that context's ActivityManager with one task whose top
		// activity is HallActivity, and does so before the hall is launched.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		hall(screens, new File("stubs/data"));
		View ticker = ReflectionHelpers.getField(NewBulletinWindow.getInstance(), "view");
		// Seeds the set with whatever the ticker shows now, since either text may already be
		// showing.
		Set<String> shown = new HashSet<String>(Screens.texts(ticker));
		// Each poll adds the ticker's current texts; addAll returns true only when a new text
		// appeared, so the size is checked only on such a poll, and the wait ends once both texts
		// have been seen.
		screens.run(30000, () -> shown.addAll(Screens.texts(ticker)) && shown.size() == 2);
		// The trumpet entry is expected as nickname, a colon and a space, the message, then two
		// trailing spaces.
		assertEquals(new HashSet<String>(Arrays.asList("周末象棋嘉年华今晚八点开赛", "棋圣小李: 今晚八点淘汰赛见！  ")), shown);
		// Once both texts have played, the ticker is expected to hide itself.
		screens.run(30000, () -> ticker.getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, ticker.getVisibility());
	}

	@Test
	public void secondTickerPlaysItsMessageThenHides() throws Exception {
		Screens screens = screens();
		hall(screens, new File("stubs/data"));
		// Feeds the second ticker one text by hand; it must turn visible at once and keep the text
		// in its private mBulletin field.
		NewBulletinWindow02 ticker = NewBulletinWindow02.getInstance();
		ticker.addBulletin("周末象棋嘉年华今晚八点开赛");
		View view = ReflectionHelpers.getField(ticker, "view");
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals("周末象棋嘉年华今晚八点开赛", ReflectionHelpers.getField(ReflectionHelpers.getField(ticker, "mBulletin"), "text"));
		// Waits, with a limit of 60000, for the ticker to hide after playing that single text.
		screens.run(60000, () -> view.getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, view.getVisibility());
	}

	@Test
	public void speakerChatShowsTheLastMessagesAndSendsOne() throws Exception {
		Screens screens = screens();
		HallActivity hall = hall(screens, new File("stubs/data"));
		hall.findViewById(R.id.speaker_iv).performClick();
		// Clicking the hall's speaker icon should open SpeakerActivity with 3 speakers left,
		// matching the trumpet value of 3 in the stubs data.
		SpeakerActivity speaker = (SpeakerActivity) screens.run(3000, screens.showing(SpeakerActivity.class, "剩余喇叭：3"));
		screens.run(3000, () -> Screens.texts(speaker.getWindow().getDecorView()).contains("楚河汉界"));
		assertTrue(Screens.texts(speaker.getWindow().getDecorView()).contains("棋圣小李"));
		((EditText) speaker.findViewById(R.id.rkgk_speaker_send_content)).setText("有人下棋吗");
		speaker.findViewById(R.id.speaker_send_btn).performClick();
		screens.run(3000, () -> "小喇叭信息发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// standIns.http.lastParams maps each request name to its last parameters; here it must
		// hold the message typed above.
		assertEquals("有人下棋吗", standIns.http.lastParams.get("trumpet.add_message").get("message"));
		assertEquals("小喇叭信息发送成功", ShadowToast.getTextOfLatestToast());
		// One send takes the count shown from 3 to 2.
		assertTrue(Screens.texts(speaker.getWindow().getDecorView()).contains("剩余喇叭：2"));
	}

	@Test
	public void secondSpeakerScreenStartedDirectlySendsToo() throws Exception {
		Screens screens = screens();
		hall(screens, new File("stubs/data"));
		// Started directly with the speakermsg extra instead of from the hall's icon, so the
		// listed message comes from LAST_MESSAGES.
		SpeakerActivity02 speaker = screens.start(SpeakerActivity02.class,
				new Intent(app, SpeakerActivity02.class).putExtra("speakermsg", LAST_MESSAGES));
		screens.run(3000, () -> Screens.texts(speaker.getWindow().getDecorView()).contains("棋圣小李"));
		assertTrue(Screens.texts(speaker.getWindow().getDecorView()).contains("剩余喇叭：3"));
		((EditText) speaker.findViewById(R.id.rkgk_speaker_send_content)).setText("有人下棋吗");
		speaker.findViewById(R.id.speaker_send_btn).performClick();
		screens.run(3000, () -> "小喇叭信息发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("有人下棋吗", standIns.http.lastParams.get("trumpet.add_message").get("message"));
	}

	@Test
	public void aSentMessageHidesTheNoMessagesTip() throws Exception {
		Screens screens = screens();
		hall(screens, new File("stubs/data"));
		SpeakerActivity speaker = screens.start(SpeakerActivity.class,
				new Intent(app, SpeakerActivity.class).putExtra("speakermsg", "{\"last_message\":[]}"));
		assertEquals(View.VISIBLE, speaker.findViewById(R.id.rkgk_speaker_tip).getVisibility());
		((EditText) speaker.findViewById(R.id.rkgk_speaker_send_content)).setText("有人下棋吗");
		speaker.findViewById(R.id.speaker_send_btn).performClick();
		screens.run(3000, () -> "小喇叭信息发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// A sent message is listed with a leading space, and the tip is hidden after it.
		assertTrue(Screens.texts(speaker.getWindow().getDecorView()).contains(" 有人下棋吗"));
		assertEquals(View.INVISIBLE, speaker.findViewById(R.id.rkgk_speaker_tip).getVisibility());
	}

	@Test
	public void withoutSpeakersTheBuyDialogBuysThem() throws Exception {
		// Works on a copy of stubs/data, so the edit below leaves the shared directory as it was
		// for the other tests.
		File data = Files.createTempDirectory("data").toFile();
		try (Stream<Path> files = Files.walk(new File("stubs/data").toPath())) {
			// Files.walk visits a directory before its contents, so each directory exists before
			// files are copied into it; the root maps to data itself, which already exists and is
			// skipped, and copying any other directory creates it empty.
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = data.toPath().resolve(new File("stubs/data").toPath().relativize(from));
				if (!Files.isDirectory(from) || !Files.exists(to)) {
					Files.copy(from, to);
				}
			}
		}
		Path property = data.toPath().resolve("api/user.get_property_byapp.json");
		// Sets the trumpet count to 0; replace matches the exact text with one space after the
		// colon, and if that text is absent the file keeps its old count.
		Files.write(property, new String(Files.readAllBytes(property), "UTF-8").replace("\"trumpet\": 3", "\"trumpet\": 0").getBytes("UTF-8"));
		Screens screens = screens();
		hall(screens, data);
		SpeakerActivity speaker = screens.start(SpeakerActivity.class,
				new Intent(app, SpeakerActivity.class).putExtra("speakermsg", LAST_MESSAGES));
		// With no speakers left, the send button is hidden and buying is offered instead.
		assertEquals(View.INVISIBLE, speaker.findViewById(R.id.speaker_send_btn).getVisibility());
		speaker.findViewById(R.id.speaker_buy_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The buy dialog is expected to list its price and the pack size once it has filled in.
		screens.run(3000, () -> Screens.texts(dialog.getWindow().getDecorView()).contains("价格100金币"));
		assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("5 个小喇叭"));
		dialog.findViewById(R.id.buy_speaker_ok_btn).performClick();
		screens.run(3000, () -> "小喇叭购买成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小喇叭购买成功！", ShadowToast.getTextOfLatestToast());
		// After the purchase, the count shown is expected to be 8 and the send button visible
		// again.
		assertTrue(Screens.texts(speaker.getWindow().getDecorView()).contains("剩余喇叭：8"));
		assertEquals(View.VISIBLE, speaker.findViewById(R.id.speaker_send_btn).getVisibility());
	}

	@Test
	public void sendSpeakerDialogShowsTheSpeakersLeftAndCloses() throws Exception {
		Screens screens = screens();
		HallActivity hall = hall(screens, new File("stubs/data"));
		// Shown on the hall directly through the singleton rather than through a click.
		SpeakerSendDialog.getInstance().showSpeakerSendDialog(hall);
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = Screens.texts(dialog.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("剩余喇叭：3"));
		// Checked right after the click with no wait, so the dialog has to close within the click
		// itself.
		dialog.findViewById(R.id.speaker_send_btn).performClick();
		assertTrue(!dialog.isShowing());
	}
}
