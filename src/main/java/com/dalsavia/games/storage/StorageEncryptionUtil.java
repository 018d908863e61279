/*
 * Encrypts and decrypts strings with Blowfish, carrying the ciphertext as Base64 text. The
 * constructor builds the key from a constant's UTF-8 bytes into a static field shared by every
 * instance, which encrypt and decrypt both use. Both methods catch all exceptions and log them, so
 * failure shows only as a null result from encrypt or an empty string from decrypt.
 */
package com.dalsavia.games.storage;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to handle Encryption and Decryption of the Strings.
 *
 */
public class StorageEncryptionUtil {
    private final static String TAG = "ENCRYPTIONUTIL";
    private static final String ALGORITM = "Blowfish";
    private final static String RAW_SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Static, so each new instance rebuilds it; until one instance is built it is null, cipher
     * init fails and encrypt returns null.
     */
    private static SecretKey key ;

    public StorageEncryptionUtil(){
        try {
            byte[] keyBytes;
                keyBytes = RAW_SECRET_KEY.getBytes("UTF8");
            key =
                    new SecretKeySpec(keyBytes, ALGORITM);

        }catch (Exception e){
            Log.i(TAG, "Error while getting Secret Key Spec "+e.toString());
        }

    }

    public String encrypt(String str){
        String strEncrypted = null;
        try{
            // Encode the string into bytes using utf-8
            byte[] unencryptedByteArray = str.getBytes("UTF8");


            // Encrypt
            Cipher cipher = Cipher.getInstance(ALGORITM);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Encode bytes to base64 to get a string
            byte[] encryptedBytes  = Base64.encode(cipher.doFinal(unencryptedByteArray), Base64.DEFAULT);

            strEncrypted  = new String (encryptedBytes);
            Log.i(TAG, "Encrypted string is : "+strEncrypted);
        }catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "Error while encrypting  "+e.toString());
        }
        return strEncrypted;
    }

    public String decrypt(String strEncrypted){
        // Runs outside the try, so a null input throws NullPointerException instead of being
        // caught.
        byte [] encryptedBytes  = strEncrypted.getBytes();
        String strDecrypted = "";
        try{
            // Convert string (base64) to bytes
            byte [] bytesDecoded = Base64.decode(encryptedBytes, Base64.DEFAULT);

            // Decrypt
            Cipher cipher = Cipher.getInstance(ALGORITM);
            cipher.init(Cipher.DECRYPT_MODE, key);

            // Decode using utf-8
            byte[] bytesDecrypted = cipher.doFinal(bytesDecoded);


            strDecrypted = new String(bytesDecrypted, "UTF8");

        } catch(Exception e){
            e.printStackTrace();
            Log.e(TAG, "Error while decrypting  "+e.toString());
        }
        return strDecrypted;


    }
}
