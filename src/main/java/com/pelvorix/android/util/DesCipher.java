/*
 * Encrypts and decrypts bytes and strings with DES, using a key built from the first eight bytes
 * of a key string, and carries ciphertext as lowercase hex text. encryptString turns a string into
 * bytes, encrypts them and hex-encodes the result. decryptString reverses those steps, so both
 * sides must use the same key string. Cipher failures, checked or not, are rethrown unchanged
 * through sneakyThrow even though no method declares them.
 */
package com.pelvorix.android.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;
	private static String defaultKey = "KEY_PLACEHOLDER";

	public static String toHex(byte[] input) {  
        StringBuffer output = new StringBuffer(input.length * 2);  
        for (int i = 0; i < input.length; i++) {  
            // Masking with 0xff turns a negative byte into 0-255, and the leading zero keeps two
            // digits: byte -1 gives "ff" and byte 10 gives "0a".
            int current = input[i] & 0xff;  
            if (current < 16)  
                output.append("0");  
            output.append(Integer.toString(current, 16));  
        }  
  
        return output.toString();  
    }  

	public static byte[] fromHex(String hex)  
    {  
        byte[] binaryData = hex.getBytes();  
        int lengData = binaryData.length;  
        int lengHex = lengData / 2;  
        byte[] hexData = new byte[lengHex];  
        int tmpInt = 0;  
        // Each pass reads two characters and steps i twice, so "0aff" yields {10, -1}; with an
        // odd-length string, the last two-character read runs past the end and throws.
        for (int i = 0; i < lengData; i++)  
        {  
            String tmpStr;  
            tmpStr = new String(binaryData, i, 2);  
            tmpInt = Integer.parseInt(tmpStr, 16);  
            hexData[i / 2] = (byte) tmpInt;  
            i++;  
        }  
  
        return hexData;  
    }  
	
	public DesCipher()
	{
		this(defaultKey);
	}

	public DesCipher(String keyStr)
	{
		super();

		try
		{
			Key key = makeKey(keyStr.getBytes());

			encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");			
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
			
			decryptCipher = Cipher.getInstance("DES");
			decryptCipher.init(Cipher.DECRYPT_MODE, key);
		}
		catch(Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	public byte[] encrypt(byte[] b)
	{
		try
		{
			byte[] ret = encryptCipher.doFinal(b);
			return ret;
		}
		catch(Throwable t) { throw sneakyThrow(t); }
	}
	
	public String encryptString(String str)
	{
		// getBytes uses the platform default charset, and so does new String in decryptString.
		byte[] utf8 = str.getBytes();
		byte[] crypted = encrypt(utf8);
		return toHex(crypted);
	}
	
	public byte[] decrypt(byte[] b)
	{
		try
		{
			byte[] plainText = decryptCipher.doFinal(b);
			return plainText;
		}
		catch(Throwable t) { throw sneakyThrow(t); }
	}
	
	public String decryptString(String str)
	{
		byte[] binaryData = fromHex(str);
		byte[] decryptData = decrypt(binaryData);
		return new String(decryptData);
	}

	private Key makeKey(byte[] keyBuf)
	{
		byte key[] = new byte[8];
		// Key strings longer than 8 bytes are cut to 8, and shorter ones are padded with zero
		// bytes.
		for(int i=0; i<keyBuf.length && i<key.length; ++i)
		{
			key[i] = keyBuf[i];
		}
		return new SecretKeySpec(key, "DES");
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
