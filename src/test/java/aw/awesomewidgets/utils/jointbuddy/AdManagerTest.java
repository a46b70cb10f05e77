/*
 * Tests of the home screen's purchase and reward handling. A fresh home screen, whose prefs start
 * "acc" at 5, is driven through clicks and resumes. The tests then check the "acc", "pm" and "l1"
 * to "l4" preferences and the toasts.
 */
package aw.awesomewidgets.utils.jointbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.jointbuddy.WidgetsHome;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.tapjoy.TapjoyConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	private ActivityController<WidgetsHome> home;
	private SharedPreferences prefs;

	@Before
	public void startHome() {
		home = Robolectric.buildActivity(WidgetsHome.class).setup();
		idle();
		prefs = PreferenceManager.getDefaultSharedPreferences(home.get());
	}

	@After
	public void forgetPurchase() {
		// testPurchase is static, so clearing it keeps one test's purchase from paying the next.
		IabHelper.testPurchase = null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void resume() {
		// Pausing and resuming runs onResume again; the second test needs this before the Cyvenor
		// and SponsorPay rewards appear in the prefs.
		home.pause().resume();
		idle();
	}

	private void click(int id) {
		home.get().findViewById(id).performClick();
		idle();
	}

	@Test
	public void purchaseAndOfferWallsLeaveTheUserUnpaid() {
		// Page 2 is the Upgrades page, which holds the purchase and offer-wall buttons.
		home.get().showFragment(2);
		idle();
		click(R.id.ivGPlay);
		click(R.id.ivCyvenor);
		click(R.id.ivSponsor);
		ShadowActivity shadow = shadowOf(home.get());
		// Answers the last activity started for result with RESULT_OK and no data, which must
		// still leave nothing paid.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		resume();

		assertFalse(prefs.getBoolean("pm", false));
		assertEquals(5, prefs.getInt("acc", 0));
		assertFalse(prefs.getBoolean("l1", false));
		assertNull(ShadowToast.getLatestToast());

		// only a purchase the test sets on the billing stand-in is paid
		IabHelper.testPurchase = new Purchase("premium");
		click(R.id.ivGPlay);
		assertTrue(prefs.getBoolean("pm", false));
		assertTrue(prefs.getBoolean("l4", false));
		// A purchase sets "pm" and "l4" and raises "acc" from 5 to 1000.
		assertEquals(1000, prefs.getInt("acc", 0));
		assertEquals("Thank You For Purchasing Awesome Widgets!", ShadowToast.getTextOfLatestToast());

		home.pause().stop().destroy();
	}

	@Test
	public void rewardsSetByTheTestAddPointsAndUnlockLevels() {
		TapjoyConnect.earnTestPoints(15);
		// Starting from 5, 15 Tapjoy points give 20, which unlocks l1 but not l2.
		assertEquals(20, prefs.getInt("acc", 0));
		assertTrue(prefs.getBoolean("l1", false));
		assertFalse(prefs.getBoolean("l2", false));
		assertEquals("You've just earned  15 coins from Tapjoy", ShadowToast.getTextOfLatestToast());

		net.cyvenor.sdk.CyvenorSdk.earnTestReward(30);
		com.sponsorpay.sdk.android.publisher.SponsorPayPublisher.earnTestCurrency(49);
		resume();
		// 20 + 30 + 49 makes 99 coins, enough for l3 and l4, yet "pm" stays unset.
		assertEquals(99, prefs.getInt("acc", 0));
		assertTrue(prefs.getBoolean("l3", false));
		assertTrue(prefs.getBoolean("l4", false));
		assertFalse(prefs.getBoolean("pm", false));
		assertEquals("You've just earned  49 coins from SponsorPay", ShadowToast.getTextOfLatestToast());
	}
}
