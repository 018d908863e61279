/*
 * Static helpers for the promotion flow. They check whether an action applies to the running
 * build, the current date and the installed apps, and read the SIM country. They also build a
 * combined device identifier that is stored in SharedPreferences and read back later, post
 * form-encoded requests that return the body only on HTTP 200, and turn lists of values into
 * strings. The methods keep no state of their own. initDeviceID must run before getDeviceId
 * returns anything but null, and validBuild reads the context held by PromoSingleton, so that
 * context must be set first.
 */
package com.dalsavia.games.Promotion;

import android.annotation.SuppressLint;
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
import com.dalsavia.games.social.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class PromoUtils {
	static String TTRPreferences="TTRPreferences";
	static String TTRReferrer="TTRReferrer";
	public static String TTR_TAG="TMG_";
	public static String TTROTP_SETTINGS="TTROTP_SETTINGS";
	public static String TTROTP_VALID = "TTROTP_VALID";//valid OTP provider
	public static String TTROTP_MSISDN = "TTROTP_MSISDN";//otp msisdn
	public static String TTROTP_GEO = "TTROTP_GEO";//otp geo
	public static String TTROTP_CITY = "TTROTP_CITY";//otp city
	public static String TTROTP_NW = "TTROTP_NW";//otp nw
	public static String TTROTP_SIMTYPE = "TTROTP_SIMTYPE";//otp simtype
	public static String TTRSMS_VALID = "TTRSMS_VALID";//valid SMS provider
	public static String TTRSMS_NAME = "TTRSMS_NAME";

	// Pattern that callers pass to validateDates for action start and end dates; it has day
	// precision, so an action is valid for whole days.
	static String DATE_FORMAT="dd/MM/yyyy";
	// Used both as the SharedPreferences file name and as the key inside it that holds the joined
	// device id string.
	static String TTR_DEVICEID="DEVICE_ID";

	
	public enum RefererSourceType {
	    TMG_INVITE("TMG_INVITE"),TMG_UPDATE("TMG_UPDATE"),TMG_INSTALL("TMG_INSTALL");

	    private final String text;

	    private RefererSourceType(final String text) {
	        this.text = text;
	    }

	    @Override
	    public String toString() {
	        return text;
	    }
	}

	// toString yields the tag with a trailing "|", so string concatenation builds typed ids such
	// as DeviceidType.MAC + "abc" giving "MAC|abc".
	public enum DeviceidType {
	    IMEI("IMEI|"),MAC("MAC|"),ANDROID("ANDROID|");

	    private final String text;

	    private DeviceidType(final String text) {
	        this.text = text;
	    }

	    @Override
	    public String toString() {
	        return text;
	    }
	}
	

	// Plain field names that PromoValidateUserData encrypts as keys for the server and compares,
	// after decryption, against the returned fields.
	static final String ACTVITTY_RWARDED="rewarded";
	static final String APP_VERSION="version";
	static final String FREE_SMS_LEFT="messagesleft";
	
	// Counts a package as installed only when it has a launch intent, so an installed package
	// without a launcher activity reports false.
	static boolean isAppInstalled(Context ctx,String packageName) {
	    Intent mIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
	    return mIntent != null;
    }
	

	// A null or empty list means the action has no build restriction. Otherwise the decimal
	// versionCode must equal an entry exactly: versionCode 42 matches "42" but not "42.0" or "
	// 42". If the package lookup fails, the result is false.
	static Boolean validBuild(List <String> buildList)
	{
		Logger.logv("Build Validation","Build List"+ buildList);
		if(buildList == null)
			return true;
		if(buildList.isEmpty())
			return true;
		Context context=PromoSingleton.getInstance().context;
		try {
			String presentBuild=String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			Logger.logv("Build Validation","current build is "+ presentBuild);
			for(String build_version:buildList)
			{
				Logger.logv("Build Validation","build_version"+ build_version);
				if(build_version.equals(presentBuild))
				{
					return true;
				}
				
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}
	
	// The current moment is formatted and reparsed with the same UTC format, which drops any part
	// the pattern lacks, so with DATE_FORMAT today equals the end date on its last day. Both
	// bounds are therefore inclusive, and any unparseable string makes the result false.
	static Boolean validateDates(String format,String startDate,String endDate)
	{

		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
	    try {
			Date sDate = df.parse(startDate);
			Date eDate = df.parse(endDate);
		    Date currentDate=df.parse(df.format(new Date()));
			Log.d("PromoUtils","currentDate"+ currentDate.toString()+"sDate"+sDate.toString()+"eDate"+eDate.toString());
			Log.d("PromoUtils","currentDate.compareTo(eDate)"+ currentDate.compareTo(eDate)+ "currentDate.compareTo(sDate)"+currentDate.compareTo(sDate));
			if(currentDate.compareTo(eDate)==1 || currentDate.compareTo(sDate)==-1)
			{
				return false;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	    
	    return true;
	}
	

	// Takes the SHA-1 digest of the first signing certificate and Base64-encodes it with line
	// breaks removed. It returns null when there is no signature or when a lookup or algorithm
	// error occurs.
	static String generateKey(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if(signatures.length != 0){
				Signature signature = signatures[0];
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				
				String mykey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				return mykey.replace("\n", "");
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			}
		return null;
	}

	
	// Cuts each piece at its first PromoTokens.EQUAL, so a value may itself contain that token.
	// Only the key is URL-decoded; the value is kept raw. A repeated key keeps its first position
	// in the LinkedHashMap but takes the later value.
	public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
	    Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    String[] pairs = query.split(PromoTokens.ANDSTRING);
	    for (String pair : pairs) {
	        // A pair without the separator (a flag without a value) is skipped.
	        int idx = pair.indexOf(PromoTokens.EQUAL);
	        if (idx < 0) {
	            continue;
	        }
	        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), PromoTokens.UTF8), pair.substring(idx + 1));
	    }
	    return query_pairs;
	}



	// Returns the SIM country ISO code in upper case, or "NA" when there is no telephony service
	// or no SIM country.
	static String getTTRGeoCode(Context ctx)
	{
		String countryISOCode=null;
		TelephonyManager TeleMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if(TeleMgr !=null)
		{
			countryISOCode = TeleMgr.getSimCountryIso();
			if (countryISOCode != null && !countryISOCode.isEmpty() ) {
				return countryISOCode.toUpperCase();
			}

		}
		return "NA";
	}

	// Collects the MAC, IMEI and Android id in that order, each with its type prefix, and skips
	// null or empty ones. It stores the List.toString form, for example "[MAC|a, ANDROID|b]". When
	// none is available, nothing is written and any earlier stored value stays.
	public static void initDeviceID(Context ctx) {
		DeviceId devId=new DeviceId(ctx);
		List<String> devIdList=new ArrayList<String>();
		String devID;
		devID=devId.getMacId();
		if (devID != null && !devID.isEmpty() ) {
			devIdList.add(DeviceidType.MAC+devID);
		}
		devID=devId.getImeiNumber();
		if (devID != null && !devID.isEmpty() ) {
			devIdList.add(DeviceidType.IMEI+devID);
		}
		devID=devId.getAndroidId();
		if (devID != null && !devID.isEmpty() ) {
			devIdList.add(DeviceidType.ANDROID+devID);
		}
			
		if(devIdList!=null && devIdList.size() >0)
		{
		
		
			SharedPreferences settings = ctx.getApplicationContext().getSharedPreferences(TTR_DEVICEID, Context.MODE_PRIVATE);
			if(settings!=null)
			{
				String deviceIds=devIdList.toString();
				Log.d("PromoUtils","device id init:"+deviceIds);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(TTR_DEVICEID, deviceIds);
	           	// commit writes synchronously, so getDeviceId sees the value as soon as this
	           	// returns.
	           	editor.commit();
			}
		}
	}

	// Returns the string stored by initDeviceID, or null when none has been stored.
	public static String getDeviceId(Context ctx) {
		SharedPreferences settings = ctx.getApplicationContext().getSharedPreferences(TTR_DEVICEID, Context.MODE_PRIVATE);
		if(settings!=null)
		{
			return settings.getString(TTR_DEVICEID, null);
		}
		return null;
		
	}


	// Returns the response body only for HTTP 200. Another status, a null URL or pair list, or any
	// encoding, protocol or I/O error yields null. A new client is made for each call and shut
	// down in finally, so no connection is reused.
	static String executePostCall(String strURL,List<NameValuePair> valuePair,String contentType)
	{
		String result = null;
		HttpClient Client = new DefaultHttpClient();
		try {
			if (strURL != null && valuePair != null) {
				HttpPost httpPost = new HttpPost(strURL);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-Type", contentType);
				Log.d("PromoAsyncCaller","valuepair:"+ valuePair);
				httpPost.setEntity(new UrlEncodedFormEntity(valuePair,PromoTokens.UTF8));
				Log.e("PromoAsyncCaller","httpPost"+httpPost.getAllHeaders().toString());
				HttpResponse response = Client.execute(httpPost);
				Log.d("PromoAsyncCaller","Response Code : "+ response.getStatusLine().getStatusCode());
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer result_ = new StringBuffer();
				String line="";
				// readLine drops line breaks, so a multi-line body comes back joined into one
				// line.
				while ((line = rd.readLine()) != null) { result_.append(line); }
				Log.d("PromoAsyncCaller",result_.toString());
				
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					result = result_.toString();
				} else {
					result=null;
				}
			}
			
		}catch (UnsupportedEncodingException e) {e.printStackTrace();
		} catch (ClientProtocolException e) {e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Client.getConnectionManager().shutdown();
		}
		return result;
	}

	
	
	
	// Calls toString on each element of a raw list, so numbers produced by DuckTypeConvertor can
	// be compared with String action ids.
	static List<String> ensureListDataType(List list)
	{
		List<String> converted_ArrayList=new ArrayList<String>();
		for(Object obj:list)
		    converted_ArrayList.add(obj.toString());
		
		return converted_ArrayList;
		
	}
}
