package com.dalsavia.games.TTRAdReferer;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of every encoded field the promo server and this SDK exchange (PromoAES uses it too):
 * AES-128, ECB mode, PKCS5 padding; the key is the first 16 bytes of the SHA-256 digest of the key
 * string, texts are UTF-8. ECB keeps it deterministic, so equal texts give equal codes and the
 * server can keep encoded fields as keys. Base64 is the caller's (TTRUtils.encodeData/decodeData).
 */
public class AES {

    /**
     * data must be non-null. PKCS5 pads to the next 16-byte block, and a full block is added when
     * the input is already a multiple: 10 bytes give 16, 16 give 32.
     */
    public byte[] encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        return cipher.doFinal(data.getBytes("UTF-8"));
    }

    public String decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
        return new String(cipher.doFinal(data), "UTF-8");
    }

    /**
     * Any key length works: SHA-256 yields 32 bytes and the first 16 form the AES-128 key.
     */
    private SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
