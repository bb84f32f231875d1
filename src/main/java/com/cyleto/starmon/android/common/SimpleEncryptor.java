/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding from the BC provider, and
 * exchanges the ciphertext as Base64 text. Both directions derive the same key from the static
 * passphrase. Any failure is logged and yields an empty string.
 */
package com.cyleto.starmon.android.common;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.garleza.android.lib.util.Logger;

public class SimpleEncryptor {

	static String passphrase = "YOUR_PASSPHRASE";

	public static String decrypt(String encrypted) {
		String decrypted = "";
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding", "BC");
			c.init(Cipher.DECRYPT_MODE, getKeySpec());
			// Base64 flag 0 is the DEFAULT mode, matching encrypt.
			byte[] decrypted_bytes = c.doFinal(Base64.decode(encrypted, 0));
			decrypted = new String(decrypted_bytes);
		} catch (Exception e) {
			Logger.e("decrypt error");
		}
		return decrypted;
	}

	public static String encrypt(String str) {
		String encrypted = "";
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding", "BC");
			c.init(Cipher.ENCRYPT_MODE, getKeySpec());
			// getBytes here and new String in decrypt both use the default charset, so a round
			// trip needs the same charset on both sides.
			byte[] encbytedata = c.doFinal(str.getBytes());
			encrypted = Base64.encodeToString(encbytedata, 0);
		} catch (Exception e) {
			Logger.e("encrypt error");
		}
		return encrypted;
	}

	// AES 키는 passphrase의 SHA 해시 앞 16바이트로 만든다.
	private static SecretKeySpec getKeySpec() throws NoSuchAlgorithmException {
		MessageDigest digest;
		// SHA maps to SHA-1, whose digest is 20 bytes, so the 16-byte slice makes a 128-bit AES
		// key.
		digest = MessageDigest.getInstance("SHA");
		digest.update(passphrase.getBytes());
		return new SecretKeySpec(digest.digest(), 0, 16, "AES");
	}
}
