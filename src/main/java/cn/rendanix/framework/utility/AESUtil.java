/*
 * Encrypts text with AES in CBC mode under the fixed KEY and a fresh random 16-byte IV, and stores
 * the IV in front of the ciphertext so decrypt can take it back off. KEY must be 16, 24 or 32
 * bytes long for AES to accept it.
 */
package cn.rendanix.framework.utility;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 加解密，密文为 Base64(16字节IV + 密文)
 */
public class AESUtil {

	private static final byte[] KEY = "rdx.fw.cache.key".getBytes();

	public static String encrypt(String content) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		// PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes of UTF-8 become 16, and with
		// the IV that is 32 bytes, or 44 Base64 characters.
		byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(content.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(data, 0, out, iv.length, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * @param content encrypt 的结果(前后空白被忽略)
	 */
	public static String decrypt(String content) throws Exception {
		byte[] in = Base64.decode(content.trim(), Base64.NO_WRAP);
		byte[] iv = new byte[16];
		// If the decoded input is shorter than 16 bytes, this copy throws.
		System.arraycopy(in, 0, iv, 0, iv.length);
		return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(in, iv.length, in.length - iv.length), "UTF-8");
	}

	private static Cipher cipher(int mode, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}
