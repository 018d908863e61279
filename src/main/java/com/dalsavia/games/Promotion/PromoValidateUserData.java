/*
 * Background task that refreshes the promotion actions held in PromoSingleton's PromoData for the
 * current user, drops those that no longer apply, and reports the outcome to an observer on the
 * main thread. doInBackground first resets the counts and reads the invite cap. It then queries
 * engagement status and a batch of encrypted key/value fields, which remove rewarded actions and
 * fill in counts, lock state and the free SMS balance. Finally it prunes actions outside their
 * date window, geo or build, and install offers for apps already present. The action list is
 * changed in place, so every change is visible through PromoSingleton. onPostExecute records the
 * outcome in the singleton before notifying the observer.
 */
package com.dalsavia.games.Promotion;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.client.GamecommonApi;
import com.dalsavia.games.client.PromoApi;
import com.dalsavia.games.client.model.KeyParams;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PromoValidateUserData extends AsyncTask<Void, Void, Boolean> {
	
	private String appKey;
	private String GAMEID;
	private String BSBID;
	private String GEO;
	private MultiKeyValueModel result;
    /**
     * May be null; onPostExecute then only logs the result.
     */
    TTRDataObserver ttrDataObserver=null;
    String jsonData="";
    //Fetch User Data from TTR

    PromoValidateUserData(TTRDataObserver observer,String geo,String key)
	{
    	// Game id and bsb id are read from the singleton once, at construction; later changes
    	// there are not seen by this task.
    	this.ttrDataObserver=observer;
    	this.GAMEID=PromoSingleton.getInstance().getGameID();
    	this.BSBID=PromoSingleton.getInstance().getBsbId();
    	this.GEO=geo;
    	this.appKey=key;
	}
    public TTRDataObserver getTtrDataObserver() {
		return ttrDataObserver;
	}

	public void setTtrDataObserver(TTRDataObserver ttrDataObserver) {
		this.ttrDataObserver = ttrDataObserver;
	}
    //interface function to return results back to caller
    interface TTRDataObserver {
        /**
         * Called on the main thread from onPostExecute. false covers missing action data, a failed
         * fetch or any exception in validation.
         */
        void ttrDataValidated(Boolean isValid,String data);
     }
	/**
	 * Clears the count and redeemed flag of every action before server data is applied, so an
	 * action with no server entry ends with count 0 rather than a stale value.
	 */
	void initActionListData(List<PromoAction>actionList, String gameId )
	{
		for(PromoAction action: actionList)
		{
			action.setCount(0);
			action.setRedeemed(false);
		}
	}
    /**
     * Reads the key "G_<gameId>.vfmaxinvite", for example "G_7.vfmaxinvite" for game id 7, and
     * converts it through DuckTypeConvertor to an Integer. Any failure, including a value that is
     * not an integer, is logged and leaves the singleton's max recipient value unchanged.
     */
    void fetchFreeSMSCount() {
        	
    try {


            GamecommonApi gc=new GamecommonApi();
            gc.setBasePath(PromoSingleton.getBasePath());
			KeyValueModel maxSMS;
			maxSMS= gc.get("G_"+this.GAMEID+".vfmaxinvite");
            StorageKeyValueModel keyValue=new StorageKeyValueModel(maxSMS);
			String retValue = keyValue.getBytevalue();
      		int  count=(Integer) DuckTypeConvertor.valueOf(retValue);
			Log.d("PromoConfigdata", "fetchFreeSMSCount:"+count);
      		PromoSingleton.getInstance().setMaxReciepent(count);
      		

		} catch (ApiException e) {
			e.printStackTrace();
		}catch (Exception e) {

			e.printStackTrace();
		}
    	
    }


	/**
	 * Makes two server calls. The first fetches engagement status for locked actions and updates
	 * their lock state in PromoData. The second is one keyValue batch of three fixed fields plus
	 * one field per action. It returns true once the batch returns a non-null list, even if no
	 * field matches, and false if the batch returns null or any step throws outside the local
	 * catches.
	 */
	boolean fetchTTRData(List<PromoAction>actionList) {
		//get activity ids from list
		try {
			PromoAES aes=new PromoAES();
			PromoApi pa=new PromoApi();
			pa.setBasePath(PromoSingleton.getBasePath());
			List<KeyParams> inKeyParams = new ArrayList<KeyParams>();

			//Get Engagement details for list

			String encodedBsbId=aes.encryptData(BSBID, appKey);
			// The fixed fields go first, but responses are matched by their decrypted field name,
			// not by position.
			KeyParams rewKeyParam = new KeyParams();
			rewKeyParam.setBsbId(encodedBsbId);
			rewKeyParam.setGameId(GAMEID);
			rewKeyParam.setField(aes.encryptData(PromoUtils.ACTVITTY_RWARDED, appKey));
			inKeyParams.add(rewKeyParam);
			
			KeyParams verKeyParam = new KeyParams();
			verKeyParam.setBsbId(encodedBsbId);
			verKeyParam.setGameId(GAMEID);
			verKeyParam.setField(aes.encryptData(PromoUtils.APP_VERSION, appKey));
			inKeyParams.add(verKeyParam);
			
			KeyParams smsKeyParam = new KeyParams();
			smsKeyParam.setBsbId(encodedBsbId);
			smsKeyParam.setGameId(GAMEID);
			smsKeyParam.setField(aes.encryptData(PromoUtils.FREE_SMS_LEFT, appKey));
			inKeyParams.add(smsKeyParam);
			
			List<String> actionIdsList=new ArrayList<String>(); 
			// Only locked actions are sent for engagement status, since only they can change from
			// locked to unlocked.
			for (PromoAction action : actionList) {
				if(action.isLocked() == true){
					String encodedActId = aes.encryptData(action.getAid(), appKey);
					actionIdsList.add(encodedActId);
				}

			}
			if(!actionIdsList.isEmpty()){
				String encode_ActivityIds=aes.encryptData(BSBID, appKey);
				Logger.logd("before engagment status", "testing the engagement"+ actionIdsList.toString());
				// The encrypted ids are serialised into a single string parameter.
				encode_ActivityIds=DuckTypeConvertor.valueOf(actionIdsList);
				result=pa.getEngagementStatus(encodedBsbId,GAMEID, encode_ActivityIds);//Get Engagement details for list
			
				if(result!=null)
				{
					Logger.logd("GET status part", "checking the result value string"+ result.getValues().toString());
					Map map = result.getValues();
					Logger.logd("Get Status Map values ", map.toString());
	
				    Iterator it = map.entrySet().iterator();
				    PromoData ttrAdData=PromoSingleton.getInstance().getTtrAdData();
				    // Each entry is keyed by action id. With STORE_READ_OK, a decrypted "true"
				    // unlocks the action, while "false" or any other text keeps it locked because
				    // Boolean.valueOf gives false. Any other result code locks it.
				    while (it.hasNext()) {
				        Map.Entry pairs = (Map.Entry)it.next();
				        String key = (String) pairs.getKey();
				        
				        Map value = (Map) pairs.getValue();
				        String resultValue=(String) value.get("result");
				        if(resultValue.equals("STORE_READ_OK")){
				        String encodedValue=(String) value.get("bytevalue");
				        String decodeValue = aes.decryptData(encodedValue, appKey);
				        PromoAction action=ttrAdData.getAction(key);
		
				        action.setLockedstatus(!Boolean.valueOf(decodeValue));
				        }
				        else {
					        PromoAction action=ttrAdData.getAction(key);
	
				        	action.setLockedstatus(true);
				        }
				        
				    }
				}
			}
			
			
			// Every action, locked or not, gets a field, so counts come back for all of them.
			for (PromoAction action : actionList) {
				KeyParams actionKeyParam = new KeyParams();
				actionKeyParam.setBsbId(encodedBsbId);
				actionKeyParam.setGameId(GAMEID);
				actionKeyParam.setField(aes.encryptData(action.getAid(), appKey));
				inKeyParams.add(actionKeyParam);
				Log.d("PromoApi","GameId :" + GAMEID + " BsbId: " + encodedBsbId);
			}
	
			List<KeyParams> outKeyParams = new ArrayList<KeyParams>();
			outKeyParams=pa.keyValue(inKeyParams);//Get Incentive action status
	
			if(outKeyParams!=null)
			{
			Log.d("PromoValidateUserData", "outKeyParams:"+outKeyParams.toString());
			for(KeyParams keyParamStatus:outKeyParams)
			{
				// decode the field
				String value=aes.decryptData(keyParamStatus.getField(), appKey);
				if(value!=null)
					keyParamStatus.setField(value);
				
				//decode the value
				if(keyParamStatus.getValue()!=null)
				{
					value=aes.decryptData(keyParamStatus.getValue(), appKey);
					if(value!=null)
						keyParamStatus.setValue(value);
				}
				else
				{
					// if value is null, activity has not been completed
					// while parsing json into keyparam object. key-> activityid value-> null
					Log.d("PromoValidateUserData", "value is not set on server: "+keyParamStatus.getField());
				}
				Log.d("PromoValidateUserData", "field:"+keyParamStatus.getField()+ "value: "+keyParamStatus.getValue());
				if (PromoUtils.ACTVITTY_RWARDED.equals(keyParamStatus.getField())) {
					Log.d("PromoValidateUserData", "Inside rewarded field:"+keyParamStatus.getField()+ "value: "+keyParamStatus.getValue());
	
					//get rewarded activity ID's
					String listActivityIds = keyParamStatus.getValue();
					if(listActivityIds!=null)
					{
						Log.d("PromoValidateUserData", "rewarded field:listActivityIds:"+listActivityIds);
						// The rewarded value is a serialised list. Its elements are turned into
						// strings so they can be compared with getAid.
						List<String> rewardedIDs=(List) DuckTypeConvertor.valueOf(listActivityIds);
						rewardedIDs=PromoUtils.ensureListDataType( rewardedIDs);

						if(rewardedIDs!=null && !rewardedIDs.isEmpty())
						{
							Log.d("PromoValidateUserData", "rewarded field:listActivityIds:"+rewardedIDs.toString()+ " : "+ rewardedIDs.get(0));

							// remove rewarded activities from actionList
							for(String rewardedAid:rewardedIDs)
							{
								PromoAction rewardedAction=null;
								// The inner loop only finds the match, and removal happens after
								// it, so actionList is not changed while it is being iterated.
								// When several actions share an id, the last one found is removed.
								for(PromoAction action:actionList)
								{
									if(action.getAid().contentEquals(rewardedAid)){
										rewardedAction=action;
										Log.d("PromoValidateUserData","rewarded activity id: " + rewardedAid);
									}
								}
								
								if(rewardedAction!=null)
								{
									Log.d("PromoValidateUserData","rewarded activity removed:" + rewardedAction.getAid());
									actionList.remove(rewardedAction);
								}
		
							}		
						}
						else
						{
							Log.d("PromoValidateUserData", "rewarded activity list is null");
						}
					}
				}
				else if(PromoUtils.FREE_SMS_LEFT.equals(keyParamStatus.getField()))
				{
					if(keyParamStatus.getValue()!=null){
						// Parses the decrypted text held in value. This branch has no local catch,
						// so a non-numeric or undecryptable balance ends the whole fetch with
						// false. Balances above the int range wrap in the cast.
						long smsLeft =Long.parseLong(value);
						PromoSingleton.getInstance().setMaxFreeSMS((int)smsLeft);
						Log.d("PromoValidateUserData","smsLeft" + smsLeft);
					}
					Log.d("PromoValidateUserData","User free sms: "+ keyParamStatus.getValue());
				}
				else if(PromoUtils.APP_VERSION.equals(keyParamStatus.getField())){
					Log.d("PromoValidateUserData","APP Current version: "+ keyParamStatus.getValue());
				}// get actionID count (etc share=0,invite=2)
				else
				{
					try {
						// The first action with a matching id gets the count. A bad count is
						// caught locally, so it skips that action without ending the fetch.
						for(PromoAction action:actionList)
						{
							if(action.getAid().equals(keyParamStatus.getField()))
							{
								try {
								if(keyParamStatus.getValue()!=null){
									long actionCount=Long.parseLong(value);
									action.setCount((int) actionCount);
									Log.d("PromoValidateUserData","actionCount" + actionCount);
								}
								break;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
					
				}
			}
			return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	
    @SuppressLint("DefaultLocale")
    @Override
	protected Boolean doInBackground(Void... params) {

		//Fetch TTRActions
		Log.d("PromoValidateUserData", "doInBackground");
		// Waits once for 500 ms when the action data has not yet loaded; if it is still null
		// afterwards, the task returns false.
		if(PromoSingleton.getInstance().getTtrAdData()==null)
		{
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		PromoData ttrAdData=PromoSingleton.getInstance().getTtrAdData();
		if(ttrAdData!=null)
		{
			try {
				
				List<PromoAction> actionList = ttrAdData.getActions();
				//Reset Action List
				initActionListData(actionList, GAMEID);
				//get sms count
				fetchFreeSMSCount();
			
				//get User data; validation stops here if it cannot be fetched
				if (fetchTTRData(actionList) == false) {
					return false;
				}
	
				//Yallow action validation
				
	
			Log.d("PromoValidateUserData", "action list: "+actionList.size());
			List<PromoAction>expiredActionList=new ArrayList<PromoAction>();
			for (PromoAction action:actionList)
			{
				// A null geo list, or one containing "NA", allows every geo. Otherwise GEO must
				// appear as given or in upper case, so GEO "in" passes a list of ["IN"].
				if (!PromoUtils.validateDates(PromoUtils.DATE_FORMAT,action.getStart_date(), action.getEnd_date()))
				{
					expiredActionList.add(action);
					Log.d("PromoValidateUserData", "expired activity id: " + action.getAid());
				} else if (GEO != null) {
                    List<String> geoList = action.getGeo();

                    if (geoList != null && !geoList.contains("NA")) {
                        if (!geoList.contains(GEO)) {
                            if (!geoList.contains(GEO.toUpperCase())) {
                                Log.d("PromoValidateUserData", "invalid geo: " + GEO);
                                expiredActionList.add(action);
                            }
                        }

                    }
                }

				// Checked apart from the date and geo tests, so an action can be added twice. The
				// second remove then finds nothing.
				if(PromoUtils.validBuild(action.getVersionList())==false)
				{
					expiredActionList.add(action);
				}
			}
			
			Log.d("PromoValidateUserData", "expiredActionList size:" +expiredActionList.size());
			// Removal waits until the loop ends, because removing while iterating actionList would
			// throw ConcurrentModificationException.
			for(PromoAction expiredAction:expiredActionList)
			{
				actionList.remove(expiredAction);
			}
			
			
			//remove all actions which are expired
			expiredActionList.clear();
			for (PromoAction action:actionList)
			{
				//  app install or app update  dont offer the action if the app is already installed
				String[] listOfStrings = action.getInfo().split("\\|");
				Boolean installActivity=false,updateActivity=false;
				if(listOfStrings!=null && listOfStrings.length>0)
				{
					installActivity=listOfStrings[0].contains("Install");
					updateActivity=listOfStrings[0].contains("Update");
				}
				if(installActivity || updateActivity)
				{
					try {
						// The package name is the "id" query parameter of the action's data URI.
						// Only install actions are dropped; update actions are kept as they are.
						Uri uri = Uri.parse(action.getData());
						String appPackage=uri.getQueryParameter("id");
						Log.d("PromoValidateUserData", "app package:" +appPackage);
						if(installActivity && appPackage!=null)
						{
							//it has been already installed
							if(PromoUtils.isAppInstalled(PromoSingleton.getInstance().context,appPackage))
							{
								expiredActionList.add(action);
								Log.d("PromoValidateUserData", "app laredy installed- invalid activity: " + action.getAid());
								continue;
							}
						}
						if (updateActivity)
						{
							Log.d("PromoValidateUserData", "Update case unhandled");
						}
	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
	
			
			Log.d("PromoValidateUserData", "expiredActionList size:" +expiredActionList.size());
			// A second pass with the same reason: removals are deferred until the install check
			// loop has finished.
			for(PromoAction expiredAction:expiredActionList)
			{
				actionList.remove(expiredAction);
			}
			
			//remove all actions which are expired
			expiredActionList.clear();
			// True once both pruning passes finish; any exception in them returns false instead.
			return true;
		
		//TTR validation ends
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
        // The flag is stored before the observer is called, so the observer already sees the
        // singleton updated.
        PromoSingleton.getInstance().setDataValidated(result);
        if(ttrDataObserver!=null){
        	Log.d("PromoValidateUserData", "onPostExecute: "+result+" jsonData:"+jsonData);
        	ttrDataObserver.ttrDataValidated(result,jsonData);
        }else
        {
        	Log.d("PromoValidateUserData", "No Observer. onPostExecute: "+result);
        }
	}

}
