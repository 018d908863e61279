/*
 * Sends a text message by an HTTP GET to a fixed gateway URL, passing account name, password,
 * sender, recipient and text as query parameters. The public send builds the parameter array,
 * adding dlr-url only when a callback URL is given, and hands it to the private overload. That
 * overload performs the request with Commons HttpClient and returns the response body unchanged.
 */
package com.dalsavia.games.otp_ttr;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Simple SMS service class
 */
public class SimpleSmsSender {
    private static String SMS_SERVICE_URL = "https://www.myvaluefirst.com/smpp/sendsms";
    private static String USER_ID = "YOUR_SMS_USER_ID";
    private static String PASSWORD = "YOUR_SMS_PASSWORD";
    /**
     * When false, send returns null without any network call.
     */
    private static boolean IS_ENABLED = true;
    /**
     * Sender name used when the caller passes null for from.
     */
    private static String SENDER = "SMSAPP";

    static {
        // Runs once at class load; initialize is empty, so the logged values are the field
        // initialisers, with the password masked.
        initialize();
        System.out.println("will connect to " + SMS_SERVICE_URL + " | with userId:" + USER_ID
                + "| password:****" + " | isEnabled:"+IS_ENABLED + "| as sender:" + SENDER);
    }

    private static void initialize() {
    }

    /**
     * Network errors propagate to the caller. A null callback URL omits dlr-url; any other value
     * is sent as that parameter.
     */
    public static String send(String from, String to, String txt, String callBackUrl)
            throws Exception {
        if (from == null) {
            from = SENDER;
        }
        String result;
        if (callBackUrl == null) {
            NameValuePair[] params = {new NameValuePair("username", USER_ID),
                    new NameValuePair("password", PASSWORD), new NameValuePair("from", from),
                    new NameValuePair("to", to), new NameValuePair("text", txt)};
            System.out.println("adding params: username|password|text :: " + USER_ID + "|"
                    + "****" + "|" + txt);

            result = send(from, to, txt, params);
        } else {
            NameValuePair[] params = {new NameValuePair("username", USER_ID),
                    new NameValuePair("password", PASSWORD), new NameValuePair("from", from),
                    new NameValuePair("to", to), new NameValuePair("text", txt),
                    new NameValuePair("dlr-url", callBackUrl)};
            System.out.println("adding params: username|password|text|dlr-url :: " + USER_ID + "|"
                    + "****" + "|" + txt + "|" + callBackUrl);

            result = send(from, to, txt, params);
        }
        return result;
    }

    /**
     * Send SMS message to particular destination.
     *
     * @param to  The destination's MSISDN
     * @param txt Message text
     */
    private static String send(String from, String to, String txt, NameValuePair[] params)
            throws Exception {

        System.out.println("Sending SMS:" + from + "|to:" + to + "|message:" + txt);
        System.out.println("through " + SMS_SERVICE_URL + " | with userId:" + USER_ID
                + "| password:****" + " | isEnabled:"+IS_ENABLED + "| as sender:" + from);

        // Disabled sending returns null, which callers must handle before reading the result.
        if (!IS_ENABLED) {
            return null;
        }

        HttpClient httpclient = new HttpClient();
        GetMethod httpget = new GetMethod(SMS_SERVICE_URL);
        // setQueryString URL-encodes each name and value, so spaces and symbols in the text are
        // safe to pass.
        httpget.setQueryString(params);
        String result;
        try {
            httpclient.executeMethod(httpget);
            // The raw body is returned; SendSMS checks it for "Sent".
            result = httpget.getResponseBodyAsString();
            System.out.println("SimpleSmsSender.send(): got response="
                            + httpget.getResponseBodyAsString());
        } catch (HttpException e) {
            System.out.println("Error sending SMS"+e);
            throw e;
        } catch (IOException e) {
            System.out.println("Error sending SMS"+e);
            throw e;
        } finally {
            // Runs on success and failure alike, so the connection is released even when the
            // exception is rethrown.
            httpget.releaseConnection();
        }
        return result;
    }
}
