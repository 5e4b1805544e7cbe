package com.quaralia.frame.core.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the validation text sent with every interface request.
 * <p>
 * Scheme: AES-128 in ECB mode with PKCS5 padding; the AES key is the first 16 bytes of the
 * SHA-256 digest of the key text (UTF-8); the result is the standard Base64 of the cipher text.
 * The same text and key always give the same result, so the server can either decrypt it or
 * compute it again and compare.
 */
public class EncryptUtil {

	public static String encrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
			// Throws NullPointerException for null text. PKCS5 always pads: 0 to 15 bytes give one
			// 16-byte block (24 Base64 chars), and 16 bytes give 32.
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(encrypted);
		} catch (GeneralSecurityException e) {
			// Only unknown algorithm or key errors reach here, never bad input.
			throw new IllegalStateException("AES is not available", e);
		}
	}

	private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		// SHA-256 gives 32 bytes and the first 16 are the AES-128 key, so key text of any length
		// works.
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}
}
