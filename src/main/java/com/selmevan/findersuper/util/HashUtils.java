package com.selmevan.findersuper.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Digests of names and file contents.
 */
public final class HashUtils
{
	/**
	 * The MD5 of no bytes: the checksum every empty file shares.
	 */
	public static final byte[] EMPTY_HASH = createDigest("MD5").digest();
	
	private HashUtils()
	{
	}
	
	public static MessageDigest createDigest(String algorithm)
	{
		try
		{
			return MessageDigest.getInstance(algorithm);
		} catch (Exception e) {
			throw new IllegalStateException(algorithm, e);
		}
	}
	
	public static byte[] hashName(String name, MessageDigest digest)
	{
		digest.reset();
		return digest.digest(name.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * The digest of the whole file, or null when it cannot be read.
	 */
	public static byte[] hashFile(File file, MessageDigest digest, byte[] buffer)
	{
		digest.reset();
		try (InputStream in = new FileInputStream(file))
		{
			int n;
			while ((n = in.read(buffer)) != -1) digest.update(buffer, 0, n);
			return digest.digest();
		} catch (Exception e) {
			return null;
		}
	}
	
	public static boolean sameHash(byte[] a, byte[] b)
	{
		return a != null && b != null && Arrays.equals(a, b);
	}
}
