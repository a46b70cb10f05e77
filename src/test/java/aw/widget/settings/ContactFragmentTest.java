/*
 * Checks the contact page, fragment 3 of WidgetsHome. The subject and message drafts survive
 * reopening the page, the send action wraps an email in a chooser and then clears the stored
 * drafts, an empty field only shows a toast, and the social card opens two links. contact() starts
 * the home screen through WidgetsHomeTest.start, shows fragment 3 and idles the looper so the
 * page's views exist.
 */
package aw.widget.settings;

import static aw.widget.settings.SettingsFragmentTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import aw.awesomewidgets.jointbuddy.R;
import aw.awesomewidgets.jointbuddy.WidgetsHome;
import aw.awesomewidgets.jointbuddy.WidgetsHomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

	static WidgetsHome contact() {
		WidgetsHome home = WidgetsHomeTest.start();
		home.showFragment(3);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static EditText subject(WidgetsHome home) {
		return (EditText) home.findViewById(R.id.subject);
	}

	static EditText message(WidgetsHome home) {
		// The message field's id comes from the library's R class, not from the app's.
		return (EditText) home.findViewById(org.holoeverywhere.slider.R.id.message);
	}

	@Test
	public void emailDraftsAreKeptAndSendStartsTheChooser() {
		WidgetsHome home = contact();
		subject(home).requestFocus();
		subject(home).setText("Crash");
		message(home).requestFocus();
		message(home).setText("On start");
		// Focus returns to the subject so that the message field also loses focus before the page
		// is opened again; the test relies on this order of focus changes.
		subject(home).requestFocus();

		home = contact();
		assertEquals("Crash", subject(home).getText().toString());
		assertEquals("On start", message(home).getText().toString());

		// tvDescription acts as the send control.
		home.findViewById(R.id.tvDescription).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("[Awesome Widgets] Crash", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		// The body starts with the typed message, carries the application and device lines, and
		// ends with the account line.
		assertTrue(text, text.startsWith("On start\n") && text.contains("Application: Awesome Widgets\n")
				&& text.contains("Android SDK: 35\n") && text.endsWith("Account: 5"));
		// Concatenating the two values gives "" only if both are empty strings, since a missing
		// key would add "null".
		assertEquals("", prefs().getString("msgSub", null) + prefs().getString("msgMes", null));
	}

	@Test
	public void emptySubjectOrMessageOnlyToasts() {
		WidgetsHome home = contact();
		// The subject is checked first: an empty subject with a message toasts "Subject Missing";
		// a subject with an empty message toasts "Message Missing".
		message(home).setText("Text");
		home.findViewById(R.id.tvDescription).performClick();
		assertEquals("Subject Missing", ShadowToast.getTextOfLatestToast());

		subject(home).setText("Subject");
		message(home).setText("");
		home.findViewById(R.id.tvDescription).performClick();
		assertEquals("Message Missing", ShadowToast.getTextOfLatestToast());
		// Neither failed send starts an activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void socialCardStartsItsTwoLinks() {
		WidgetsHome home = contact();
		home.findViewById(R.id.llfb).performClick();
		assertEquals("https://www.facebook.com/example-page", shadowOf(home).getNextStartedActivity().getDataString());
		home.findViewById(R.id.llgp).performClick();
		// The second link is checked only by its prefix.
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("https://plus.google.com/"));
	}
}
