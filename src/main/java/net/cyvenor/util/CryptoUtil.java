package net.cyvenor.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption helpers whose output is hex, or a Base64 variant with three characters swapped for
 * others.
 */
public class CryptoUtil {
	
	/**
	 * Paired by index with safeBase64Chars: '=' becomes '!', '/' becomes '-', '+' becomes '_'.
	 * Both arrays must stay the same length.
	 */
	private final static char base64Chars[]         = { '=', '/', '+' };
	private final static char safeBase64Chars[]     = { '!', '-', '_' };
	
	
	/**
	 * Encrypt the plain text by Blowfish method.
	 * 
	 * @param pSecretKey secret string
	 * @param pPlainText plain text for encryption
	 * @return Base64 string of encrypted text
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String encryptBlowfish(String pSecretKey, String pPlainText) 
		throws InvalidKeyException, 
				NoSuchAlgorithmException, 
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException 
	{
		// An empty type selects Base64 output, which here is the safe variant.
		return encryptBlowfish(pSecretKey, pPlainText, "");
	}
	
	/**
	 * Encrypt the plain text by Blowfish method.
	 * 
	 * @param pSecretKey secret string
	 * @param pPlainText plain text for encryption
	 * @return Base64 string or Hex string of encrypted text
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String encryptBlowfish(
			final String pSecretKey, 
			final String pPlainText, 
			final String pType) 
		throws InvalidKeyException, 
				NoSuchAlgorithmException, 
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException
	{
		// Key bytes come from the platform default charset, so the same key string can give
		// different keys where the defaults differ.
		SecretKeySpec tSecretKeySpec = new SecretKeySpec(pSecretKey.getBytes(), "Blowfish");
		// Only the algorithm name is given, so mode and padding are the provider's defaults.
		Cipher tCipher = Cipher.getInstance("Blowfish");
		tCipher.init(Cipher.ENCRYPT_MODE, tSecretKeySpec);
		byte[] tEncryptedBytes = tCipher.doFinal(pPlainText.getBytes());
		
		String ret = "";
		
		// Only "hex", in any case, gives hex; null or any other value gives safe Base64.
		if (pType != null && pType.equalsIgnoreCase("hex") == true)
			ret = toHex(tEncryptedBytes);
		else
			ret = toBase64(tEncryptedBytes);
		
		return ret;
	}
	
	public static String toBase64(byte[] pBytes) {
		return toBase64(pBytes, true);
	}
	/**
	 * Encodes through a string of '0'/'1' characters, six bits per output character. Example: the
	 * byte 0x4D is 01001101, padded to 010011 010000, giving "TQ" and then "==", or "TQ!!" in safe
	 * mode.
	 */
	public static String toBase64(byte[] pBytes, boolean pSafe) {
		StringBuffer tSB1 = new StringBuffer();
		StringBuffer tSB2 = new StringBuffer();
		String tBit;
		int tBitInt;
		int tBitLength;
		String tS;
		int tNum = 0;
		
		// Convert all bytes to binary.
		for(int j = 0; j < pBytes.length; ++j) {
			
			tBit = Integer.toBinaryString(pBytes[j] & 0xff);
			
	        // The binary digits are parsed as a decimal number only so %08d can left-pad them with
	        // zeros; 11111111 still fits in an int.
	        tSB1.append(String.format("%08d", Integer.parseInt(tBit)));
		}
		
		// Fill the last bits.
		tBitLength = 6 - tSB1.length() % 6;
		// tBitLength is 6 when the bit count is already a multiple of six, meaning no padding is
		// needed.
		if(tBitLength != 6) {
			
			for(int i = 0; i < tBitLength; ++i) {
				tSB1.append("0");
			}
		}
	
		// String phase. Convert to string every 6 bits.
		for(int i = 0; i <= tSB1.length() - 6; i += 6) {
			
			tS = tSB1.substring(i, i + 6);
				
			tBitInt = Integer.valueOf(tS, 2);
		    
			tSB2.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".substring(tBitInt, tBitInt + 1));

		}
		
		// Fill the last bits in special character '='.
		tNum = 4 - tSB2.length() % 4;
		// Pads the output to a multiple of four characters; two input bytes give three characters
		// and one '='.
		if(tNum != 4) {
			for(int j = 0; j < tNum; ++j) {
				tSB2.append("=");
			}
		}
		
		tS = tSB2.toString();
		
		// The swap runs after padding, so the '=' padding is replaced too.
		if(pSafe) {
			for(int k = 0; k < base64Chars.length; ++k) {
				tS = tS.replace(base64Chars[k], safeBase64Chars[k]);
			}
			return tS;
		} else {
			return tS;
		}
	}
	
	/**
	 * Encrypt the plain text by DES method.
	 * 
	 * @param pSecretKey secret string
	 * @param pPlainText plain text for encryption
	 * @return Base64 string of encrypted text
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchProviderException
	 */
	public static String encryptDes(String pSecretKey, String pPlainText) 
		throws InvalidKeyException, 
				NoSuchAlgorithmException, 
				NoSuchProviderException,
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException 
	{
		return encryptDes(pSecretKey, pPlainText, "");
	}
	
	/**
	 * Encrypt the plain text by DES method.
	 * 
	 * @param pSecretKey secret string
	 * @param pPlainText plain text for encryption
	 * @return Base64 string or Hex string of encrypted text
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchProviderException
	 */
	public static String encryptDes(
			final String pSecretKey, 
			final String pPlainText, 
			final String pType) 
		throws InvalidKeyException, 
				NoSuchAlgorithmException, 
				NoSuchProviderException,
				BadPaddingException, 
				IllegalBlockSizeException, 
				NoSuchPaddingException 
	{
		SecretKeySpec tSecretKeySpec = new SecretKeySpec(pSecretKey.getBytes(), "DES");
		// Needs a provider registered as "BC", otherwise NoSuchProviderException is thrown. DES
		// also needs an 8-byte key here.
		Cipher tCipher = Cipher.getInstance("DES/ECB/PKCS5Padding", "BC");
		tCipher.init(Cipher.ENCRYPT_MODE, tSecretKeySpec);
		byte[] tEncryptedBytes = tCipher.doFinal(pPlainText.getBytes());
		
		String ret = "";
		
		if (pType != null && pType.equalsIgnoreCase("hex") == true)
			ret = toHex(tEncryptedBytes);
		else
			ret = toBase64(tEncryptedBytes);
		
		return ret;
	}
	
	/**
	 * Two lowercase digits per byte, so the output is twice the input length; 0x0A gives "0a".
	 */
	public static String toHex(byte[] pBytes) {
		StringBuffer tSB = new StringBuffer();
		
		for(int i = 0; i < pBytes.length; ++i) {
			tSB.append(String.format("%02x", pBytes[i] & 0xff));
		}
		
		return tSB.toString();
	}
}
