/*
 * Checks the personal-centre screens end to end against StandIns servers: the profile with avatar,
 * nickname and level dialogs, the bag and its item actions, the game item grid, and the prize list
 * with its claim form. hall launches the app and waits until the hall is both showing and holding
 * level data. Each test goes from there by clicks, or through WebViewInterface calls made on the
 * hall, and waits with Screens conditions. The screens and standIns fields set in hall are shared
 * by every helper. Results are read from view texts, toasts, DataCenter, and the StandIns records
 * of calls and last parameters per method; passing other data to hall changes what the server
 * answers.
 */
package com.gallalia.gk.app.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.app.bulletin.SpeakerActivity;
import com.gallalia.gk.app.scratch.ScratchCardActivity;
import com.gallalia.gk.net.GKHttpWrapper;
import com.loopj.android.http.RequestParams;
import com.gallalia.gk.model.personalcenter.RewardBaseInfo;
import com.gallalia.gk.model.personalcenter.RewardList;
import com.gallalia.gk.storage.DataCenter;
import com.gallalia.gk.callback.RestCallback;
import com.gallalia.gk.webviewinterface.WebViewInterface;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

	StandIns standIns;
	Screens screens;

	/** launches the app to the hall on the given data */
	private HallActivity hall(File data) throws Exception {
		standIns = StandIns.start(0, data);
		// pointedAt gives Screens tied to these StandIns, and launch starts the app from there.
		screens = Screens.pointedAt(standIns);
		screens.launch();
		final Screens.Condition matches = screens.showing(HallActivity.class, "报名");
		// The hall counts as ready only once DataCenter also holds a ceiling level exp above 0, so
		// the level data later screens use has arrived.
		Activity hall = screens.run(60000, () -> matches.met() && DataCenter.getDataCenter().getCurrGameCeilLevelExp() > 0);
		// On failure the message shows which screens were reached and which calls were made.
		assertTrue(screens.reached + " " + standIns.http.calls, hall instanceof HallActivity);
		return (HallActivity) hall;
	}

	private HallActivity hall() throws Exception {
		return hall(new File("stubs/data"));
	}

	private void click(View view) throws Exception {
		view.performClick();
		// Every click is followed by 600 ms of app time, so its dialog or screen can appear.
		screens.run(600, null);
	}

	private Screens.Condition shows(final View root, final String text) {
		// Matching against the joined text list finds a substring inside any single text, for
		// example a label followed by a count.
		return () -> Screens.texts(root).toString().contains(text);
	}

	private Screens.Condition dialogShows(final String tag, final String text) {
		return () -> {
			DialogFragment dialog = dialog(tag);
			// The condition stays false until the dialog exists and its view has been created, and
			// only then are its texts searched.
			return dialog != null && dialog.getView() != null && Screens.texts(dialog.getView()).toString().contains(text);
		};
	}

	private DialogFragment dialog(String tag) {
		// The most recent screen must be a FragmentActivity, or the cast fails.
		return (DialogFragment) ((FragmentActivity) screens.last()).getSupportFragmentManager().findFragmentByTag(tag);
	}

	private View cell(AdapterView<?> grid, int i) {
		// A position past the laid-out children is built from the adapter as a view that is not
		// attached to the grid.
		return grid.getChildCount() > i ? grid.getChildAt(i) : grid.getAdapter().getView(i, null, grid);
	}

	private MyInfoActivity myInfo() throws Exception {
		hall().findViewById(R.id.avatar_rl).performClick();
		// The guest nickname shown on the profile is the sign that MyInfoActivity has loaded.
		return (MyInfoActivity) screens.run(10000, screens.showing(MyInfoActivity.class, "游客100862"));
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void profileShowsTheUserAndTheMatchRecord() throws Exception {
		MyInfoActivity info = myInfo();
		screens.run(5000, shows(info.getWindow().getDecorView(), "总记录"));
		List<String> texts = Screens.texts(info.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("棋坛新秀"));
		assertTrue(texts.toString(), texts.contains("40%"));
		assertTrue(texts.toString(), texts.toString().contains("今日 2"));
		assertTrue(texts.toString(), texts.toString().contains("总记录  12"));
	}

	@Test
	public void avatarChangeSendsTheChosenFile() throws Exception {
		MyInfoActivity info = myInfo();
		click(info.findViewById(R.id.avatar_rl));
		// Waits until the avatar dialog's grid adapter holds all 4 avatars before one is picked.
		screens.run(5000, () -> {
			DialogFragment d = dialog("modify_avatar");
			return d != null && d.getView() != null
					&& ((AdapterView<?>) d.getView().findViewById(R.id.avatar_gridview)).getAdapter().getCount() == 4;
		});
		View view = dialog("modify_avatar").getView();
		// Position 1 is the second avatar, which the server is expected to receive as
		// avatar_02.png.
		click(cell((AdapterView<?>) view.findViewById(R.id.avatar_gridview), 1));
		click(view.findViewById(R.id.submit_btn));
		screens.run(5000, () -> dialog("modify_avatar") == null);
		assertEquals("avatar_02.png", standIns.http.lastParams.get("user.update_avatar").get("avatar"));
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// After the change the stored avatar is expected to point at the server's
		// img/avatar_02.png.
		assertTrue(DataCenter.getDataCenter().getAvatar().endsWith("img/avatar_02.png"));
	}

	@Test
	public void nicknameChangeShowsTheNewName() throws Exception {
		MyInfoActivity info = myInfo();
		click(info.findViewById(R.id.edit_nickname_ll));
		View view = dialog("modify_nickname)").getView();
		((EditText) view.findViewById(R.id.nickname_et)).setText("象棋\n高手");
		click(view.findViewById(R.id.submit_btn));
		screens.run(5000, shows(info.findViewById(R.id.nickname_tv), "象棋高手"));
		assertEquals("象棋高手", standIns.http.lastParams.get("user.update_nickname").get("nickname"));
		assertEquals("象棋高手", ((TextView) info.findViewById(R.id.nickname_tv)).getText().toString());
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nicknameLengthChecksStopTheRequest() throws Exception {
		MyInfoActivity info = myInfo();
		click(info.findViewById(R.id.edit_nickname_ll));
		View view = dialog("modify_nickname)").getView();
		EditText name = (EditText) view.findViewById(R.id.nickname_et);
		// Each case pairs an input with the toast expected for it: empty, the short "ab\n", and 11
		// characters.
		String[][] cases = { { "", "昵称不能为空！" }, { "ab\n", "昵称不能太短！" }, { "12345678901", "昵称不能太长！" } };
		for (String[] c : cases) {
			name.setText(c[0]);
			// The toast is read right after the click, with no wait, and only then does the app
			// get time to run.
			view.findViewById(R.id.submit_btn).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			screens.run(600, null);
		}
		// None of the cases may send a nickname request.
		assertFalse(standIns.http.calls.containsKey("user.update_nickname"));
	}

	@Test
	public void levelTableListsTheServedLevels() throws Exception {
		MyInfoActivity info = myInfo();
		click(info.findViewById(R.id.level_explain_iv));
		screens.run(5000, dialogShows("level_desc)", "渐入佳境"));
		List<String> texts = Screens.texts(dialog("level_desc)").getView());
		assertTrue(texts.toString(), texts.containsAll(List.of("棋坛新秀", "小有名气", "渐入佳境", "800")));
	}

	GameBagActivity bag() throws Exception {
		hall().findViewById(R.id.bottom_bag_button).performClick();
		// The trumpet's name is the sign that the items have loaded, and the extra second lets the
		// grid lay out.
		GameBagActivity bag = (GameBagActivity) screens.run(10000, screens.showing(GameBagActivity.class, "小喇叭"));
		screens.run(1000, null);
		return bag;
	}

	/** the bag cell that shows this name */
	View itemNamed(View root, String name) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		// Returns the parent of the first view showing the name, which is taken as the item's
		// cell; if no view shows the name, get(0) throws.
		return (View) found.get(0).getParent();
	}

	@Test
	public void bagShowsItemsAndTheirActions() throws Exception {
		GameBagActivity bag = bag();
		// Without a portrait setting the bag is expected to use GameBagLandFragment.
		assertTrue(bag.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof GameBagLandFragment);
		View root = bag.getWindow().getDecorView();
		assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("刮刮卡"));
		// a trumpet (type 4) shows its details with the send button, which opens the speaker
		click(itemNamed(root, "小喇叭"));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<String> texts = Screens.texts(popup.getContentView());
		assertTrue(texts.toString(), texts.contains("名  称：小喇叭"));
		assertTrue(texts.toString(), texts.contains("数  量：3"));
		click(popup.getContentView().findViewById(R.id.speaker_send_btn));
		assertTrue(screens.run(5000, () -> screens.last() instanceof SpeakerActivity) instanceof SpeakerActivity);
		// Opening the speaker from the bag is expected to ask for the last trumpet message exactly
		// once.
		assertEquals(1, (int) standIns.http.calls.get("trumpet.last_message"));
	}

	@Test
	public void bagScratchCardItemOpensTheScratchCard() throws Exception {
		GameBagActivity bag = bag();
		click(itemNamed(bag.getWindow().getDecorView(), "刮刮卡"));
		assertTrue(screens.run(5000, () -> screens.last() instanceof ScratchCardActivity) instanceof ScratchCardActivity);
		assertEquals(1, (int) standIns.http.calls.get("lottery.show"));
		// After opening the scratch card, the bag is expected to be finishing.
		assertTrue(bag.isFinishing());
	}

	@Test
	public void gameItemsGridShowsAnItemsDetails() throws Exception {
		HallActivity hall = hall();
		// The page interface is built on the hall with a listener that does nothing, and its
		// methods are then called the way a page would call them.
		WebViewInterface page = new WebViewInterface(hall);
		page.addListener(() -> { });
		page.gotoGameItem();
		screens.run(10000, () -> screens.last() instanceof GameItemActivity
				&& ((AdapterView<?>) screens.last().findViewById(R.id.rkgk_game_item_gv)).getAdapter() != null);
		GameItemActivity items = (GameItemActivity) screens.last();
		// The icon inside the first cell is clicked, and the item popup is then expected to become
		// visible.
		click(cell((AdapterView<?>) items.findViewById(R.id.rkgk_game_item_gv), 0).findViewById(R.id.rkgk_game_item_one_icon_iv));
		View popup = items.findViewById(R.id.rkgk_game_item_popup_include);
		assertEquals(View.VISIBLE, popup.getVisibility());
		List<String> texts = Screens.texts(popup);
		assertTrue(texts.toString(), texts.containsAll(List.of("名  称：小喇叭", "数  量：3", "有 效 期：永久有效")));
	}

	@Test
	public void prizeListOpensThePrizeClaim() throws Exception {
		HallActivity hall = hall();
		WebViewInterface page = new WebViewInterface(hall);
		page.addListener(() -> { });
		page.gotoEntity();
		RealPrideViewActivity prizes = (RealPrideViewActivity) screens.run(10000,
				screens.showing(RealPrideViewActivity.class, "移动电源"));
		screens.run(1000, null);
		click(itemNamed(prizes.getWindow().getDecorView(), "移动电源"));
		screens.run(5000, dialogShows("real_pride", "周末象棋嘉年华第1名"));
		// The detail request is expected to carry the order id of the prize that was clicked.
		assertEquals("EX-g1-0001", standIns.http.lastParams.get("entity_reward.get_detail").get("order_id"));
		assertTrue(dialog("real_pride").getView().findViewById(R.id.rkgk_real_pride_submit_ibtn) != null);
	}

	@Test
	public void prizePagerPageOpensThePrizeClaim() throws Exception {
		HallActivity hall = hall();
		// A one-element array lets the callback hand its result back to the test thread.
		final RewardList[] list = new RewardList[1];
		RequestParams params = new RequestParams();
		params.put("method", "entity_reward.get_list");
		GKHttpWrapper.get(params, RewardList.class, new RestCallback<RewardList>() {
			@Override
			public void onSuccess(RewardList result) {
				list[0] = result;
			}

			@Override
			public void onFailure(int ret, Throwable t) {
			}
		});
		// The request is asynchronous, so the test waits until the callback has filled the array.
		screens.run(5000, () -> list[0] != null);
		// The page fragment is given the loaded rewards and then added over the hall's content.
		RealPrideItemFragment page = RealPrideItemFragment.newInstance(0);
		page.setDatas(list[0].getRewardList(), 0);
		hall.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		screens.run(600, null);
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.real_reward_item1).getVisibility());
		click(itemNamed(page.getView(), "移动电源"));
		screens.run(5000, dialogShows("real_pride", "周末象棋嘉年华第1名"));
		assertEquals("EX-g1-0001", standIns.http.lastParams.get("entity_reward.get_detail").get("order_id"));
	}

	/**
	 * Reaches the claim dialog through the bag's real-reward tab and returns its view; data sets
	 * what entity_reward.get_detail answers.
	 */
	private View prizeClaimFromTheBag(File data) throws Exception {
		hall(data).findViewById(R.id.bottom_bag_button).performClick();
		GameBagActivity bag = (GameBagActivity) screens.run(10000, screens.showing(GameBagActivity.class, "小喇叭"));
		click(bag.findViewById(R.id.rkgk_game_bag_btn_real_reward));
		screens.run(5000, screens.showing(GameBagActivity.class, "移动电源"));
		screens.run(1000, null);
		click(itemNamed(bag.getWindow().getDecorView(), "移动电源"));
		screens.run(5000, dialogShows("real_pride", "周末象棋嘉年华第1名"));
		return dialog("real_pride").getView();
	}

	@Test
	public void prizeClaimChecksTheFormAndSendsTheAddress() throws Exception {
		View form = prizeClaimFromTheBag(new File("stubs/data"));
		click(form.findViewById(R.id.rkgk_real_pride_submit_ibtn));
		// Submitting the empty form is expected to give only a toast.
		assertEquals("您填写的数据不完整，请仔细填写，谢谢！", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.rkgk_real_pride_name_etv)).setText("张三");
		((EditText) form.findViewById(R.id.rkgk_real_pride_phone_etv)).setText("13812345678");
		((EditText) form.findViewById(R.id.rkgk_real_pride_address_etv)).setText("北京市海淀区1号");
		((EditText) form.findViewById(R.id.rkgk_real_pride_postal_etv)).setText("100080");
		click(form.findViewById(R.id.rkgk_real_pride_submit_ibtn));
		// The dialog closing is taken as the sign that the claim was submitted.
		screens.run(5000, () -> dialog("real_pride") == null);
		Map<String, String> sent = standIns.http.lastParams.get("entity_reward.submit_info");
		assertEquals("EX-g1-0001", sent.get("order_id"));
		assertEquals("13812345678", sent.get("mobile"));
		assertEquals("北京市海淀区1号", sent.get("address"));
		assertEquals("100080", sent.get("postcode"));
		assertEquals("提交成功，我们会尽快为您发放奖品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qbPrizeClaimNeedsNoPostcode() throws Exception {
		// Here the detail has reward_type 1. The form is filled with a QQ number instead of an
		// address and postcode, and the postcode is expected to be sent as an empty string.
		View form = prizeClaimFromTheBag(StandIns.dataWith("entity_reward.get_detail", "{\"order_id\":\"${param.order_id}\","
				+ "\"reward_name\":\"10Q币\",\"reward_time\":\"2024-06-01 20:15\",\"reward_icon\":\"${base}img/r.png\","
				+ "\"reward_status\":0,\"reason_desc\":\"周末象棋嘉年华第1名\",\"reward_type\":1}"));
		((EditText) form.findViewById(R.id.rkgk_real_pride_name_etv)).setText("张三");
		((EditText) form.findViewById(R.id.rkgk_real_pride_phone_etv)).setText("13812345678");
		((EditText) form.findViewById(R.id.rkgk_real_pride_qq_etv)).setText("12345");
		click(form.findViewById(R.id.rkgk_real_pride_submit_ibtn));
		screens.run(5000, () -> dialog("real_pride") == null);
		Map<String, String> sent = standIns.http.lastParams.get("entity_reward.submit_info");
		assertEquals("12345", sent.get("qq"));
		assertEquals("", sent.get("postcode"));
	}

	@Test
	public void registeredPrizeShowsTheReport() throws Exception {
		// reward_status 3 with the delivery details filled is expected to show a report. The
		// express field, which is empty, is hidden, and there is no submit button.
		View report = prizeClaimFromTheBag(StandIns.dataWith("entity_reward.get_detail", "{\"order_id\":\"${param.order_id}\","
				+ "\"reward_name\":\"移动电源\",\"reward_time\":\"2024-06-01\",\"reward_icon\":\"${base}img/r.png\","
				+ "\"reward_status\":3,\"reason_desc\":\"周末象棋嘉年华第1名\",\"reward_type\":0,\"name\":\"张三\","
				+ "\"mobile\":\"13812345678\",\"qq\":\"\",\"address\":\"北京市海淀区1号\",\"postcode\":\"100080\","
				+ "\"post_status\":\"已邮寄\",\"express_delivery\":\"\"}"));
		String texts = Screens.texts(report).toString();
		assertTrue(texts, texts.contains("13812345678") && texts.contains("北京市海淀区1号") && texts.contains("已邮寄"));
		assertEquals(View.GONE, report.findViewById(R.id.rkgk_real_pride_express_delivery_tv).getVisibility());
		assertTrue(report.findViewById(R.id.rkgk_real_pride_submit_ibtn) == null);
	}
}
