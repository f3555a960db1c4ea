package com.gallalia;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs battle frames: the first 5 bytes of the MD5 digest of the data.
 */
public class MessageSigner {

	public MessageSigner() {
	}

	public byte[] sign(Context context, byte[] data) {
		try {
			byte[] sig = new byte[5];
			System.arraycopy(MessageDigest.getInstance("MD5").digest(data), 0, sig, 0, 5);
			return sig;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
