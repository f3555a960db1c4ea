/*
 * Covers the payment paths of the recharge store. These are the SIM operator check before an SMS
 * payment, the failed-payment dialog and its retry, and the SMS send and cancel listeners built by
 * reflection. They also include the results returned by billing screens, and the in-app web
 * payment page with its call-back. Tests that need the app start StandIns, log in as a guest and
 * open the store, with the SIM operator set on Robolectric's TelephonyManager shadow; the SMS
 * listener tests run on the bare application. Outcomes are read from toasts, the latest dialog, a
 * Results list and the requests recorded by standIns.http.
 */
package com.gallalia.gk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallalia.gk.R;
import com.gallalia.gk.app.HallActivity;
import com.gallalia.gk.app.MainActivity;
import com.gallalia.gk.app.WebViewActivity;
import com.gallalia.gk.app.store.RechargeActivity;
import com.gallalia.gk.widget.PayFailedDialog;
import com.listener.SmsResultCallback;

import standin.Screens;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

	/**
	 * Stays null in tests that never call hall, hence the null check in stop.
	 */
	private StandIns standIns;
	private Screens screens;

	/** guest login to the hall on the stand-in */
	private Activity hall() throws Exception {
		standIns = StandIns.start(0, new File("stubs/data"));
		screens = Screens.pointedAt(standIns);
		screens.launch();
		assertTrue(screens.run(60000, screens.showing(HallActivity.class, "欢乐自由赛")) instanceof HallActivity);
		return screens.last();
	}

	/** the recharge store from the hall, on a phone whose SIM is of this operator */
	private Activity store(String simOperator) throws Exception {
		hall().findViewById(R.id.bcoin_rl).performClick();
		Activity store = screens.run(10000, screens.showing(RechargeActivity.class, "200酷币"));
		// The operator is set after the store opens, so it applies to the payments tapped from
		// then on; one test changes it again midway.
		shadowOf((TelephonyManager) store.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		return store;
	}

	/** a tap, after the half second in which the app's click listeners ignore taps */
	private void tap(View view) throws Exception {
		screens.run(600, null);
		view.performClick();
	}

	private static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void waitForCall(final String method) throws Exception {
		// Waits up to 8 s until the method has been requested at least once; parameters are
		// checked by the caller.
		screens.run(8000, () -> standIns.http.calls.containsKey(method));
	}

	@After
	public void stop() throws Exception {
		// answerPaid is static, so it is reset after each test; otherwise a value set by one test
		// would carry over into later tests.
		com.single.sms.PaymentForSms.answerPaid = false;
		if (standIns != null) {
			standIns.stop();
		}
	}

	@Test
	public void onlyChinaMobileSimsPayBySms() throws Exception {
		Activity store = store("46001");
		// With operator 46001, an SMS tile only toasts the refusal.
		tap(withText(store.getWindow().getDecorView(), "¥ 10"));
		assertEquals("暂时只支持移动号码支付，谢谢您的支持！", ShadowToast.getTextOfLatestToast());
		shadowOf((TelephonyManager) store.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
		// The toast record is cleared, so the next assertion sees the toast from the 46003 tap,
		// not the one left over from the first tap.
		ShadowToast.reset();
		tap(withText(store.getWindow().getDecorView(), "¥ 2"));
		assertEquals("暂时只支持移动号码支付，谢谢您的支持！", ShadowToast.getTextOfLatestToast());
		// The latest dialog has no retry view, so no failed-payment dialog was opened for a
		// refused operator.
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.retry));
	}

	@Test
	public void theFailedPaymentDialogRetriesThePayment() throws Exception {
		Activity store = store("46000");
		// With operator 46000 and answerPaid false, the ¥ 2 tap ends in the failed-payment dialog.
		tap(withText(store.getWindow().getDecorView(), "¥ 2"));
		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(failed.isShowing());
		// Set before the retry, so the repeated SMS payment reports paid.
		com.single.sms.PaymentForSms.answerPaid = true;
		tap(failed.findViewById(R.id.retry));
		// The retry closes the dialog at once, before the payment completes.
		assertFalse(failed.isShowing());
		waitForCall("cmcc_pay.cmcc_pay");
		// A further half second lets the success toast follow the server's answer.
		screens.run(500, null);
		// The money is the 2 from the ¥ 2 tile, the uid comes from the guest login, and the
		// platform is sent as 91.
		assertEquals("2", standIns.http.lastParams.get("cmcc_pay.cmcc_pay").get("money"));
		assertEquals("100862", standIns.http.lastParams.get("cmcc_pay.cmcc_pay").get("uid"));
		assertEquals("91", standIns.http.lastParams.get("cmcc_pay.cmcc_pay").get("platform"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSecondPaymentFailedDialogShowsTheErrorAndCloses() throws Exception {
		Activity hall = hall();
		// Built directly with an amount and an error text, without going through a payment.
		PayFailedDialog dialog = new PayFailedDialog(hall, "10", "话费余额不足");
		dialog.show();
		dialog.onWindowFocusChanged(true);
		assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("话费余额不足"));
		tap(dialog.findViewById(R.id.close));
		assertFalse(dialog.isShowing());
	}

	/** records what the SMS listeners report */
	private static class Results implements SmsResultCallback {
		/**
		 * Callback names in arrival order, so a test can compare the whole sequence.
		 */
		final List<String> said = new ArrayList<String>();

		public void getAward() {
			said.add("award");
		}

		public void paymentFail() {
			said.add("fail");
		}

		public void cancelPay() {
			said.add("cancel");
		}
	}

	/**
	 * Builds a listener of the com.network.sms package by calling its constructor by name.
	 * Parameter types are chosen per argument: with three arguments the first is a Context, any
	 * SmsResultCallback is declared as that interface, and the rest as String. For example, (app,
	 * results, "PAY 10") becomes (Context, SmsResultCallback, String), and (results) alone becomes
	 * (SmsResultCallback). The declared types must match a constructor exactly for the reflective
	 * lookup to find it.
	 */
	private static DialogInterface.OnClickListener smsListener(String name, Object... args) throws Exception {
		Class<?> type = Class.forName("com.network.sms." + name);
		ClassParameter<?>[] params = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = ClassParameter.from(i == 0 && args.length == 3 ? Context.class
					: args[i] instanceof SmsResultCallback ? SmsResultCallback.class : String.class, args[i]);
		}
		return (DialogInterface.OnClickListener) ReflectionHelpers.callConstructor(type, params);
	}

	/** the system's report on an SMS sent */
	private static void smsSent(Application app, int resultCode) {
		// Sends SMS_SENT as an ordered broadcast, limited to this app's package, with the given
		// code as its initial result. It then idles the main looper so receivers have run before
		// the caller checks.
		app.sendOrderedBroadcast(new Intent("com.network.sms.SMS_SENT").setPackage(app.getPackageName()), null, null, null,
				resultCode, null, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void confirmingTheSmsSendsItAndReportsTheResult() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Results results = new Results();
		// Each send listener is confirmed once; both report fail here, since doReceiver has not
		// yet registered a receiver of the sent report.
		smsListener("SendSmsClickListener", app, results, "PAY 10").onClick(null, DialogInterface.BUTTON_POSITIVE);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		smsListener("SendSmsDialogListener", app, results, "PAY 2").onClick(null, DialogInterface.BUTTON_POSITIVE);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(List.of("fail", "fail"), results.said);
		// a sent message: the receiver the SDK registers answers paid
		ReflectionHelpers.callStaticMethod(Class.forName("com.network.sms.PaymentForSms"), "doReceiver",
				ClassParameter.from(Context.class, app), ClassParameter.from(SmsResultCallback.class, results));
		// RESULT_OK as the broadcast's result code counts as sent, and results gains award.
		smsSent(app, Activity.RESULT_OK);
		assertEquals(List.of("fail", "fail", "award"), results.said);
		// each result is told once: the receivers unregistered themselves
		smsSent(app, Activity.RESULT_OK);
		// Still three entries: the second broadcast reached no receiver reporting to results.
		assertEquals(3, results.said.size());
	}

	@Test
	public void cancellingTheSmsReportsItAndClosesTheDialog() throws Exception {
		Results results = new Results();
		final List<String> dialog = new ArrayList<String>();
		// A minimal DialogInterface that only records the cancel and dismiss calls made on it.
		DialogInterface shown = new DialogInterface() {
			public void cancel() {
				dialog.add("cancel");
			}

			public void dismiss() {
				dialog.add("dismiss");
			}
		};
		// The cancel listeners take only the callback; each reports cancel and dismisses the
		// dialog it was clicked on, without calling cancel on it.
		smsListener("CancelPayClickListener", results).onClick(shown, DialogInterface.BUTTON_NEGATIVE);
		smsListener("CancelPayDialogListener", results).onClick(shown, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("cancel", "cancel"), results.said);
		assertEquals(List.of("dismiss", "dismiss"), dialog);
	}

	/** the Unicom or Telecom billing screen answers the store */
	private void billingAnswers(Activity store, int requestCode, Intent answer) {
		// Going through the store's own startActivityForResult lets Robolectric deliver the answer
		// to its onActivityResult under the given request code.
		Intent billing = new Intent("billing.standin");
		store.startActivityForResult(billing, requestCode);
		shadowOf(store).receiveResult(billing, Activity.RESULT_OK, answer);
	}

	@Test
	public void unicomAndTelecomPaymentsAreConfirmedByTheServer() throws Exception {
		Activity store = store("46001");
		// Request code 46110 with result 0 counts as paid, and the store asks unicom_pay.get_bcoin
		// to credit 10.
		billingAnswers(store, 46110, new Intent().putExtra("result", 0));
		waitForCall("unicom_pay.get_bcoin");
		assertEquals("10", standIns.http.lastParams.get("unicom_pay.get_bcoin").get("money"));
		screens.run(500, null);
		assertEquals("充值成功，祝您游戏愉快", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Under request code 46003, resultCode 0 counts as paid. The oid sent to the server is cut
		// out of requestId rather than the whole id, as the assertion below shows.
		billingAnswers(store, 46003, new Intent().putExtra("resultCode", 0).putExtra("requestId", "TYPZ20240601Z9"));
		waitForCall("telecom_pay.get_bcoin");
		assertEquals("20240601", standIns.http.lastParams.get("telecom_pay.get_bcoin").get("oid"));
		screens.run(500, null);
		assertEquals("充值成功，祝您游戏愉快", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidUnicomAndTelecomResultsOfferTheFailedPaymentDialog() throws Exception {
		Activity store = store("46001");
		// result 1 is not paid: the store shows the failed-payment dialog with its retry button
		// and a toast, and sends no credit request.
		billingAnswers(store, 46110, new Intent().putExtra("result", 1));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.retry) != null);
		assertEquals("短信支付失败，请您查询手机余额后重新支付！", ShadowToast.getTextOfLatestToast());
		// Dismissed, so the next check sees a dialog opened by the second answer.
		ShadowDialog.getLatestDialog().dismiss();
		billingAnswers(store, 46003, new Intent().putExtra("resultCode", 1));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, standIns.http.calls.get("unicom_pay.get_bcoin"));
		assertEquals(null, standIns.http.calls.get("telecom_pay.get_bcoin"));
	}

	/** the Alipay page, from 支付宝 in the dialog of an unpaid SMS payment */
	private WebView alipayPage() throws Exception {
		// With operator 46000 and answerPaid false, the ¥ 10 payment fails and offers the dialog
		// whose zhifubao button opens the page. The WebView is the only child of the activity's
		// content view.
		Activity store = store("46000");
		tap(withText(store.getWindow().getDecorView(), "¥ 10"));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.zhifubao));
		Activity page = screens.run(2000, () -> screens.last() instanceof WebViewActivity);
		return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theAlipayPageConfirmsAPaidCallBackWithTheServer() throws Exception {
		WebView page = alipayPage();
		// The page address carries the amount 10 from the tile and the login uid 100862 as client.
		assertEquals(standIns.http.getBaseUrl() + "alipay/pay/?amount=10&client=100862", shadowOf(page).getLastLoadedUrl());
		// The call-back is delivered through the page's WebViewClient; result=success finishes the
		// page and starts the recharge.update_bcoin request.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				standIns.http.getBaseUrl() + "alipay/call_back/?result=success");
		assertTrue(screens.last().isFinishing());
		waitForCall("recharge.update_bcoin");
		screens.run(500, null);
		assertEquals("充值成功，祝您游戏愉快", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnpaidAlipayCallBackEndsThePage() throws Exception {
		WebView page = alipayPage();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				standIns.http.getBaseUrl() + "alipay/call_back/?result=fail");
		assertTrue(screens.last().isFinishing());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// A full second passes so that a late request would have been recorded before the check.
		screens.run(1000, null);
		assertEquals(null, standIns.http.calls.get("recharge.update_bcoin"));
	}
}
