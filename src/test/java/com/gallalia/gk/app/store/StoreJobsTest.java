/*
 * Covers the recharge store and the exchange centre reached from the hall, plus the exchange offer
 * that a login answer can raise. Each test starts StandIns either on stubs/data or on data built
 * by StandIns.dataWith from one method name and its JSON answer. It then logs in as a guest
 * through Screens and usually taps a hall button. Views are found by their exact text with
 * withText and checked through the texts they hold, and server traffic is checked through the
 * per-method call counts and last parameters in standIns.http. login sets the standIns and screens
 * fields, so every test calls it first, directly or through fromHall.
 */
package com.gallalia.gk.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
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
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.gallalia.gk.R;
import com.gallalia.gk.app.ExchangeTask;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.app.personalcenter.RealPrideDialogFragment;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	private StandIns standIns;
	private Screens screens;

	/** guest login on the stand-in serving data, until the screen shows the text */
	private Activity login(File data, Class<? extends Activity> screen, String text) throws Exception {
		standIns = StandIns.start(0, data);
		screens = Screens.pointedAt(standIns);
		screens.launch();
		// Waits up to 60 s for the given screen to show the text; if another screen is reached
		// instead, the assert reports that screen's texts.
		Activity reached = screens.run(60000, screens.showing(screen, text));
		assertTrue(Screens.texts(reached.getWindow().getDecorView()).toString(), screen.isInstance(reached));
		return reached;
	}

	/** the hall, then a tap on its button */
	private Activity fromHall(File data, int button, Class<? extends Activity> screen, String text) throws Exception {
		// The hall must show 欢乐自由赛 before the button is tapped.
		login(data, HallActivity.class, "欢乐自由赛").findViewById(button).performClick();
		// The target screen gets up to 10 s, since it loads its content from the server first.
		return screens.run(10000, screens.showing(screen, text));
	}

	private Activity fromHall(int button, Class<? extends Activity> screen, String text) throws Exception {
		// Same path on the default data folder.
		return fromHall(new File("stubs/data"), button, screen, text);
	}

	/** a tap, after the half second in which the app's click listeners ignore taps */
	private void tap(View view) throws Exception {
		screens.run(600, null);
		view.performClick();
	}

	private List<String> texts(View view) {
		return Screens.texts(view);
	}

	/**
	 * Depth-first search from root, taking children in index order; returns the first TextView
	 * whose whole text equals the argument, or null. A caller that clicks the result fails with
	 * NullPointerException when the text is absent, and a null text argument throws on equals.
	 */
	private static View withText(View root, String text) {
		// Buttons are TextViews too, so a button label matches as well.
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@After
	public void stop() throws Exception {
		standIns.stop();
	}

	@Test
	public void rechargeStoreShowsTheServedTilesOnItsPages() throws Exception {
		Activity store = fromHall(R.id.bcoin_rl, RechargeActivity.class, "200酷币");
		List<String> texts = texts(store.getWindow().getDecorView());
		// The tile texts come from the served recharge info, and all of them fit on one pager
		// page.
		assertTrue(texts.toString(), texts.containsAll(List.of("1200", "20", "200酷币", "¥ 2", "1000酷币", "¥ 10", "500酷币", "蓝钻 5")));
		assertEquals(1, ((ViewPager) store.findViewById(R.id.vPager)).getAdapter().getCount());
		// intValue throws NullPointerException if the method was never requested, which fails the
		// test.
		assertEquals(1, standIns.http.calls.get("recharge.get_recharge_info").intValue());
	}

	@Test
	public void ingotsBuyCoinsAfterTheConfirmDialog() throws Exception {
		Activity store = fromHall(R.id.bcoin_rl, RechargeActivity.class, "200酷币");
		// The tile priced in 蓝钻 asks for confirmation before anything is sent.
		withText(store.getWindow().getDecorView(), "蓝钻 5").performClick();
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog shows the coin amount and the cost in 蓝钻.
		assertTrue(texts(confirm.getWindow().getDecorView()).containsAll(List.of("500酷币", "需5蓝钻")));
		confirm.findViewById(R.id.confrim_btn).performClick();
		// The success toast follows the exchange request's answer, so it is awaited for up to 3 s.
		screens.run(3000, () -> "500酷币兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("500酷币兑换成功", ShadowToast.getTextOfLatestToast());
		// The reward id sent is the served tile's id, r3.
		assertEquals("r3", standIns.http.lastParams.get("entity_reward.gold_exchange_reward").get("reward_id"));
	}
	@Test
	public void exchangeCentreShowsMilestonesThenItsListAndHistory() throws Exception {
		// With a milestone in the served list, the centre opens on the milestone row.
		Activity centre = fromHall(R.id.ingot_rl, ExchangeActivity.class, "首次达到1000酷币");
		assertTrue(texts(centre.getWindow().getDecorView()).containsAll(List.of("酷币可兑换蓝钻", "首次达到5000酷币")));
		// The list button switches to the prize list, which is awaited through its 10个Q币 entry.
		tap(centre.findViewById(R.id.exchange_data_btn));
		screens.run(3000, screens.showing(ExchangeActivity.class, "10个Q币"));
		List<String> texts = texts(centre.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("蓝钻兑换", "移动电源", "(剩余12个)", "蓝钻 50", "10个Q币", "局数", "500酷币", "蓝钻 5")));
		ViewPager pager = (ViewPager) centre.findViewById(R.id.exchange_data_vPager);
		// All prizes fit on one page, and the indicator's first child holds one child view.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, ((ViewGroup) ((ViewGroup) centre.findViewById(R.id.exchange_data_indicator)).getChildAt(0)).getChildCount());
		tap(centre.findViewById(R.id.exchange_history_btn));
		// The history is awaited through the order id EX-g1-0001.
		screens.run(3000, screens.showing(ExchangeActivity.class, "EX-g1-0001"));
		texts = texts(centre.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("蓝钻兑换记录", "移动电源", "待登记", "EX-g3-0001", "已发放")));
		// The history request asks for 20 entries.
		assertEquals("20", standIns.http.lastParams.get("entity_reward.gold_exchange_reward_history").get("show_num"));
		ViewGroup history = (ViewGroup) centre.findViewById(R.id.ingot_exchange_history_lv);
		// History rows may come in either order, so the row holding EX-g1-0001 is chosen by its
		// texts. Tapping it asks entity_reward.get_detail for that order and opens the fragment
		// tagged real_pride.
		tap(history.getChildAt(texts(history.getChildAt(0)).contains("EX-g1-0001") ? 0 : 1));
		screens.run(3000, () -> ((FragmentActivity) centre).getSupportFragmentManager().findFragmentByTag("real_pride") != null);
		assertEquals("EX-g1-0001", standIns.http.lastParams.get("entity_reward.get_detail").get("order_id"));
		assertTrue(((FragmentActivity) centre).getSupportFragmentManager().findFragmentByTag("real_pride") instanceof RealPrideDialogFragment);
	}
	@Test
	public void ingotsShortOfTheTilesPriceBuyNothing() throws Exception {
		// With gold 4 against a tile price of 5, the tap only toasts, and no exchange request is
		// recorded.
		Activity store = fromHall(StandIns.dataWith("user.get_property_byapp", "{\"bcoin\": 1200, \"gold\": 4}"),
				R.id.bcoin_rl, RechargeActivity.class, "200酷币");
		withText(store.getWindow().getDecorView(), "蓝钻 5").performClick();
		assertEquals("亲，蓝钻不足啦！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, standIns.http.calls.get("entity_reward.gold_exchange_reward"));
	}

	@Test
	public void exchangeCentreOpensOnItsListWhenNoMilestoneCanBeExchanged() throws Exception {
		// The only milestone served has can_exchange 0, so the centre opens straight on the prize
		// list and the milestone text is absent.
		Activity centre = fromHall(StandIns.dataWith("gold_exchange.show", "{\"gold_exchange_list\": [{\"reach_bcoin\": \"5000\","
				+ " \"reach_bcoin_text\": \"5000酷币\", \"exchange_bcoin\": \"2000\", \"gold\": \"25\", \"can_exchange\": 0,"
				+ " \"exchange_tip\": \"\", \"exchange_status\": 0}]}"), R.id.ingot_rl, ExchangeActivity.class, "10个Q币");
		List<String> texts = texts(centre.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("蓝钻兑换") && !texts.contains("首次达到5000酷币"));
	}

	@Test
	public void redeemingIngotsForAPrizeSendsItsReward() throws Exception {
		Activity centre = fromHall(R.id.ingot_rl, ExchangeActivity.class, "首次达到1000酷币");
		tap(centre.findViewById(R.id.exchange_data_btn));
		screens.run(3000, screens.showing(ExchangeActivity.class, "500酷币"));
		// Taps here go through tap, because the list button was tapped less than half a second
		// earlier.
		tap(withText(centre.getWindow().getDecorView(), "蓝钻 5"));
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		// The centre's confirm dialog words the cost as 需5个蓝钻, unlike the store's 需5蓝钻.
		assertTrue(texts(confirm.getWindow().getDecorView()).containsAll(List.of("500酷币", "需5个蓝钻")));
		tap(confirm.findViewById(R.id.confrim_btn));
		screens.run(3000, () -> "500酷币兑换成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("500酷币兑换成功！", ShadowToast.getTextOfLatestToast());
		// The reward id sent is the prize's id, g3.
		assertEquals("g3", standIns.http.lastParams.get("entity_reward.gold_exchange_reward").get("reward_id"));
	}

	@Test
	public void aReachedMilestoneExchangesCoinsForIngots() throws Exception {
		Activity centre = fromHall(R.id.ingot_rl, ExchangeActivity.class, "首次达到1000酷币");
		// The 兑换 label sits two levels below the milestone view that takes the tap, hence the two
		// getParent calls.
		View circle = (View) withText(centre.findViewById(R.id.bcoin_exchange_ingot_list_hsv), "兑换").getParent().getParent();
		tap(circle);
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		// A milestone tap opens an ExchangeTaskDialog, not the store's plain confirm dialog.
		assertTrue(confirm instanceof ExchangeTaskDialog);
		assertTrue(texts(confirm.getWindow().getDecorView()).containsAll(List.of("需要花费500酷币", "5蓝钻")));
		tap(confirm.findViewById(R.id.exchange));
		// The centre reloads its milestones after a successful exchange, so the wait ends at the
		// second gold_exchange.show call; the first call was the opening load.
		screens.run(3000, () -> standIns.http.calls.get("gold_exchange.show") == 2);
		// The exchange names its milestone by reach_bcoin, 1000.
		assertEquals("1000", standIns.http.lastParams.get("gold_exchange.exchange").get("reach_bcoin"));
		assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theServersExchangeOfferIsShownOverTheHall() throws Exception {
		// A login.auth answer carrying bcoin_exchange_gold makes the app show ExchangeTask over
		// the hall; login waits for that screen's 500酷币 text.
		Activity offer = login(StandIns.dataWith("login.auth", "{\"access_token\": \"t\", \"rk_uid\": \"100862\", \"bcoin_exchange_gold\":"
				+ " {\"reach_bcoin\": \"1000\", \"exchange_bcoin\": \"500\", \"gold\": \"5\"}}"), ExchangeTask.class, "500酷币");
		assertTrue(texts(offer.getWindow().getDecorView()).contains("5蓝钻"));
		tap(offer.findViewById(R.id.exchange));
		// The offer screen finishes after the exchange.
		screens.run(3000, () -> offer.isFinishing());
		assertEquals("1000", standIns.http.lastParams.get("gold_exchange.exchange").get("reach_bcoin"));
		assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theExchangeListDialogShowsTheRewards() throws Exception {
		// The redeem answer carries gold 15 in user_update, which the dialog is expected to show
		// afterwards.
		final FragmentActivity centre = (FragmentActivity) fromHall(StandIns.dataWith("entity_reward.gold_exchange_reward",
				"{\"order_id\": \"EX-g3-0002\", \"user_update\": {\"gold\": 15}}"), R.id.ingot_rl, ExchangeActivity.class, "首次达到1000酷币");
		// its pages read the list of the exchange centre under it
		tap(centre.findViewById(R.id.exchange_data_btn));
		screens.run(3000, screens.showing(ExchangeActivity.class, "10个Q币"));
		// The dialog is shown by hand on the centre's fragment manager, after the centre has
		// loaded its list.
		final ExchangeFragment dialog = ExchangeFragment.newInstance();
		dialog.show(centre.getSupportFragmentManager(), "exchange");
		// getDialog is null until the fragment has created its dialog, so the condition checks it
		// before reading the texts.
		screens.run(3000, () -> dialog.getDialog() != null && texts(dialog.getDialog().getWindow().getDecorView()).contains("10个Q币"));
		List<String> texts = texts(dialog.getDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("移动电源", "10个Q币", "500酷币", "蓝钻 5")));
		// a prize redeemed there: the dialog follows the new balance
		tap(withText(dialog.getDialog().getWindow().getDecorView(), "蓝钻 5"));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.confrim_btn));
		screens.run(3000, () -> "500酷币兑换成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The balance shown is the 15 from the user_update of the replaced answer.
		assertEquals("15", ((android.widget.TextView) dialog.getView().findViewById(R.id.ingot_tv)).getText().toString());
	}
}
