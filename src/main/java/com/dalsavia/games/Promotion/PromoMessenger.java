/*
 * Sends promotion text messages on an AsyncTask worker thread and reports the outcome on the main
 * thread. The list constructor prepares a bulk send of one message to many numbers, and the map
 * constructor prepares a single send. doInBackground picks the matching PromoApi call, using the
 * base path from PromoSingleton, and stores the reply in response. onPostExecute then lowers
 * PromoSingleton's free SMS allowance by the count of numbers that succeeded and passes the
 * decoded lists to the handler. Both send paths read the sender details, so they must be set
 * before execute.
 */
package com.dalsavia.games.Promotion;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.client.PromoApi;
import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PromoMessenger extends AsyncTask<String, Integer, Boolean> {
	/**
	 * Written by a send method on the worker thread and read by onPostExecute; stays null if the
	 * call throws.
	 */
	private MessagingOperationResultSummary response;
	private Map<String, String> nameValuePairs;
	List<String> contacts;
	String msgData;
	String fromGame;
	String toGame;
	String activityId;
    /**
     * Returned by doInBackground; false unless a send method returned true.
     */
    private boolean status = false;
	
	private PromoMessengerType apiType;
	private PromoMessageResponseHandler responseHandler;
	private PromoSenderInfo senderInfo;
	
	/**
	 * doInBackground handles only BULK and SINGLE; any other type ends with false.
	 */
	public enum PromoMessengerType{
		SINGLE,
		MULTI,
		BULK,
		MAX
	}
	
	/**
	 * As a non-static inner class, an instance can only be created through an existing
	 * PromoMessenger.
	 */
	public class PromoSenderInfo{
		String bsbID;
		String name;
		String phone;
		 String getBsbID() {
			return bsbID;
		}
		 void setBsbID(String bsbID) {
			this.bsbID = bsbID;
		}
		 String getName() {
			return name;
		}
		 void setName(String name) {
			this.name = name;
		}
		 String getPhone() {
			return phone;
		}
		 void setPhone(String phone) {
			this.phone = phone;
		}
	}
	
	/**
	 * Bulk mode: contacts must be non-null, because sendBulkMessages iterates it.
	 */
	public PromoMessenger(PromoSenderInfo senderInfo, String fromGame, String toGame, String activityId, List<String> contacts, String data, PromoMessageResponseHandler resp){
		this.senderInfo = senderInfo;
		this.fromGame = fromGame;
		this.toGame = toGame;
		this.activityId = activityId;
		nameValuePairs = null;
		this.contacts = contacts;
		this.msgData = data;
		apiType = PromoMessengerType.BULK;
		responseHandler = resp;
		response = null;
	}
	
	/**
	 * Single mode: no contact list or message text is kept.
	 */
	public PromoMessenger(PromoSenderInfo senderInfo, String fromGame, String toGame, String activityId, Map<String, String> nameValuePair, PromoMessageResponseHandler resp){
		this.senderInfo = senderInfo;
		this.fromGame = fromGame;
		this.toGame = toGame;
		this.activityId = activityId;
		this.nameValuePairs = nameValuePair;
		this.contacts = null;
		this.msgData = null;
		apiType = PromoMessengerType.SINGLE;
		responseHandler = resp;
		response = null;
	}
	
	/**
	 * Copies the successful and unsuccessful number lists; promoResponse must be non-null.
	 */
	PromoMessengerResponse decodeApiResponse(MessagingOperationResultSummary promoResponse){
	PromoMessengerResponse decodedResponse = new PromoMessengerResponse();
		decodedResponse.setSuccessfulMsisdns(promoResponse.getSuccessfulMsisdns());
		decodedResponse.setUnsuccessfulMsisdns(promoResponse.getUnsuccessfulMsisdns());
		return decodedResponse;
	}
	
	interface PromoMessageResponseHandler{
		public void onResponseSuccess(PromoMessengerResponse response);
		public void onResponseFailed(PromoMessengerResponse response);
	}

	/**
	 * Worked example: 5 free SMS and 3 successful numbers leave 2, while 2 free and 3 successful
	 * give -1, which is floored to 0. Any exception here is caught and logged, and in that case
	 * the handler may not be called.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		try{
			super.onPostExecute(result);
			Log.d("PromoAsyncCaller","onPostExecute: " + result );
			if( result ){
				PromoMessengerResponse decodedResp = decodeApiResponse(response);
				if( decodedResp.getSuccessfulMsisdns().size() > 0){
					/*Update the Max Entitlement when Messages are sent*/
					int totalSms = PromoSingleton.getInstance().getMaxFreeSMS();
					totalSms -= decodedResp.getSuccessfulMsisdns().size();
					if( totalSms < 1)
						totalSms = 0;
					PromoSingleton.getInstance().setMaxFreeSMS(totalSms);
				}
				// The decoded lists reach the handler through onResponseFailed; a false result
				// passes null instead.
				if( decodedResp != null && responseHandler != null ){
					Log.d("PromoAsyncCaller","PromoMessengerResponse: status: " + "successfulMSISDN:"+ decodedResp.getSuccessfulMsisdns().toString() + " unsuccessfulMSISDN:"+ decodedResp.getUnsuccessfulMsisdns().toString());
					responseHandler.onResponseFailed(decodedResp);
				}
				else if(responseHandler != null)
					responseHandler.onResponseFailed(null);
			}
			else if(responseHandler != null)
				responseHandler.onResponseFailed(null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	 protected Boolean doInBackground(String... params) {
		try{
            PromoApi promoApi = new PromoApi();
            promoApi.setBasePath(PromoSingleton.getBasePath());
			switch( apiType){
			case BULK: 
				status = sendBulkMessages(promoApi);
				break;
			case SINGLE:
				status = sendSingleMessage(promoApi);
				break;
			default:
				status = false;
				break;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			Log.e("PromoAsyncCaller","failed");
			status = false;
		}
		return status;
	}
	
	/**
	 * Passes the sender and game fields unencrypted and null for every remaining parameter; true
	 * means the call returned without throwing.
	 */
	boolean sendSingleMessage(PromoApi promoApi){
		try{
		    response = promoApi.sendTextMessage(senderInfo.getBsbID(), senderInfo.getName(), senderInfo.getPhone(), fromGame, activityId, toGame, null,
		    										   null, null, null, null, null,
		    										   null, null, null, null, null,
		    										   null, null, null, null, null,
		    										   null, null, null, null);
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Every field except gameId is encrypted with PromoAES under the key from PromoSingleton, each
	 * contact separately, before one bulk call; any failure returns false and leaves response
	 * unset.
	 */
	boolean sendBulkMessages( PromoApi promoApi){
		try{
		    PromoAES aes = new PromoAES();
			MessagingKey key = new MessagingKey();
			key.setActivityId(aes.encryptData(activityId, PromoSingleton.getInstance().getTtrKey()));
			key.setSenderId(aes.encryptData(senderInfo.getBsbID(), PromoSingleton.getInstance().getTtrKey()));
			key.setSenderName(aes.encryptData(senderInfo.getName(), PromoSingleton.getInstance().getTtrKey()));
			key.setSenderMsisdn(aes.encryptData(senderInfo.getPhone(), PromoSingleton.getInstance().getTtrKey()));
			key.setGameId(fromGame);
			key.setToGame(aes.encryptData(toGame, PromoSingleton.getInstance().getTtrKey()));
			List<String> encryptedContacts = new ArrayList<String>();
			for( String contact : contacts){
				encryptedContacts.add(aes.encryptData(contact, PromoSingleton.getInstance().getTtrKey()));
			}
			key.setMsisdns(encryptedContacts);
			key.setTextmessage(aes.encryptData(msgData, PromoSingleton.getInstance().getTtrKey()));
			Log.e("Promo_sendBulkMessages", "MessagingKey:" + key.toString());
			response = promoApi.sendTextMessage_json_bulk(key);
			
			Log.d("Promo_sendBulkMessages", "message response:" + response);
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Takes effect only if it is set before doInBackground reads the sender.
	 */
	public void setSenderInfo(PromoSenderInfo senderInfo) {
		this.senderInfo = senderInfo;
	}

}
