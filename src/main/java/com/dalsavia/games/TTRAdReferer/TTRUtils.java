/*
 * Shared static helpers for the referral and reward code: preference key names, wording for redeem
 * status codes, Base64 wrapping around an AES helper, a date-window check, and collection and
 * storage of device identifiers, plus two blocking network calls. The only state shared between
 * methods is the DEVICE_ID preferences file, which initDeviceID writes and getDeviceId reads, so
 * getDeviceId returns null until initDeviceID has stored something. The network helpers do not
 * throw; they report failure as null or an empty string and must run off the Android main thread.
 */
package com.dalsavia.games.TTRAdReferer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.dalsavia.games.social.util.DeviceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Utility class.
 */
public class TTRUtils {

    public static String TTRPreferences = "TTRPreferences"; //Shared preference key
    public static String TTRReferrer = "TTRReferrer"; //referer request global storage key
    public static String TTR_TAG = "TMG_";
    public static String TTROTP_SETTINGS = "TTROTP_SETTINGS";
    public static String TTROTP_VALID = "TTROTP_VALID";
    public static String TTROTP_MSISDN = "TTROTP_MSISDN";
    public static String TTROTP_GEO = "TTROTP_GEO";
    public static String TTROTP_CITY = "TTROTP_CITY";
    public static String TTROTP_NW = "TTROTP_NW";
    public static String TTROTP_SIMTYPE = "TTROTP_SIMTYPE";


    /**
     * Day/month/year pattern in the form validateDates expects as its format argument.
     */
    static String DATE_FORMAT = "dd/MM/yyyy";

    static final String ACTVITTY_RWARDED = "rewarded";
    static final String APP_VERSION = "version";
    static final String TTRUIRES_SUCCESS = "success";
    static final String TTRUIRES_FAILED = "failed";
    static final String TTRRESPONSE_REDEEM_SUCCESS = "Reward Redeem Success";
    static final String TTRRESPONSE_REDEEM_FAILED = "Reward Redeem Failed";
    static final String TTRRESPONSE_REDEEM_RETRY = "Please try later";

    /**
     * Endpoint prefix for getTinyUrl; the URL-encoded long link is appended directly after it.
     */
    private static String T_URL = "https://tinyurl.com/api-create.php?url=";


    /**
     * Prefixes used to tag each stored identifier with its source; toString returns the prefix
     * including the trailing bar, so concatenation yields strings like "MAC|" followed by the id.
     */
    public enum DeviceidType {
        IMEI("IMEI|"),
        MAC("MAC|"),
        ANDROID("ANDROID|");
        ;
        private final String text;

        private DeviceidType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }


    /**
     * Each constant's toString returns text identical to its own name.
     */
    public enum RefererSourceType {
        TMG_INVITE("TMG_INVITE"),
        TMG_UPDATE("TMG_UPDATE"),
        TMG_INSTALL("TMG_INSTALL");
        ;
        private final String text;

        private RefererSourceType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * statusCode must be non-null because the switch unboxes it. A blank or null resDescription is
     * replaced with the retry text first. For example, 536 with null gives "536: Please try
     * later", 200 gives "Reward Redeem Success", and an unlisted 404 always gives "404: Please try
     * later", ignoring resDescription.
     */
    static String getStatusDescription(Integer statusCode, String resDescription) {
        String description = "";
        if (resDescription == null || resDescription.isEmpty()) {
            resDescription = TTRRESPONSE_REDEEM_RETRY;
        }
        switch (statusCode) {
            case 200:
                description = TTRRESPONSE_REDEEM_SUCCESS;
                break;
            case 250:
                description += statusCode + ": " + resDescription;
                break;
            case 531:
                description += statusCode + ": " + resDescription;
                break;
            case 536:
                description += statusCode + ": " + resDescription;
                break;
            case 540:
                description += statusCode + ": " + resDescription;
                break;
            case 541:
                description += statusCode + ": " + resDescription;
                break;
            case 542:
                description += statusCode + ": " + resDescription;
                break;
            default:
                description += statusCode + ": " + TTRRESPONSE_REDEEM_RETRY;
                break;
        }
        return description;
    }

    /**
     * Only 536 counts as already redeemed; every other code, including 200, returns false.
     */
    static Boolean isAlreadyRedeemed(int statusCode) {
        switch (statusCode) {
            case 536:
                return true;
            default:
                return false;
        }
    }


    /**
     * Decides by whether the package has a launch intent, so an installed package without a
     * launcher activity reports false.
     */
    static boolean isAppInstalled(Context ctx, String packename) {
        PackageManager pm = ctx.getPackageManager();
        Intent mIntent = pm.getLaunchIntentForPackage(packename);
        if (mIntent != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mutable holder for one reward action; the constructor and setters do no validation, so any
     * field, including quantity, may be null.
     */
    static class PendingAction {

        private String aid;
        private String eventType;
        private Integer quantity;
        private String rewardType;

        PendingAction(String aid, String eventType, Integer qty, String type) {


            this.aid = aid;
            this.eventType = eventType;
            this.quantity = qty;
            this.rewardType = type;
        }

        String getAid() {
            return aid;
        }

        void setAid(String aid) {
            this.aid = aid;
        }

        String getEventType() {
            return eventType;
        }

        void setEventType(String eventType) {
            this.eventType = eventType;
        }

        Integer getQuantity() {
            return quantity;
        }

        void setQuantity(Integer quantity) {
            this.quantity = quantity;
        }

        String getRewardType() {
            return rewardType;
        }

        void setRewardType(String rewardType) {
            this.rewardType = rewardType;
        }
    }

    /**
     * Returns null if encryption fails for any reason. The Base64.DEFAULT output can contain line
     * breaks, including a trailing newline, which are not stripped here.
     */
    static String encodeData(AES aes, String data, String key) {
        String text = null;
        try {
            // Encrypt
            byte[] encrypted = aes.encrypt(data, key);
            text = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Reverses encodeData: Base64-decodes, then decrypts with the same key. Returns null on
     * malformed Base64 or any decryption failure.
     */
    static String decodeData(AES aes, String data, String key) {
        // Decrypt
        String text = null;
        try {
            byte[] toDecrypt = Base64.decode(data, Base64.DEFAULT);
            text = aes.decrypt(toDecrypt, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Both bounds are inclusive and compared at the granularity of the format, because the current
     * time is formatted and reparsed in UTC before comparison. With a day-level format, today
     * equal to endDate or to startDate counts as valid. An unparseable date returns false.
     */
    static Boolean validateDates(String format, String startDate, String endDate) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date sDate = df.parse(startDate);
            Date eDate = df.parse(endDate);
            Date currentDate = df.parse(df.format(new Date()));
            Log.d("TTRUtils", "currentDate" + currentDate.toString() + "sDate" + sDate.toString() + "eDate" + eDate.toString());
            Log.d("TTRUtils", "currentDate.compareTo(eDate)" + currentDate.compareTo(eDate) + "currentDate.compareTo(sDate)" + currentDate.compareTo(sDate));

            // Date.compareTo returns only -1, 0 or 1, so this rejects only when now is after the
            // end or before the start.
            if (!(currentDate.compareTo(eDate) == 1 || currentDate.compareTo(sDate) == -1)) {
                Log.d("TTRUtils", "validateDates: true");
                return true;
            }
            Log.d("TTRUtils", "validateDates: false");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a key from the app's own first signing certificate, so it stays stable across
     * installs signed with the same key. Returns null when there are no signatures or the lookup
     * fails.
     */
    static String generateKey(Context ctx) {
        PackageInfo info;
        try {
            info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;

            if (signatures.length == 0) {
                return null;
            }
            Signature signature = signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            // The "SHA" algorithm gives a 20-byte digest, which Base64 turns into 28 characters;
            // the newline that Base64.DEFAULT appends is removed.
            return Base64.encodeToString(md.digest(), Base64.DEFAULT).replace("\n", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keys are URL-decoded but values are kept raw. A duplicate key overwrites the earlier value
     * while keeping its first position, so "a=1&b&a=2" yields only a=2, with b skipped. A pair
     * like "=x" stores an empty key. A null query throws.
     */
    public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) {
                continue; // a flag without a value
            }
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), pair.substring(idx + 1));
        }
        return query_pairs;
    }

    /**
     * Returns the SIM country code in upper case, for example "us" becomes "US", or "NA" when the
     * service is missing or the SIM reports no country.
     */
    static String getTTRGeoCode(Context ctx) {
        TelephonyManager teleMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String countryISOCode = null;
        if (teleMgr != null) {
            countryISOCode = teleMgr.getSimCountryIso();
            if (countryISOCode == null || countryISOCode.isEmpty()) {
                return "NA";
            }
            Log.e("ISO code of country", "countryISOCode: " + countryISOCode);
        } else {
            countryISOCode = "NA";
        }
        return countryISOCode.toUpperCase();
    }

    /**
     * Used both as the preferences file name and as the key inside it.
     */
    static String TTR_DEVICEID = "DEVICE_ID";

    /**
     * Collects identifiers in the fixed order MAC, IMEI, Android ID, skipping null or empty ones.
     * It stores them as List.toString, for example "[MAC|x, ANDROID|y]". If none are found,
     * nothing is written and any earlier stored value is kept.
     */
    public static void initDeviceID(Context ctx) {
        DeviceId devId = new DeviceId(ctx);
        List<String> devIdList = new ArrayList<String>();
        String devID = null;
        devID = devId.getMacId();
        if (devID != null && !devID.isEmpty()) {
            devIdList.add(DeviceidType.MAC + devID);
        }
        devID = devId.getImeiNumber();
        if (devID != null && !devID.isEmpty()) {
            devIdList.add(DeviceidType.IMEI + devID);
        }
        devID = devId.getAndroidId();
        if (devID != null && !devID.isEmpty()) {
            devIdList.add(DeviceidType.ANDROID + devID);
        }
        if (devIdList != null && devIdList.size() > 0) {
            SharedPreferences settings = ctx.getApplicationContext().getSharedPreferences(TTR_DEVICEID, Context.MODE_PRIVATE);
            if (settings != null) {
                String deviceIds = devIdList.toString();
                Log.d("TTRUtils", "device id init:" + deviceIds);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(TTR_DEVICEID, deviceIds);
                // commit writes synchronously, so a following getDeviceId call sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns the bracketed string saved by initDeviceID, or null if it has never stored anything.
     */
    public static String getDeviceId(Context ctx) {
        SharedPreferences settings = ctx.getApplicationContext().getSharedPreferences(TTR_DEVICEID, Context.MODE_PRIVATE);
        String deviceIds = null;
        if (settings != null) {
            deviceIds = settings.getString(TTR_DEVICEID, null);
        }
        return deviceIds;
    }


    /**
     * Sends the pairs as a UTF-8 form body and returns the response body only for HTTP 200. Other
     * statuses, null arguments and I/O errors return null. Lines of the body are joined with no
     * separators.
     */
    static String executePostCall(final String url, final List<NameValuePair> valuePair) {
        String result = null;
        if (url == null || valuePair == null) {
            return result;
        }
        HttpClient Client = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            Log.d("TTRNetworkInformer", "valuepair:" + valuePair.toString());
            httpPost.setEntity(new UrlEncodedFormEntity(valuePair, "UTF-8"));
            Log.e("TTRNetworkInformer", "httpPost" + httpPost.getAllHeaders().toString());
            HttpResponse httpResponse = Client.execute(httpPost);
            Log.d("TTRNetworkInformer", "Response Code : " + httpResponse.getStatusLine().getStatusCode());
            BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            String line = "";
            StringBuffer resultBuffer = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                resultBuffer.append(line);

            }
            Log.d("TTRNetworkInformer", resultBuffer.toString());
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = resultBuffer.toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A new client is created for every call and its connection manager is shut down here
            // on every path, so no connections outlive the call.
            Client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Returns the shortened link produced by the TinyURL API, or an empty string for empty input,
     * any exception, or a body equal to "Error" in any letter case.
     */
    public static String getTinyUrl(String fullUrl) {
        String tinyUrl = "";
        try {
            if (fullUrl != null && !fullUrl.isEmpty()) {
                String fullTUrl = T_URL + URLEncoder.encode(fullUrl, "UTF-8");
                URL url = new URL(fullTUrl);
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                try {
                    for (String line; (line = reader.readLine()) != null; ) {
                        tinyUrl += line;
                    }
                } finally {
                    reader.close();
                }
            }
        } catch (Exception e) {
            Log.e("TTRUtils", "Can not create an tinyurl link", e);
        }
        if (tinyUrl == null || tinyUrl.compareToIgnoreCase("Error") == 0) {
            tinyUrl = "";
        }
        return tinyUrl;
    }


    /**
     * Converts each element with toString, so a list of numbers becomes their decimal strings; a
     * null element throws.
     */
    static List<String> ensureListDataType(List list) {
        List<String> strList = new ArrayList<String>();
        for (Object obj : list) {
            strList.add(obj.toString());
        }
        return strList;
    }


}
