/*
 * Builds an encrypted, colon-joined string of device identifiers and caches it per key pair.
 * buildParams reads each value through getters that lazily fill shared static fields via
 * loadDeviceInfo, then encrypts the text through CryptoUtil, trying Blowfish before DES. All
 * cached fields are guarded by the same lock object.
 */
package net.cyvenor.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import net.cyvenor.sdk.SdkLog;

public class DeviceParams {
	
	private static String blowfishKey = "BLOWFISH_KEY_PLACEHOLDER";
	private static String desKey = "DES_KEY_PLACEHOLDER";
	
	
	private static String lock = "";
	private static String cachedParams = "";
	private static String deviceId = "";
	private static String subscriberId = "";
	private static String macAddress = "";
	private static String androidId = "";
	
	
	public static String buildParams(Context pContext, String pBlowfishKey, String pDesKey) {
		synchronized(lock) {
			// Compared by reference, so the cache hits only when the same String instances as last
			// time are passed.
			if(pBlowfishKey == blowfishKey && pDesKey == desKey) {
				// Same parameters
				return cachedParams;
			}
			
			// The result looks like "deviceId:subscriberId:androidId:mac:end0", with "" for any
			// value still null.
			StringBuffer tParams = new StringBuffer()
				.append(getDeviceId(pContext)).append(":")
				.append(getSubscriberId(pContext)).append(":")
				.append(getAndroidId(pContext)).append(":")
				.append(getMacAddress(pContext))
				.append(":")
				.append("end0")
				;
			// Set before encryption, so if both ciphers fail the unencrypted joined text is cached
			// and returned.
			cachedParams = tParams.toString();
			
			// Keys are recorded even if encryption then fails, so a repeat call with the same
			// instances returns that result without retrying.
			blowfishKey = pBlowfishKey;
			desKey = pDesKey;
			
			try {
				cachedParams = CryptoUtil.encryptBlowfish(blowfishKey, tParams.toString());
			} catch (Exception e) {
				try {
					cachedParams = CryptoUtil.encryptDes(desKey, tParams.toString());
				} catch (Exception ex) {
					SdkLog.error("DES Encryption failed to encrypt parameters. : " + ex.getMessage());
				}
			}
			
			return cachedParams;
		}
	}
	
	/**
	 * Reads all four identifiers in one pass, so a call from any getter refreshes every field.
	 */
	private static void loadDeviceInfo(Context pContext) {
		try {
			TelephonyManager tm = (TelephonyManager)pContext.getSystemService(Context.TELEPHONY_SERVICE);
			
			subscriberId = tm.getSubscriberId();
			deviceId = tm.getDeviceId();
			androidId = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);		
			
			try {
				// MAC address
				WifiManager wm = (WifiManager) pContext.getSystemService(Context.WIFI_SERVICE);
				macAddress = wm.getConnectionInfo().getMacAddress();
			} catch (RuntimeException e) {
				SdkLog.debug("can't get wifi state." + e.getMessage());
			} catch (Exception e) {
				SdkLog.debug("can't get wifi state." + e.getMessage());
			}
			
			// Fails only when neither the device ID nor the MAC address could be read.
			if(deviceId == null && macAddress == null) {
				throw new TerminalErrorException("Connection not possible due to terminal error");
			}
		} catch (Throwable e) {
			// Passes the throwable on unwrapped, so callers get the checked TerminalErrorException
			// without a throws clause.
			throw DeviceParams.<RuntimeException>rethrow(e);
		}
	}

	private static String getDeviceId(Context pContext) {
		synchronized(lock) {
			if(deviceId == null || deviceId.length() == 0) {
				loadDeviceInfo(pContext);
			}
		}
		return deviceId == null ? "" : deviceId;
	}
	private static String getSubscriberId(Context pContext) {
		synchronized(lock) {
			if(subscriberId == null || subscriberId.length() == 0) {
				loadDeviceInfo(pContext);
			}
		}
		return subscriberId == null ? "" : subscriberId;
	}
	private static String getAndroidId(Context pContext) {
		synchronized(lock) {
			if(androidId == null || androidId.length() == 0) {
				loadDeviceInfo(pContext);
			}
		}
		return androidId == null ? "" : androidId;
	}
	private static String getMacAddress(Context pContext) {
		synchronized(lock) {
			if(macAddress == null || macAddress.length() == 0) {
				loadDeviceInfo(pContext);
			}
		}
		return macAddress == null ? "" : macAddress;
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable pThrown) throws T {
		// The cast to T is erased at run time, so pThrown itself is thrown; the return type only
		// lets callers write "throw rethrow(e)".
		throw (T) pThrown;
	}
}
