/*
 * Robolectric tests run AppActivity against a local TariffServer whose URL is passed in through
 * the "naoyan.server" system property. Results come back through the "naoyan.payback" property and
 * the recorded request list. Each test starts a fresh server and resets that property and the
 * SkyPayServer paid flag. launch() waits for the activity's background thread, so requests it sent
 * can be checked right away.
 */
package com.valrarix.naoyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.mellario.pay.sdk.SkyPayServer;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tariff.TariffServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * Compared by exact string equality against recorded request URIs, so any change in query
	 * order breaks the match.
	 */
	private static final String REPORT = "/BACKZSXC/Tariff/ResMobile?ext1=my_sdk&ext2=ffshut&payNum=2&ext3=2&realAmount=8000";
	private TariffServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick a free port, and url() reads back the real one.
		server = new TariffServer(0);
		System.setProperty("naoyan.server", server.url());
		// System properties and SkyPayServer's static flag outlive a test in the same JVM, so they
		// are reset here.
		System.clearProperty("naoyan.payback");
		SkyPayServer.setPaid(false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches AppActivity and waits for its activation report to end. */
	private AppActivity launch() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The thread is reached by reflection. join(10000) returns silently on timeout, so a slow
		// request shows up as an assertion failure instead.
		Field thread = AppActivity.class.getDeclaredField("mThread");
		thread.setAccessible(true);
		((Thread) thread.get(activity)).join(10000);
		return activity;
	}

	private static void idle() {
		// Runs the tasks posted to the main looper, such as handler messages and dialogs, before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsTheGlSurfaceView() throws Exception {
		AppActivity activity = launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void activationSendsIsfrist1ThenStores2() throws Exception {
		launch();
		// The second launch sees the preferences the first one stored, which is why it expects
		// isfrist=2.
		launch();
		assertEquals(Arrays.asList(
				"/BACKZSXC/Tariff/Activate?package=com.valrarix.naoyan&channel=daiji_zsxc&isfrist=1&appname=ffshut",
				"/BACKZSXC/Tariff/Activate?package=com.valrarix.naoyan&channel=daiji_zsxc&isfrist=2&appname=ffshut"),
				server.requests);
	}

	@Test
	public void activationWithNoServerKeepsIsfrist1() throws Exception {
		server.stop();
		AppActivity activity = launch();
		assertFalse(activity.isFinishing());
		// Because the default is 1, this also passes if nothing was stored.
		assertEquals(1, activity.getSharedPreferences("ffjihuo", Context.MODE_PRIVATE).getInt("isfrist", 1));
	}

	@Test
	public void unpaidOrFailedPurchaseTellsTheGameNotPaid() throws Exception {
		AppActivity activity = launch();
		activity.jniPay(2, 0);
		idle();
		assertEquals("2,0", System.getProperty("naoyan.payback"));

		System.clearProperty("naoyan.payback");
		// A pay answer with msg_code 110 must yield "2,0" and must not send a ResMobile report.
		activity.payHandler.sendMessage(Message.obtain(null, 1000, "msg_code=110&error_code=5"));
		idle();
		assertEquals("2,0", System.getProperty("naoyan.payback"));
		assertFalse(server.requests.stream().anyMatch(r -> r.contains("ResMobile")));
	}

	@Test
	public void paidPurchaseTellsTheGameAndReportsThePayment() throws Exception {
		AppActivity activity = launch();
		SkyPayServer.setPaid(true);
		activity.jniPay(2, 0);
		idle();
		assertEquals("2,1", System.getProperty("naoyan.payback"));
		// The report arrives off the main thread, so this polls for it: 100 tries of 100 ms, 10 s
		// at most.
		for (int i = 0; i < 100 && !server.requests.contains(REPORT); i++) {
			Thread.sleep(100);
		}
		assertTrue(server.requests.toString(), server.requests.contains(REPORT));
	}

	@Test
	public void backKeyAndJniExitShowTheExitDialog() throws Exception {
		AppActivity activity = launch();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("5,0", System.getProperty("naoyan.payback"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.jniExit();
		idle();
		// jniExit must build a new dialog rather than reshow the dismissed one.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
