/*
 * Sends name-value pairs to a URL off the main thread and reports the decoded reply to a
 * TTRResponseHandler on the main thread. doInBackground parses the JSON into a
 * TTRApiEncodedResponse kept in a field. AsyncTask then runs onPostExecute, which decodes that
 * field with an AES instance and the singleton's key into a TTRApiResponse. A status code of 200
 * goes to onResponseSuccess and any other code to onResponseFailed. A failed fetch reports null to
 * onResponseFailed.
 */
package com.dalsavia.games.TTRAdReferer;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.util.List;

import org.apache.http.NameValuePair;

public class TTRNetworkInformer extends AsyncTask<String, Integer, Boolean> {
    private List<NameValuePair> nameValuePairs=null;
    private TTRResponseHandler responseHandler;
    private boolean  status =false;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the main thread.
     * AsyncTask orders these two calls, so the write is visible when onPostExecute reads it.
     */
    private TTRApiEncodedResponse response ;
    public TTRNetworkInformer(List<NameValuePair> nameValuePair ,TTRResponseHandler  resp) {
        nameValuePairs =nameValuePair;
        responseHandler = resp;
        response =null;
    }
    interface TTRResponseHandler {
        void onResponseSuccess(TTRApiResponse resp);
        void onResponseFailed(TTRApiResponse resp);
    }

    /**
     * Each field is decoded on its own with the same key, so a missing field or a null decode just
     * leaves that typed field null. Numeric fields go through parseInt or parseLong, so decoded
     * "200" becomes 200. Non-numeric text throws and ends the whole decode.
     */
    TTRApiResponse decodeApiResponse(TTRApiEncodedResponse response){
        AES aes  = new AES();
        // The key is read from the singleton at decode time, so it must be set before the reply
        // arrives.
        String appKey = TTRAdRefererSingleton.getInstance().getTtrKey();
        TTRApiResponse decodedResponse =new TTRApiResponse();
        String encodedData =null;
        String decodedData =null;
        encodedData = response.getStatusCode() ;
        if(encodedData !=null) {
             decodedData = TTRUtils.decodeData(aes , encodedData , appKey);
             if(decodedData!=null) {
                 decodedResponse.setStatusCode(Integer.parseInt(decodedData));
             }
        }
        encodedData = response.getStatus() ;
        if(encodedData !=null) {
            decodedData = TTRUtils.decodeData(aes , encodedData , appKey);
            if(decodedData!=null) {
                decodedResponse.setStatus(decodedData);
            }
        }
        encodedData = response.getStatusDescription() ;
        if(encodedData !=null) {
            decodedData = TTRUtils.decodeData(aes , encodedData , appKey);
            if(decodedData!=null) {
                decodedResponse.setStatusDescription(decodedData);
            }
        }
        encodedData = response.getRewardType() ;
        if(encodedData !=null) {
            decodedData = TTRUtils.decodeData(aes , encodedData , appKey);
            if(decodedData!=null) {
                decodedResponse.setRewardType(decodedData);
            }
        }
        encodedData = response.getRewardType() ;
        if(encodedData !=null) {
            decodedData = TTRUtils.decodeData(aes , encodedData , appKey);
            if(decodedData!=null) {
                decodedResponse.setRewardType(decodedData);
            }
        }
        encodedData = response.getActivityId() ;
        if(encodedData !=null) {
            decodedData = TTRUtils.decodeData(aes , encodedData , appKey);
            if(decodedData!=null) {
                decodedResponse.setActivityId(decodedData);
            }
        }
        encodedData = response.getActivityId() ;
        if(encodedData !=null) {
            decodedData = TTRUtils.decodeData(aes , encodedData , appKey);
            if(decodedData!=null) {
                decodedResponse.setActivityId(decodedData);
            }
        }
        encodedData = response.getRewardQty() ;
        if(encodedData !=null) {
            decodedData = TTRUtils.decodeData(aes , encodedData , appKey);
            if(decodedData!=null) {
                decodedResponse.setRewardQty(Integer.parseInt(decodedData));
            }
        }
        encodedData = response.getActivityCount() ;
        if(encodedData !=null) {
            decodedData  = TTRUtils.decodeData(aes , encodedData , appKey);
            if(decodedData!=null) {
                long actionCount = Long.parseLong(decodedData);
                decodedResponse.setActivityCount(actionCount);
           }
        }
       return decodedResponse;


    }
    @Override
    protected void onPostExecute(Boolean result) {
        try {
            super.onPostExecute(result);
            Log.d("TTRNetworkInformer","onPostExecute: "+result );
            // True means a reply was parsed. Any exception in this block, including one from
            // decoding, is printed and no handler method is called.
            if(result== true) {
                TTRApiResponse decodedResp = decodeApiResponse(response);
                if(decodedResp!=null) {
                    Log.d("TTRNetworkInformer","TTRApiResponse: stattus:"+decodedResp.getStatus()+" activtyid:"+decodedResp.getActivityId() +
                            " rewardqty:" +decodedResp.getRewardQty() + " rewardType:" + decodedResp.getRewardType() + " Description:" +decodedResp.getStatusDescription() + " rewardcount:" +decodedResp.getActivityCount() + " statusCode:" +decodedResp.getStatusCode() );
                    // Only a decoded status code of exactly 200 counts as success, whatever the
                    // status text says; a code of 201, for example, goes to onResponseFailed along
                    // with the decoded data.
                    if(decodedResp.getStatusCode() == 200) {
                        responseHandler.onResponseSuccess(decodedResp);
                    }else{
                        responseHandler.onResponseFailed(decodedResp);
                    }
                }else{
                    responseHandler.onResponseFailed(null);
                }
             } else {
                responseHandler.onResponseFailed(null);
            }
       }catch (Exception e){ e.printStackTrace();}
    }
    @Override
    protected Boolean doInBackground(String... params) {
         // params[0] is the target URL, and any further params are ignored.
         Log.d("TTRNetworkInformer","ConnectingTo: "+ params[0] );
        try{
            String jsonSting = TTRUtils.executePostCall(params[0],nameValuePairs);
            // A null body, like any exception, leads to returning status, which is false here, so
            // onPostExecute reports failure with null.
            if(jsonSting!=null) {
                Gson gson=new Gson();
                 response =  gson.fromJson(jsonSting, TTRApiEncodedResponse.class);
                Log.d("TTRAdData", "jsonSting:" + jsonSting);
                return true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Log.e("TTRNetworkInformer","failed");
            status = false;
        }

        return status;
    }
}
