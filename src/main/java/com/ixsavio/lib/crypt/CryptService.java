package com.ixsavio.lib.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptService
{
	/**
	 * AES decryption keyed by a text: the AES-128 key is the first 16 bytes of the SHA-256 of the
	 * UTF-8 text; the data is the 16-byte IV followed by the AES/CBC/PKCS5Padding cipher text.
	 */
	public static final class AesDecryptor
	{
		private static final AesDecryptor INSTANCE = new AesDecryptor();

		private AesDecryptor()
		{
		}

		public static AesDecryptor getInstance()
		{
			return INSTANCE;
		}

		public byte[] decrypt(final byte[] data, final String key) throws GeneralSecurityException
		{
			if (data == null || data.length < 16 || key == null)
				throw new GeneralSecurityException("Nothing to decrypt");
			final byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
				new IvParameterSpec(data, 0, 16));
			return cipher.doFinal(data, 16, data.length - 16);
		}
	}
}
