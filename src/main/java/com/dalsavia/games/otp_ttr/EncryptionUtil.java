/*
 * Builds short one-time tokens and longer encoded secrets by AES-encrypting text that ties a
 * subscriber number to a time value, then writing the cipher text as a base-36 number. A static
 * initializer derives the one shared key, and every method reads it along with the static window
 * size. Tokens are not stored: validation re-encrypts the expected text for the current and
 * previous time windows and compares the suffixes. Secrets made by generateSecrete are turned back
 * into their parts by decodeSecret through decodeAndDecrypt.
 */
package com.dalsavia.games.otp_ttr;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
 
    /**
     * Assigned once in the static block and shared by every encryption and decryption.
     */
    private static SecretKeySpec secretKeySpec = null;
    /**
     * Window length in milliseconds, 300000 (five minutes); a token belongs to window number
     * currentTimeMillis divided by this.
     */
    private static long windowSize = 1000*60*5;
    /**
     * Number of trailing base-36 characters kept as the token.
     */
    private static int otpSize = 5;
 
    static {
 
        // AES key is the first 16 bytes of the SHA-1 digest of the shared phrase
        String secret = "SHARED_SECRET_PLACEHOLDER";
        try{
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            // SHA-1 gives 20 bytes; copying 16 of them yields a 128-bit AES key.
            byte[] key = Arrays.copyOf(
                    sha.digest(secret.getBytes("UTF-8")), 16);
 
            secretKeySpec = new SecretKeySpec(key, "AES");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Error initializing EncryptionUtil");
            e.printStackTrace();
            System.out.println("Unable to initialize EncryptionUtil."+e);
 
            // Wrapping in RuntimeException lets the failure leave the static initializer, so the
            // class fails to load instead of running with no key.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            System.out.println("Unable to initialize EncryptionUtil."+e);
 
            throw new RuntimeException(e);
        }
 
    }
 
    public static String getOtpToken(String msisdn)throws Exception{
    	long time = System.currentTimeMillis();
    	// Example: at 1,000,000 ms with the five-minute window this is 3, so every call in that
    	// window encrypts msisdn|3.
    	long currWindow = time/windowSize;
    	System.out.println("getOtpToken: currWindow:"+currWindow);
    	String plainText = msisdn+"|"+currWindow;
    	String token = encryptAndEncode(plainText);
    	// Takes the end of the string because a negative BigInteger puts a minus sign at the
    	// front.
    	token = token.substring(token.length()-otpSize, token.length());
    	System.out.println("msisdn:"+msisdn+" generated token of length:"+token.length());
    	return token;
    }
    
    public static boolean isValidOtpToken(String msisdn, String token)throws Exception{
    	long time = System.currentTimeMillis();
    	long currWindow = time/windowSize;
    	System.out.println("isValidOtpToken: getOtpToken: currWindow:"+currWindow);
    	String plainText = msisdn+"|"+currWindow;
    	String currentToken = encryptAndEncode(plainText);
    	currentToken = currentToken.substring(currentToken.length()-otpSize, currentToken.length());
    	// token must not be null, since equals is called on it.
    	if(token.equals(currentToken))
    		return true;
    	else{
    		//check if the token was generated in the previous window
    		plainText = msisdn+"|"+(currWindow-1);
    		// Also accepting currWindow-1 means a token made in window 3 still passes during
    		// window 4, so a token lives between five and ten minutes depending on when in its
    		// window it was made.
    		String previousToken = encryptAndEncode(plainText);
    		previousToken = previousToken.substring(previousToken.length()-otpSize, previousToken.length());
    		if(token.equals(previousToken))
    			return true;
    	}
    	return false;
    }
    
    public static String encryptAndEncode(String plainText)throws Exception{
        try{
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encrypted = cipher.doFinal(plainText.getBytes());
            // BigInteger reads the bytes as signed two's complement, so a first byte of 0x80 or
            // more gives a negative number.
            BigInteger bigInt = new BigInteger(encrypted);
            System.out.println("encrypted data length: "+encrypted.length);
            return bigInt.toString(36);
    
        } catch (GeneralSecurityException e) {
                System.out.println("Erro encrying data"+e);
            e.printStackTrace();
            throw e;
        }
     }
 
        public static String decodeAndDecrypt(String encoded)throws Exception{
        try{
        	BigInteger bigInt = new BigInteger(encoded, 36);
        	byte[] bytes = bigInt.toByteArray();
        	// toByteArray drops the cipher text's leading zero (or 0xff) bytes: put them back, up to whole blocks
        	byte[] blocks = new byte[(bytes.length + 15) / 16 * 16];
        	Arrays.fill(blocks, (byte) (bigInt.signum() < 0 ? -1 : 0));
        	System.arraycopy(bytes, 0, blocks, blocks.length - bytes.length, bytes.length);
        	
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] original =
            cipher.doFinal(blocks);
            return new String(original, "UTF-8");
    
        } catch (GeneralSecurityException e) {
                System.out.println("Erro encrying data"+e);
            e.printStackTrace();
            throw e;
        } catch (UnsupportedEncodingException e) {
                System.out.println("Erro encrying data"+e);
            e.printStackTrace();
            throw e;
        }
     }
 
        public static String generateSecrete(String msisdn)throws Exception{
        	long currentTime = System.currentTimeMillis();
        	// Time comes first and msisdn second, the order decodeSecret returns them in.
        	String plainText = Long.toString(currentTime)+"|"+msisdn;
        	return encryptAndEncode(plainText);
        }
        
        public static String[] decodeSecret(String secret)throws Exception{
        	String decoded = decodeAndDecrypt(secret);
        	String[] parts = decoded.split("\\|");
        	// An msisdn containing '|' splits into more than two parts and is rejected here, as is
        	// text with no separator.
        	if(parts.length != 2){
        		System.out.println("couldn't decode shared secret:"+secret+" decodeAndDecrypt():"+decoded);
        		throw new Exception("couldn't decode shared secret:"+secret+" decodeAndDecrypt():"+decoded);
        	}
        	return parts;
        }
        
        protected static void setWindowSize(long windowSize){
        	// Static, so it changes the window for every caller; a token made before a change may
        	// match neither window checked afterwards.
        	EncryptionUtil.windowSize = windowSize;
        }
}// end class EncryptionUtil
