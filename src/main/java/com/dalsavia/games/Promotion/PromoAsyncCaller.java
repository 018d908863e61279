/*
 * Runs one promo API call (install, update or redeem) off the UI thread and reports its decoded
 * result to a PromoResponseHandler. The caller supplies a map of token-keyed values and the call
 * type. doInBackground picks the matching send method, which stores the raw
 * GamePromotionResultModel in the shared response field and returns whether the call completed
 * without throwing. onPostExecute then decrypts each response field with the singleton's key and
 * routes the result by status code: 200 goes to onResponseSuccess, anything else to
 * onResponseFailed.
 */
package com.dalsavia.games.Promotion;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.client.PromoApi;
import com.dalsavia.games.client.model.GamePromotionResultModel;

import java.util.Map;

public class PromoAsyncCaller extends AsyncTask<String, Integer, Boolean>{
	
	/**
	 * MAX has no send method; passing it falls to the default branch, and the call reports
	 * failure.
	 */
	public enum PromoApiType 
	{
		INSTALL,
		UPDATE,
		REDEEM,
		MAX
	}; 
	private boolean 	    	   status = false;
	private Map<String,String> nameValuePairs;    
	private PromoResponseHandler  responseHandler;
	/**
	 * Written by a send method on the worker thread and read in onPostExecute, which AsyncTask
	 * runs after doInBackground returns.
	 */
	private GamePromotionResultModel  response;
	private PromoApiType apiType;
	
	public PromoAsyncCaller(Map<String,String> nameValuePair,
			PromoResponseHandler resp,PromoApiType apiType) {
		this.nameValuePairs=nameValuePair;
		this.responseHandler = resp;
        this.response = null;
        this.apiType = apiType;

	}
	
	/**
	 * Both callbacks are invoked from onPostExecute, so they run on the UI thread.
	 */
	interface PromoResponseHandler {
		void onResponseSuccess(PromoApiResponse res);
		void onResponseFailed(PromoApiResponse res);

	}
	
    	/**
    	 * Decrypts each encrypted string field with the singleton's ttrKey and copies it into a
    	 * new PromoApiResponse. Null source fields, or fields that decrypt to null, are left
    	 * unset. Numeric fields are parsed after decryption, so a value that is not a number
    	 * throws here; the catch in onPostExecute turns that into onResponseFailed(null).
    	 */
    	PromoApiResponse decodeApiResponse(GamePromotionResultModel promoResponse)
    	{
		PromoAES promoAES = new PromoAES();
		String ttrKey = PromoSingleton.getInstance().getTtrKey();
		
		PromoApiResponse data=new PromoApiResponse();
		String stringData = promoResponse.getStatusCode();
		String finalData;
		if(stringData!=null)
		{
			finalData = promoAES.decryptData(stringData, ttrKey);
			if(finalData!=null)
				data.setStatusCode(Integer.parseInt(finalData));	
		}
		stringData = promoResponse.getStatus();
		if(stringData!=null)
		{
			finalData = promoAES.decryptData(stringData, ttrKey);
			if(finalData!=null)
				data.setStatus(finalData);	
		}
		stringData = promoResponse.getStatusDescription();
		if(stringData!=null)
		{
			finalData = promoAES.decryptData(stringData, ttrKey);
			if(finalData!=null)
				data.setStatusDescription(finalData);	
		}
		stringData = promoResponse.getRewardType();
		if(stringData!=null)
		{
			finalData = promoAES.decryptData(stringData, ttrKey);
			if(finalData!=null)
				data.setRewardType(finalData);	
		}
		stringData = promoResponse.getRewardType();
		if(stringData!=null)
		{
			finalData = promoAES.decryptData(stringData, ttrKey);
			if(finalData!=null)
				data.setRewardType(finalData);	
		}
		stringData = promoResponse.getActivityId();
		if(stringData!=null)
		{
			finalData = promoAES.decryptData(stringData, ttrKey);
			if(finalData!=null)
				data.setActivityId(finalData);	
		}
		stringData = promoResponse.getActivityId();
		if(stringData!=null)
		{
			finalData = promoAES.decryptData(stringData, ttrKey);
			if(finalData!=null)
				data.setActivityId(finalData);	
		}
		stringData = promoResponse.getRewardQty();
		if(stringData!=null)
		{
			finalData = promoAES.decryptData(stringData, ttrKey);
			if(finalData!=null)
				data.setRewardQty(Integer.parseInt(finalData));	
		}
		stringData = promoResponse.getActivityCount();
		if(stringData!=null)
		{
			finalData = promoAES.decryptData(stringData, ttrKey);
			if(finalData!=null)
			{
				// The activity count is parsed as a long, unlike the status code and reward
				// quantity, which are parsed as ints.
				long count = Long.parseLong(finalData);
				data.setActivityCount(count);	
			}
		}
		return data;

    	}
	
    	
	@Override
	protected void onPostExecute(Boolean result) 
	{
        try {
                super.onPostExecute(result);
                Log.d("PromoAsyncCaller", "onPostExecute: " + result);
                // A true result only means the API call returned without throwing; whether the
                // server accepted the request is judged below from the decrypted status code.
                if(result==true)
                {
                    PromoApiResponse decodedResp = decodeApiResponse(response);
                    if(decodedResp != null)
                    {
		    	Log.d("PromoAsyncCaller",   "PromoApiResponse: stattus:"+decodedResp.getStatus()
						+" activtyid:"+decodedResp.getActivityId()
					    +" rewardqty:"+decodedResp.getRewardQty()
						+" rewardType:"+decodedResp.getRewardType()
					    +" Description:"+decodedResp.getStatusDescription()
					    +" rewardcount:"+decodedResp.getActivityCount()
					    +" statusCode:"+decodedResp.getStatusCode());
		    
			// Only a decrypted status code of exactly 200 counts as success; any other code still
			// passes the decoded response to onResponseFailed, so the handler can read the status
			// and description.
			if(decodedResp.getStatusCode().intValue()==200)
				responseHandler.onResponseSuccess(decodedResp);
			else
				responseHandler.onResponseFailed(decodedResp);
                    }
		    else
		    {
			responseHandler.onResponseFailed(null);  
		    }
                }
                else
                {
                    responseHandler.onResponseFailed(null);
                }
        }
        catch (Exception ex) {
		ex.printStackTrace();
                responseHandler.onResponseFailed(null);
        }
	    
	}
	
	@Override
	protected Boolean doInBackground(String... params) 
	{
			try {
		            // A null or empty map skips the network entirely and returns false, which
		            // onPostExecute reports as onResponseFailed(null).
		            if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
		            	PromoApi pa = new PromoApi();
		            	PromoSingleton.getInstance();
		            	pa.setBasePath(PromoSingleton.getBasePath());		            	
		                // Each branch assigns status; if a send method throws past its own catch,
		                // the outer catch resets status to false.
		                switch (this.apiType) {
		                case INSTALL:
                		    status = sendInstallResponse(pa);
                		    break;
                		case UPDATE:
                		    status = sendUpdateResponse(pa);
                		    break;
                		case REDEEM:
                		    status = sendRedeemResponse(pa);
                		    break;
		                default:
		                    status = false;
		                    break;
		                }
		                     
		                
		            }
		            else
		            {
		                Log.e("PromoAsyncCaller", "nameValuePairs: empty");
		                return false;
		            }
	        		} catch (Exception ex) {
	        			ex.printStackTrace();
	        			Log.e("PromoAsyncCaller", "failed");
	        			status = false;
	        		} 
			return status;
	}
	
    	  
	/**
	 * Returns true once installActivity returns without throwing. Keys missing from the map are
	 * passed as null.
	 */
	boolean sendInstallResponse(PromoApi pa){
		boolean result = false;
		try {
                	response = pa.installActivity(
					nameValuePairs.get(PromoTokens.SENDERBSBID),
					nameValuePairs.get(PromoTokens.SENDERDEVICEID),
					nameValuePairs.get(PromoTokens.SENDERGAMEID),
					nameValuePairs.get(PromoTokens.RECEIVERBSBID),
					nameValuePairs.get(PromoTokens.RECEIVERDEVICEID),
					nameValuePairs.get(PromoTokens.RECEIVERGAMEID),
					nameValuePairs.get(PromoTokens.ACTIVITYID));
                	result = true;
		} catch (Exception e) {
                	e.printStackTrace();
		}
                return result;     
	}
	/**
	 * Sends only the sender's bsb, device and game ids plus the activity id; true means no
	 * exception was thrown.
	 */
	boolean sendUpdateResponse(PromoApi pa){
		boolean result = false;
		try {
		    response = pa.updateActivity(
		    		nameValuePairs.get(PromoTokens.SENDERBSBID),
		    		nameValuePairs.get(PromoTokens.SENDERDEVICEID),
					nameValuePairs.get(PromoTokens.SENDERGAMEID),
					nameValuePairs.get(PromoTokens.ACTIVITYID));
			result = true;
		} catch (Exception e) {
		    e.printStackTrace();
		}           
                return result;
	}

        /**
         * Passes the sender's network and location details and the reward quantity from the map;
         * true means the call completed without throwing.
         */
        boolean sendRedeemResponse(PromoApi pa){
		boolean result = false;
		try {
                    response = pa.redeemActivity(    
                    		nameValuePairs.get(PromoTokens.SENDERBSBID),
                    		nameValuePairs.get(PromoTokens.SENDERDEVICEID),
        					nameValuePairs.get(PromoTokens.SENDERGAMEID),
        					nameValuePairs.get(PromoTokens.SENDERMSISDN),
        					nameValuePairs.get(PromoTokens.SENDERGEO),
        					nameValuePairs.get(PromoTokens.SENDERCITY),
        					nameValuePairs.get(PromoTokens.SENDERNWVENDOR),
        					nameValuePairs.get(PromoTokens.SENDERSIMTYPE),
        					nameValuePairs.get(PromoTokens.REWARDQTY),
        					nameValuePairs.get(PromoTokens.ACTIVITYID));
                    result = true;
		} catch (Exception e) {
                    e.printStackTrace();
		}           
                return result;
	}
}
