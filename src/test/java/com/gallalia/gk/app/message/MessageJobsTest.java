/*
 * Drives the app under Robolectric from launch to the hall against the StandIns servers on
 * stubs/data, runs the MessageService the hall asks for, and checks the message list and detail
 * page that follow. The messages helper keeps the needed order: point the app at the StandIns HTTP
 * base URL, launch, wait for the hall, run the service until it has written its file, then tap
 * into the list. Each test then reads the StandIns call counts, and stop ends the StandIns that
 * the helper started.
 */
package com.gallalia.gk.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	private StandIns standIns;

	/** reaches the hall, runs the message service the hall starts and opens the message list */
	private MessageActivity messages(Screens screens) throws Exception {
		standIns = StandIns.start(0, new File("stubs/data"));
		Application app = RuntimeEnvironment.getApplication();
		// The base URL has to be in the CustomUrl preferences before launch, or the app's requests
		// would not reach standIns.http.
		app.getSharedPreferences("CustomUrl", 0).edit().putString("url", standIns.http.getBaseUrl()).commit();
		screens.launch();
		HallActivity hall = (HallActivity) screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛"));
		// Robolectric only records the service start the hall asks for, so the test takes that
		// intent, checks it names MessageService, and runs the service itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
		// The list is opened only once alarmmessage.txt exists, so it shows what the service
		// stored rather than an empty list.
		screens.run(5000, () -> app.getFileStreamPath("alarmmessage.txt").exists());
		hall.findViewById(R.id.message_iv).performClick();
		return (MessageActivity) screens.run(2000, screens.showing(MessageActivity.class, "欢迎加入比赛大厅"));
	}

	/**
	 * Depth-first search that returns the first WebView in the subtree, or null; for a view that
	 * is not a ViewGroup the loop condition fails at once.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void messageListShowsWhatTheMessageServiceStored() throws Exception {
		Screens screens = new Screens(RuntimeEnvironment.getApplication());
		MessageActivity list = messages(screens);
		List<String> texts = Screens.texts(list.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("系统消息"));
		// Exactly one message.get_list request is expected for the service run and the list
		// display together.
		assertEquals("1", standIns.http.calls.get("message.get_list").toString());
	}

	@Test
	public void tappingAMessageMarksItReadAndShowsItsPage() throws Exception {
		Screens screens = new Screens(RuntimeEnvironment.getApplication());
		MessageActivity list = messages(screens);
		ListView listView = (ListView) list.findViewById(R.id.message_lv);
		listView.getChildAt(0).performClick();
		// A null condition just gives the app time to put the detail fragment in place before it
		// is looked up by tag.
		screens.run(500, null);
		MessageDetailFragment detail = (MessageDetailFragment) list.getSupportFragmentManager()
				.findFragmentByTag("message_detail");
		WebView page = webView(detail.getView());
		assertEquals(standIns.http.getBaseUrl() + "page/message_1.html", shadowOf(page).getLastLoadedUrl());
		// Opening the only unread message is expected to bring the new count down to 0.
		assertEquals(0, MessageManage.getInstance().getNewCount());
	}
}
