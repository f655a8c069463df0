/*
 * Stateless static helpers: a debug logger under one fixed tag, a reader that drains a stream into
 * a string and closes it, and a hex MD5 digest of text.
 */
package sylalio.games.reactor;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers shared by the activities, modes and the highscore client.
 */
public class Tools {

	public static void log(String text) {
		Log.d("Reactor", text);
	}

	/**
	 * Reads the whole stream as UTF-8 text, as the server sent it, and closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		// The output grows with the stream, so the whole body is held in memory before decoding.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for(int n = is.read(buffer); n != -1; n = is.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Closing in finally releases the stream even when a read fails; that exception still
			// propagates.
			is.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * The MD5 digest of the text's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for(byte b : digest) {
				// Masking to 0..255 stops negative bytes from sign-extending: byte -1 gives "ff",
				// not "ffffffff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch(NoSuchAlgorithmException e) {
			// Rethrown unchecked so callers need no catch clause.
			throw new IllegalStateException(e);
		}
	}
}
