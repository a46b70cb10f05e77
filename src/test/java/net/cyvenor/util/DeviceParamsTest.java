/*
 * Checks that DeviceParams.buildParams encrypts a colon-joined device string and caches its
 * result. The string is made of the stubbed device ID, subscriber ID, Android ID and the Wi-Fi
 * MAC, followed by ":end0". The test decrypts the result with CryptoUtilTest's helpers, once with
 * Blowfish and once with DES.
 */
package net.cyvenor.util;

import static net.cyvenor.util.CryptoUtilTest.decrypt;
import static net.cyvenor.util.CryptoUtilTest.fromSafeBase64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceParamsTest {

	@Test
	public void buildsEncryptsAndCachesTheDeviceString() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("355458061189396");
		shadowOf(telephony).setSubscriberId("310260000000000");
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The MAC is not stubbed but read back from Robolectric's Wi-Fi manager, so the expected
		// string follows whatever value it reports.
		String mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		String device = "355458061189396:310260000000000:9774d56d682e549c:" + mac + ":end0";

		String params = DeviceParams.buildParams(context, "blowfish-key", "des-key!");
		assertEquals(device, decrypt("Blowfish", "blowfish-key", fromSafeBase64(params)));
		// assertSame checks identity, not equality: a second call with the same context and keys
		// must return the very same String object.
		assertSame(params, DeviceParams.buildParams(context, "blowfish-key", "des-key!"));

		// a key Blowfish refuses falls back to DES
		String des = DeviceParams.buildParams(context, "", "des-key!");
		assertEquals(device, decrypt("DES/ECB/PKCS5Padding", "des-key!", fromSafeBase64(des)));
	}
}
