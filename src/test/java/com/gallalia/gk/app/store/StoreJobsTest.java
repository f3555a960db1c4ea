package com.gallalia.gk.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.app.personalcenter.RealPrideDialogFragment;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	private StandIns standIns;
	private Screens screens;

	/** guest login to the hall on the stand-in, then a tap on the hall's button */
	private Activity fromHall(int button, Class<? extends Activity> screen, String text) throws Exception {
		standIns = StandIns.start(0, new File("stubs/data"));
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("CustomUrl", 0).edit().putString("url", standIns.http.getBaseUrl()).commit();
		screens = new Screens(app);
		screens.start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, MainActivity.class.getName()));
		assertTrue(screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛")) instanceof HallActivity);
		screens.last().findViewById(button).performClick();
		return screens.run(10000, screens.showing(screen, text));
	}

	/** a tap, after the half second in which the app's click listeners ignore taps */
	private void tap(View view) throws Exception {
		screens.run(600, null);
		view.performClick();
	}

	private List<String> texts(View view) {
		return Screens.texts(view);
	}

	private static View withText(View root, String text) {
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
		assertTrue(texts.toString(), texts.containsAll(List.of("1200", "20", "200酷币", "¥ 2", "1000酷币", "¥ 10", "500酷币", "蓝钻 5")));
		assertEquals(1, ((ViewPager) store.findViewById(R.id.vPager)).getAdapter().getCount());
		assertEquals(1, standIns.http.calls.get("recharge.get_recharge_info").intValue());
	}

	@Test
	public void buyingCoinsGoesToSmsPayment() throws Exception {
		Activity store = fromHall(R.id.bcoin_rl, RechargeActivity.class, "200酷币");
		shadowOf((TelephonyManager) store.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		withText(store.getWindow().getDecorView(), "¥ 2").performClick();
		screens.run(500, null);
		// the billing stand-in answers unpaid: the payment-failed dialog offers a retry
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString(),
				ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.retry) != null);
	}

	@Test
	public void ingotsBuyCoinsAfterTheConfirmDialog() throws Exception {
		Activity store = fromHall(R.id.bcoin_rl, RechargeActivity.class, "200酷币");
		withText(store.getWindow().getDecorView(), "蓝钻 5").performClick();
		android.app.Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).containsAll(List.of("500酷币", "需5蓝钻")));
		confirm.findViewById(R.id.confrim_btn).performClick();
		screens.run(3000, () -> "500酷币兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("500酷币兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("r3", standIns.http.lastParams.get("entity_reward.gold_exchange_reward").get("reward_id"));
	}
	@Test
	public void exchangeCentreShowsMilestonesThenItsListAndHistory() throws Exception {
		Activity centre = fromHall(R.id.ingot_rl, ExchangeActivity.class, "首次达到1000酷币");
		assertTrue(texts(centre.getWindow().getDecorView()).containsAll(List.of("酷币可兑换蓝钻", "首次达到5000酷币")));
		tap(centre.findViewById(R.id.exchange_data_btn));
		screens.run(3000, screens.showing(ExchangeActivity.class, "10个Q币"));
		List<String> texts = texts(centre.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("蓝钻兑换", "移动电源", "(剩余12个)", "蓝钻 50", "10个Q币", "局数", "500酷币", "蓝钻 5")));
		ViewPager pager = (ViewPager) centre.findViewById(R.id.exchange_data_vPager);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, ((ViewGroup) ((ViewGroup) centre.findViewById(R.id.exchange_data_indicator)).getChildAt(0)).getChildCount());
		tap(centre.findViewById(R.id.exchange_history_btn));
		screens.run(3000, screens.showing(ExchangeActivity.class, "EX-g1-0001"));
		texts = texts(centre.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(List.of("蓝钻兑换记录", "移动电源", "待登记", "EX-g3-0001", "已发放")));
		assertEquals("20", standIns.http.lastParams.get("entity_reward.gold_exchange_reward_history").get("show_num"));
		ViewGroup history = (ViewGroup) centre.findViewById(R.id.ingot_exchange_history_lv);
		tap(history.getChildAt(texts(history.getChildAt(0)).contains("EX-g1-0001") ? 0 : 1));
		screens.run(3000, () -> ((FragmentActivity) centre).getSupportFragmentManager().findFragmentByTag("real_pride") != null);
		assertEquals("EX-g1-0001", standIns.http.lastParams.get("entity_reward.get_detail").get("order_id"));
		assertTrue(((FragmentActivity) centre).getSupportFragmentManager().findFragmentByTag("real_pride") instanceof RealPrideDialogFragment);
	}
}
