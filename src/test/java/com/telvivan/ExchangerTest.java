/*
 * Robolectric tests for the Exchanger ad SDK, run against ExchangerStub on StubServer, which takes
 * its answers from data() and errorCode and records each API call name in CALLS and each report's
 * parameters in REPORTS. The SDK works on its own threads and keeps its session, popup and
 * prepared views in static fields, so endSession resets these by reflection before and after each
 * test, and await polls while it idles the main looper until a result shows. Flow tests start
 * WidgetsHome and press Back. The rest call ApiClient, Impression, PromotedApp and
 * NotificationQueue directly.
 */
package com.telvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import aw.awesomewidgets.jointbuddy.WidgetsHome;
import aw.awesomewidgets.jointbuddy.WidgetsHomeTest;
import stubserver.ExchangerStub;
import stubserver.StubServer;

/**
 * The Exchanger ad SDK as the app starts it (WidgetsHome -> AdManager.initAdsSdk -> showAd) and
 * shows it (Back -> AdManager.showInterstitialAd -> showFinishScreen2), against the stand-in
 * Exchanger API (stubs/server/stubserver/ExchangerStub.java), then the rules these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangerTest {

	@Before
	public void serve() throws Exception {
		// Also called inside a test to begin a new case; it ends the session left by the previous
		// case.
		StubServer.start();
		ExchangerStub.install();
		endSession();
	}

	/* Other tests' activities start no session with the stand-in */
	@After
	public void stopServing() throws Exception {
		endSession();
		// Uninstalls only after endSession has waited for the sender, so the session's last
		// reports still reach ExchangerStub.
		ExchangerStub.uninstall();
	}

	/* The SDK keeps its session in statics, which outlive a test: it is ended once its reports are sent */
	static void endSession() throws Exception {
		Object session = field(Exchanger.class, "instance").get(null);
		// With no session there is no queue to read, so the join is skipped.
		Thread sender = session == null ? null : (Thread) field(NotificationQueue.class, "thread").get(queue(session));
		if (sender != null) {
			// Waits up to 10 s for pending reports; join does not fail on timeout, and the fields
			// are cleared anyway.
			sender.join(10000);
		}
		// Clearing the session, the current popup and the displayed views lets the next start
		// build everything again.
		field(Exchanger.class, "instance").set(null, null);
		field(DisplayManager.class, "currentPopup").set(null, null);
		((Map<?, ?>) field(DisplayManager.class, "displayed").get(null)).clear();
	}

	static NotificationQueue queue(Object session) throws Exception {
		return (NotificationQueue) field(Exchanger.class, "notificationQueue").get(session);
	}

	static Field field(Class<?> type, String name) throws NoSuchFieldException {
		// getDeclaredField finds only fields declared on this exact class, and it throws if the
		// name is not there; setAccessible allows private statics to be read and set.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/* Idles the main looper until done, for at most 30 s, while the SDK's threads work */
	static void await(String what, BooleanSupplier done) throws InterruptedException {
		// A condition that already holds returns before any idling; otherwise the assertion fails
		// the test once 30 s have passed.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Idling runs the callbacks the SDK's threads have posted, and the sleep gives those
			// threads time before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static PopupView shownPopup(Context context) {
		// Searches the views the shadow window manager has added; null means no popup is on screen
		// now.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE)))
				.getViews()) {
			if (view instanceof PopupView) {
				return (PopupView) view;
			}
		}
		return null;
	}

	/* A session whose settings were fetched; the features API offers nothing, so no view is made */
	static WidgetsHome sessionWithoutView() throws Exception {
		// An empty features answer leaves nothing to prepare, so the session exists but
		// DisplayManager gets no view.
		ExchangerStub.data().put("features", new JSONObject());
		WidgetsHome home = WidgetsHomeTest.start();
		// The features call happens only after a session is made, so seeing it means the settings
		// were accepted.
		await("the session", () -> ExchangerStub.CALLS.contains("features"));
		assertNotNull(Exchanger.getInstance());
		return home;
	}

	@Test
	public void startPreparesTheImpressionAndBackShowsAndReportsIt() throws Exception {
		WidgetsHome home = WidgetsHomeTest.start();
		// Starting fetches settings, then features, then one view, and waits until a view of type
		// 1 is prepared.
		await("the fullscreen view", () -> DisplayManager.hasView(1));
		assertEquals("[settings, features, view]", ExchangerStub.CALLS.toString());
		// Config now holds the settings that were fetched.
		assertEquals(80, Config.getInt("fullscreen_percent"));

		home.onBackPressed();
		// Back shows the prepared view, and the impression report is sent from the SDK's thread.
		await("the impression report", () -> ExchangerStub.REPORTS.size() == 1);
		PopupView popup = shownPopup(home);
		ViewGroup content = (ViewGroup) popup.getChildAt(0);
		WebView page = (WebView) content.getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Promoted App"));
		// The page takes fullscreen_percent of 320: 80 * 320 / 100 = 256.
		assertEquals(80 * 320 / 100, page.getLayoutParams().width);
		Map<String, String> report = ExchangerStub.REPORTS.get(0);
		assertEquals("imp-101", report.get("impression_id"));
		// The report carries the impression id and a data JSON holding the app, the campaign and
		// event id 2.
		assertEquals("{\"app_id\":\"101\",\"campaign_id\":\"c-1\",\"event_id\":2}", report.get("data"));
		// The activity stays open while the ad shows, and the SDK prepares the next view.
		assertFalse(home.isFinishing());
		await("the next view", () -> DisplayManager.hasView(1));

		// the finish button (bottom left) closes the ad and the activity
		ImageView finish = (ImageView) content.getChildAt(2);
		assertEquals(View.VISIBLE, finish.getVisibility());
		finish.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shownPopup(home));
		assertTrue(home.isFinishing());
	}

	@Test
	public void backFinishesWhenNothingIsLoaded() throws Exception {
		// the settings API answers an error code: no session
		ExchangerStub.errorCode = "503";
		WidgetsHome home = WidgetsHomeTest.start();
		// With error code 503 no session is made, and Back still finishes the activity.
		await("the settings call", () -> ExchangerStub.CALLS.contains("settings"));
		assertNull(Exchanger.getInstance());
		home.onBackPressed();
		await("finish", home::isFinishing);

		// the settings name a root binary that is on the PATH: no session
		serve();
		ExchangerStub.data().getJSONObject("settings").put("root_binary_names", new org.json.JSONArray("['sh']"));
		home = WidgetsHomeTest.start();
		await("the settings call", () -> ExchangerStub.CALLS.contains("settings"));
		assertNull(Exchanger.getInstance());
		// The session is refused right after settings, before any features call.
		assertFalse(ExchangerStub.CALLS.contains("features"));

		// a session whose features API offers nothing
		serve();
		home = sessionWithoutView();
		home.onBackPressed();
		await("finish", home::isFinishing);
		// Only settings and features were called; with no view to show, Back finishes and no popup
		// appears.
		assertEquals("[settings, features]", ExchangerStub.CALLS.toString());
		assertNull(shownPopup(home));
	}

	@Test
	public void adFreeBackFinishesWithoutTheSdk() throws Exception {
		WidgetsHome home = WidgetsHomeTest.start();
		await("the fullscreen view", () -> DisplayManager.hasView(1));
		// "l1" is set only after a view is ready, so the test shows that Back skips a view that is
		// ready.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("l1", true).commit();

		home.onBackPressed();
		assertTrue(home.isFinishing());
		// The sleep and the idle give a late show the chance to appear, so the null popup and the
		// unsent reports mean something.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shownPopup(home));
		assertTrue(DisplayManager.hasView(1));
		assertTrue(ExchangerStub.REPORTS.isEmpty());
	}

	/* Writes down what the SDK tells a listener; it never asks to finish the activity */
	static ExchangerListener listener(final List<String> heard) {
		// Each callback is recorded as a string, so a test compares the order and the codes with
		// one toString.
		return new ExchangerListener() {
			public void onShow(Activity parent) {
				heard.add("shown");
			}

			public boolean onShowNotPossible(Activity parent, int code) {
				heard.add("not shown " + code);
				return true;
			}

			public void onAdClosed(Activity parent) {
				heard.add("closed");
			}

			public void onDismiss(Activity parent, int step) {
				heard.add("dismissed " + step);
			}
		};
	}

	@Test
	public void showTellsTheListenerWhetherTheAdWasShown() throws Exception {
		// a show before any prepare has entered the view type: nothing to show
		WidgetsHome home = sessionWithoutView();
		((Map<?, ?>) field(DisplayManager.class, "displayed").get(null)).clear();
		// Swaps in the full features answer from exchanger.json, so the prepare that the show
		// starts finds a view.
		ExchangerStub.data().put("features", new JSONObject(StubServer.data("exchanger.json")).get("features"));
		// Callbacks may come from SDK threads while the test reads, hence a copy-on-write list.
		List<String> heard = new CopyOnWriteArrayList<String>();
		Exchanger.showFinishScreen2(home, listener(heard), false);
		await("the listener", () -> heard.size() == 2);
		assertEquals("[shown, not shown 0]", heard.toString());

		// the view the show prepared next is shown
		await("the fullscreen view", () -> DisplayManager.hasView(1));
		heard.clear();
		// Now that a view of type 1 is ready, this show reports one impression and both callbacks
		// read "shown".
		Exchanger.showFinishScreen2(home, listener(heard), true);
		await("the impression report", () -> ExchangerStub.REPORTS.size() == 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[shown, shown]", heard.toString());
		await("the next view", () -> DisplayManager.hasView(1));
	}

	@Test
	public void startsMadeBeforeTheSessionExistsMakeOneSession() throws Exception {
		ExchangerStub.data().put("features", new JSONObject());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Threads alive now are left out, so only threads started by the two showAd calls are
		// joined.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// the second start is made while the first start's thread waits for the lock
		synchronized (field(Exchanger.class, "lock").get(null)) {
			Exchanger.showAd(activity, "key", 1, false);
			Exchanger.showAd(activity, "key", 1, false);
		}
		for (Thread started : Thread.getAllStackTraces().keySet()) {
			// Threads whose class name begins with Exchanger's, its nested classes included, are
			// the start threads; joining them lets the settings count be taken after both have
			// run.
			if (!before.contains(started) && started.getClass().getName().startsWith(Exchanger.class.getName())) {
				started.join(10000);
			}
		}
		assertEquals(1, Collections.frequency(ExchangerStub.CALLS, "settings"));
		await("the session", () -> ExchangerStub.CALLS.contains("features"));
	}

	@Test
	public void preludeHidesOnTheSessionActivity() throws Exception {
		sessionWithoutView();
		ExPrelude prelude = new ExPrelude();
		// hide posts its work to the session's activity, so the idle is needed before the
		// visibility changes.
		prelude.hide();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, prelude.getVisibility());
	}

	@Test
	public void requestJsonGivesUpAfterTheSocketTimeOut() throws Exception {
		// Set before the session starts, so the ApiClient made by the session uses the 1000
		// time-out.
		ExchangerStub.data().getJSONObject("settings").put("socket_time_out", 1000);
		sessionWithoutView();
		CountDownLatch answer = new CountDownLatch(1);
		StubServer.register("silent.example", exchange -> {
			try {
				// The handler waits up to 20 s, far past the time-out, so the request gives up
				// first.
				answer.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			StubServer.send(exchange, 200, "application/json", "{'code':'200','data':{}}");
		});
		try {
			ApiClient.getInstance().requestJson("http://silent.example/wait", null);
			fail("waited for the answer");
		} catch (StatusException e) {
			// The timed-out request has no answer, and its StatusException message contains
			// "null".
			assertTrue(e.getMessage(), e.getMessage().contains("null"));
		} finally {
			// Releases the handler so the server thread does not stay blocked after the test.
			answer.countDown();
		}
	}

	@Test
	public void requestJsonAcceptsOnlyCodesStartingWith20() throws Exception {
		sessionWithoutView();
		final Map<String, String> answers = new java.util.HashMap<String, String>();
		// Code 201 counts as success because it starts with 20; the others lack a code, lack data,
		// are not JSON or carry 404.
		answers.put("/ok", "{'code':'201','data':{'user_id':'u-7','n':1}}");
		answers.put("/error", "{'code':'404','message':'no such app'}");
		answers.put("/nocode", "{'data':{}}");
		answers.put("/nodata", "{'code':'200'}");
		answers.put("/text", "busy");
		List<String> users = new ArrayList<String>();
		StubServer.register("codes.example", exchange -> {
			// Keeps only the value of user_id from each request body, so the later calls can be
			// checked for the id.
			users.add(StubServer.body(exchange).replaceAll(".*user_id=([^&]*).*", "$1"));
			StubServer.send(exchange, 200, "application/json", answers.get(exchange.getRequestURI().getPath()));
		});
		ApiClient api = ApiClient.getInstance();

		assertEquals(1, api.requestJson("http://codes.example/ok", null).getInt("n"));
		for (String path : new String[] {"/error", "/nocode", "/nodata", "/text"}) {
			try {
				api.requestJson("http://codes.example" + path, null);
				fail(path);
			} catch (StatusException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(path));
				// Only the 404 answer has a code and a message to quote; every failure names its
				// path.
				assertEquals(path.equals("/error"), e.getMessage().contains("code=[404] message=[no such app]"));
			}
		}
		// the user id an answer gives is sent with the later calls
		assertEquals("[u-7, u-7, u-7, u-7]", users.subList(1, 5).toString());
	}

	@Test
	public void impressionsParseFromTheViewApiAndFromTheQueue() throws Exception {
		// Buttons 0 and 2 have URLs and 1 has none; the prelude becomes the parent impression.
		Impression full = Impression.fromJson(new JSONObject("{impression_id:'i1',html:'<p>ad</p>',impression:{a:1},"
				+ "close_button_url:'http://b/0',finish_button_url:'http://b/2',width:{portrait:300},"
				+ "prelude:{impression_id:'p1',apps:[{app_id:'7',package_name:'a.b',purpose:1,icon_image_url:'http://i/7'},"
				+ "{app_id:'8',package_name:'c.d'},{}]}}"), 1, false);
		assertEquals("<p>ad</p>", full.getHtml());
		assertTrue(full.hasButtonUrl(0) && !full.hasButtonUrl(1) && full.hasButtonUrl(2));
		assertEquals(300, (int) full.getWidths().get("portrait"));
		Impression prelude = full.getParent();
		// The prelude gets view id 3, and of its three app entries only the first, which has every
		// field, is kept.
		assertEquals(3, prelude.getViewId());
		assertEquals(1, prelude.getApps().size());
		assertTrue(prelude.getApps().get(0).toNameValuePairs().toString()
				.contains("campaign_id=, impression_id=p1, data=, view_id=3, purpose=1"));

		// Each of these is refused: no fields, an empty html, no impression id, or a width that is
		// not a number.
		assertNull(Impression.fromJson(new JSONObject("{}"), 1, false));
		assertNull(Impression.fromJson(new JSONObject("{impression_id:'i',html:''}"), 1, false));
		assertNull(Impression.fromJson(new JSONObject("{html:'<p>ad</p>'}"), 1, false));
		assertNull(Impression.fromJson(new JSONObject("{impression_id:'i',width:{portrait:'wide'}}"), 1, false));

		Impression stored = Impression.fromStoredJson(full.toJson());
		assertEquals("i1", stored.getImpressionId());
		// A parsed impression stored with toJson and read back is pending.
		assertTrue(stored.isPending());
		// An impression that fromJson accepts with only an id does not come back from stored JSON.
		assertNull(Impression.fromStoredJson(Impression.fromJson(new JSONObject("{impression_id:'i'}"), 1, false).toJson()));
	}

	static PromotedApp tap(String appId, long tappedAt, boolean prelude) throws Exception {
		// The package name ends with the app id, which lets a test later install the package of a
		// given tap.
		return PromotedApp.fromJson(new JSONObject("{app_id:'" + appId + "',campaign_id:'c-1',package_name:'com.example.app"
				+ appId + "',data:'d',tapped_at:" + tappedAt + ",status:0,impression_id:'i',view_id:1,purpose:1,"
				+ "test_mode:false,prelude:" + prelude + "}"));
	}

	@Test
	public void promotedAppsStepFromTapToInstallToReported() throws Exception {
		PromotedApp app = tap("101", 0, false);
		assertEquals("tap", app.getType());
		// A tapped_at of 0 ms is sent as formatted time, "1970/01/01 00:00:00".
		assertTrue(app.toNameValuePairs().toString().contains("tapped_at=1970/01/01 00:00:00"));
		// The first markNotified turns the tap into an install that is still to be sent, without
		// tapped_at.
		app.markNotified();
		assertEquals("install", app.getType());
		assertFalse(app.toNameValuePairs().toString().contains("tapped_at"));
		assertTrue(app.isNotNotified());
		// The second markNotified ends it: no type and nothing left to send.
		app.markNotified();
		assertNull(app.getType());
		assertFalse(app.isNotNotified());

		PromotedApp fromPrelude = tap("102", 0, true);
		// A tap from a prelude ends after a single markNotified.
		fromPrelude.markNotified();
		assertFalse(fromPrelude.isNotNotified());

		JSONObject partial = tap("103", 0, false).toJson();
		partial.remove("purpose");
		// Leaving out purpose makes the JSON unreadable as a PromotedApp.
		assertNull(PromotedApp.fromJson(partial));
	}

	@Test
	public void queueKeepsTheNewestTapDropsExpiredOnesAndReportsInstalls() throws Exception {
		WidgetsHome home = sessionWithoutView();
		long now = System.currentTimeMillis();
		NotificationQueue queue = queue(Exchanger.getInstance());
		// While the API answers 503, the taps are queued but no report succeeds.
		ExchangerStub.errorCode = "503";
		queue.addNotification(tap("101", now - 3600000, false));
		// A second tap for app 101 replaces the older one one hour before it.
		queue.addNotification(tap("101", now, false));
		// Thirty days old, so it is dropped as expired and never reported.
		queue.addNotification(tap("102", now - 30L * 24 * 3600000, false));
		ExchangerStub.errorCode = null;

		await("the tap report", () -> ExchangerStub.REPORTS.size() == 1);
		Map<String, String> report = ExchangerStub.REPORTS.get(0);
		assertEquals("tap 101", report.get("type") + " " + report.get("app_id"));
		// Entry 6 of the name-value pairs is tapped_at, so the single report is the newest tap.
		assertEquals(tap("101", now, false).toNameValuePairs().get(6).getValue(), report.get("tapped_at"));
		// the install is reported once the app is installed
		await("the tap kept", () -> prefs().contains("\"status\":10"));
		shadowOf(home.getPackageManager()).addPackage("com.example.app101");
		await("the install report", () -> ExchangerStub.REPORTS.size() == 2);
		assertEquals("install 101", ExchangerStub.REPORTS.get(1).get("type") + " " + ExchangerStub.REPORTS.get(1).get("app_id"));
		// Once the install is reported, the stored list is an empty JSON array.
		await("an empty queue", () -> prefs().equals("[]"));
	}

	static String prefs() {
		// Reads the queue the session stores; an empty string means nothing was stored.
		return Exchanger.getInstance().getPreferences().getString("notifs_list", "");
	}
}
