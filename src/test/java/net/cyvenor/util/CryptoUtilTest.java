/*
 * Checks that CryptoUtil's Blowfish and DES output decrypts back with javax.crypto, and that its
 * base64 and hex encoders give the expected text.
 */
package net.cyvenor.util;

import static org.junit.Assert.assertEquals;

import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs under Robolectric, which registers the "BC" provider that DES asks for, as Android does. */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

	/** Decrypts bytes with the JDK's own cipher ("Blowfish" or "DES/ECB/PKCS5Padding"). */
	static String decrypt(String transformation, String key, byte[] encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		// The key bytes use the platform charset, and the key algorithm is the part of the
		// transformation before "/".
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), transformation.split("/")[0]));
		return new String(cipher.doFinal(encrypted));
	}

	/** Reads the safe base64 alphabet ('!' for '=', '-' for '/', '_' for '+'). */
	static byte[] fromSafeBase64(String text) {
		// Maps the safe characters back to standard base64 before decoding.
		return Base64.getDecoder().decode(text.replace('!', '=').replace('-', '/').replace('_', '+'));
	}

	@Test
	public void blowfishAndDesOutputDecryptsBack() throws Exception {
		String text = "355458061189396:310260000000000:end0";

		String blowfish = CryptoUtil.encryptBlowfish("blowfish-key", text);
		assertEquals(text, decrypt("Blowfish", "blowfish-key", fromSafeBase64(blowfish)));
		String blowfishHex = CryptoUtil.encryptBlowfish("blowfish-key", text, "HEX");
		assertEquals(text, decrypt("Blowfish", "blowfish-key", HexFormat.of().parseHex(blowfishHex)));

		String des = CryptoUtil.encryptDes("des-key!", text);
		assertEquals(text, decrypt("DES/ECB/PKCS5Padding", "des-key!", fromSafeBase64(des)));
		String desHex = CryptoUtil.encryptDes("des-key!", text, "hex");
		assertEquals(text, decrypt("DES/ECB/PKCS5Padding", "des-key!", HexFormat.of().parseHex(desHex)));
	}

	@Test
	public void encodingsPadAndBase64UsesTheSafeAlphabet() {
		byte[] bytes = {(byte) 0xfb, (byte) 0xff, (byte) 0xbf, 0x00};

		// false selects the standard alphabet; the one-argument form gives the same bytes in the
		// safe alphabet.
		assertEquals("+/+/AA==", CryptoUtil.toBase64(bytes, false));
		assertEquals("_-_-AA!!", CryptoUtil.toBase64(bytes));
		// Each byte is two lowercase hex digits, so 10 becomes "0a" with its leading zero kept.
		assertEquals("0afb00ff", CryptoUtil.toHex(new byte[] {10, (byte) 0xfb, 0, (byte) 0xff}));
	}
}
