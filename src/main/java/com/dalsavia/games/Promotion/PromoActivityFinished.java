/*
 * Reports one engagement to the promo store from a background thread. It reads the game and bsb
 * ids from PromoSingleton, encrypts the bsb, activity and device ids with the key passed in, and
 * sends them through setEngagementStatus. When the store answers STORE_WRITE_OK, the matching
 * local PromoAction is locked and the handler hears success. Any other answer, or any exception,
 * reaches the handler as a failure.
 */
package com.dalsavia.games.Promotion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.client.PromoApi;
import com.dalsavia.games.client.model.StoreResultModel;
import com.dalsavia.games.social.util.Logger;
import com.wordnik.swagger.ApiException;

public class PromoActivityFinished extends AsyncTask<String, Void, Boolean>{
	
	String TAG="PromoActivityFinished";
	public PromoEngagementHandler engagementHandle;
	
	public PromoActivityFinished(PromoEngagementHandler curEngagementHandle) {
		this.engagementHandle=curEngagementHandle;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	
	@SuppressWarnings("static-access")
	@Override
	protected Boolean doInBackground(String... param) {
    	// Only set, to false, when a parameter is missing; otherwise null is returned and the
    	// outcome reaches the caller through engagementHandle alone.
    	Boolean result=null;
		String gameId = PromoSingleton.getInstance().getGameID();
		String bsbId = PromoSingleton.getInstance().getBsbId();
		// Arguments are positional: activity id first, key second. Fewer than two arguments throws
		// here, before the null check.
		String ttrKey=param[1];
		String activityId=param[0];
		Context context=PromoSingleton.getInstance().context;
		String deviceId=PromoUtils.getDeviceId(context);
	
		if(activityId==null||ttrKey==null)
		{
			Log.v(TAG, "The parameters(activityId/appKey) not set correctly");
			result=false;
		}
		else
		{
			Logger.logd(TAG, "checking the id's"+bsbId+gameId+activityId+deviceId);
			// Every id except gameId is encrypted with the caller's key before it leaves the
			// device; gameId is sent as read.
			PromoAES promoAES = new PromoAES();
			String encodedBsbId = promoAES.encryptData(bsbId,ttrKey);
			String encodedActivityId = promoAES.encryptData(activityId,ttrKey);
			String encodedDeviceId = promoAES.encryptData(deviceId,ttrKey);
			Logger.logd(TAG, "checking the id's"+encodedActivityId+gameId+encodedBsbId+encodedDeviceId);
			PromoApi pa = new PromoApi();
			pa.setBasePath(PromoSingleton.getBasePath());
			//start engagement
			try {
				// Both handler callbacks run inside doInBackground, so they fire on the worker
				// thread, not the UI thread.
				StoreResultModel res = pa.setEngagementStatus(encodedBsbId, encodedDeviceId, gameId,encodedActivityId);
				//check if write is success
				if(res !=null&& res.getResult().equals("STORE_WRITE_OK")&&activityId!=null )
				{
					PromoData ttrAdData = PromoSingleton.getInstance().getTtrAdData();
					// If the local data has no action for this id, action is null and the
					// exception is caught below, where the handler hears a failure.
					PromoAction action = ttrAdData.getAction(activityId);
					//update local action set
					action.setLockedstatus(true);
					engagementHandle.onResponseSuccess();
	
				}
				else
					engagementHandle.onResponseFailed();
			} catch (ApiException e) {
				// An ApiException is logged with its message only; other exceptions print a stack
				// trace, but both reach onResponseFailed.
				Log.v(TAG, "The write to the store failed" + e.getMessage());
				engagementHandle.onResponseFailed();
			}

			catch (Exception e) {
				e.printStackTrace();
				engagementHandle.onResponseFailed();
			}
		}
		 return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	

}
