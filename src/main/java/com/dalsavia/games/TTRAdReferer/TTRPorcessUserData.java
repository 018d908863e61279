/*
 * Runs off the main thread to work out which ad actions the current user can still act on, then
 * reports a true/false result. doInBackground takes the action list from the singleton's ad data
 * and resets every count. It then calls fetchTTRData, which posts encrypted keys to the key API,
 * writes the server's counts into the actions and drops the ones the server lists as rewarded.
 * After that it removes actions that are out of date, outside the user's geo, or ask for an
 * install of an app that is already present. onPostExecute stores the result on the singleton and
 * passes it to the observer.
 */
package com.dalsavia.games.TTRAdReferer;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.util.ducktype.DuckTypeConvertor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class TTRPorcessUserData extends AsyncTask<Void, Void, Boolean> {

    /**
     * Game id and user id are copied from the singleton in the constructor, so later changes on
     * the singleton are not seen by this task.
     */
    private  String GAMEID;
    private  String BSBID;
    /**
     * Geo value of the caller; null turns the geo filter in doInBackground off.
     */
    private  String GEO;

    TTRDataObserver  ttrDataObserver = null;
    /**
     * Handed unchanged to the observer in onPostExecute; it starts empty and nothing in this class
     * assigns it.
     */
    String jsonData = "";
    /**
     * Receives the task's result from onPostExecute, which AsyncTask runs on the main thread.
     */
    interface TTRDataObserver
    {
        public void ttrDataValidated(Boolean result, String jsonData);
    }

    TTRPorcessUserData(TTRDataObserver observer, String geo)
    {
        ttrDataObserver = observer;
        GAMEID = TTRAdRefererSingleton.getInstance().getGameID();
        BSBID = TTRAdRefererSingleton.getInstance().getBsbId();
        GEO = geo;
    }

    public TTRDataObserver getTtrDataObserver() {
        return ttrDataObserver;
    }

    public void setTtrDataObserver(TTRDataObserver ttrDataObserver) {
        this.ttrDataObserver = ttrDataObserver;
    }

    /**
     * Builds one key request for the "rewarded" field, one for "version" and one for each action
     * id, all under the encoded user id, then copies the server's counts into actionList. Returns
     * false when the counts could not be read (no answer, a status other than 200 or an unreadable
     * body); the actions then keep their reset counts.
     */
    boolean fetchTTRData(List<TTRAction> actionList)
    {
        // One AES instance and one key serve both for encoding the request keys and for decoding
        // the reply.
        AES  aes = new AES();
        String ENCODE_KEY = TTRAdRefererSingleton.getInstance().getTtrKey();
        HttpClient httpclient = new DefaultHttpClient();
        // Connect and read waits are each capped at 10,000 ms; a timeout throws, is caught below,
        // and the method returns false.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000); //Timeout Limit
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), 10000);


        TTRGameUsersStatusKey guStatusKeys = new TTRGameUsersStatusKey();
        List<TTRGameUserFieldStatusKey> gameUserKeys = guStatusKeys.getTtrGameUserFieldStatusKey();
        // The user id is encoded once and reused in every key, so the keys differ only in their
        // encoded field name.
        String value = TTRUtils.encodeData(aes, BSBID, ENCODE_KEY);
        gameUserKeys.add(new TTRGameUserFieldStatusKey(GAMEID, value,TTRUtils.encodeData(aes, "rewarded", ENCODE_KEY)));
        gameUserKeys.add(new TTRGameUserFieldStatusKey(GAMEID, value,TTRUtils.encodeData(aes, "version", ENCODE_KEY)));
        for (TTRAction action: actionList)
        {
            gameUserKeys.add(new TTRGameUserFieldStatusKey(GAMEID, value,TTRUtils.encodeData(aes, action.getAid(), ENCODE_KEY)));

        }
        String jsonSting =  guStatusKeys.getJsondata(gameUserKeys);

        StringEntity se = null;
        String jsonout  = null;
        try {

            HttpPost httppost = new HttpPost(TTRAdRefererSingleton.key_api);

            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-Type", "application/json");


            se = new StringEntity(jsonSting,"UTF-8");
            Log.d("TTRPorcessUserData" ,"jsonSting encoded keydata: " + se.toString());
            httppost.setEntity(se);

            HttpResponse response = httpclient.execute(httppost);

			/*checking response */
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            // The whole body is read before the status is checked, so error replies are logged
            // too.
            StringBuffer result = new StringBuffer();
            String line = "";
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
            Log.d("TTRPorcessUserData" ,result.toString());
            // Any other status skips parsing and falls through to return false.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                jsonout = result.toString();
                List<TTRGameUserStatus.TTRGameUserFieldStatus> gstatus = TTRGameUserStatus.getJsondata(jsonout);
                for (TTRGameUserStatus.TTRGameUserFieldStatus ttrGameUserFieldStatus : gstatus) {

                    value = ttrGameUserFieldStatus.getField();
                    // If decoding fails, the field keeps its encoded text, so it matches none of
                    // the branches below and changes nothing.
                    value = TTRUtils.decodeData(aes,value,ENCODE_KEY);
                    if(value != null)
                    {
                        ttrGameUserFieldStatus.setField(value);
                    }
                    value = ttrGameUserFieldStatus.getValue();
                    // A null value means the server holds nothing for this field; the action's
                    // count stays at the reset 0.
                    if(value != null)
                    {
                        value = TTRUtils.decodeData(aes,value,ENCODE_KEY);
                        if(value != null)
                        {
                            ttrGameUserFieldStatus.setValue(value);
                        }
                    }
                    else{
                        Log.d("TTRPorcessUserData","value is not set on server: " + ttrGameUserFieldStatus.getField());
                    }
                    Log.d("TTRPorcessUserData","field:" + ttrGameUserFieldStatus.getField() + "value: " + ttrGameUserFieldStatus.getValue());
                    if("rewarded".equals(ttrGameUserFieldStatus.getField()))
                    {
                        Log.d("TTRPorcessUserData","Inside rewarded field:" + ttrGameUserFieldStatus.getField() + "value: " + ttrGameUserFieldStatus.getValue());

                        String listActivityIds = ttrGameUserFieldStatus.getValue();
                        if(listActivityIds != null)
                        {
                            Log.d("TTRPorcessUserData","rewarded field:listActivityIds:" + listActivityIds);
                            // The decoded text is converted into a list of activity ids; each id
                            // that matches an action removes that action, so rewarded actions
                            // never reach the filters in doInBackground.
                            List<String> aidIdList = (List) DuckTypeConvertor.valueOf(listActivityIds);
                            List<String> refillList = TTRUtils.ensureListDataType(aidIdList);
                            if( (refillList != null) && !refillList.isEmpty()) {
                                Log.d("TTRPorcessUserData","rewarded field:listActivityIds:" + refillList.toString() + " : " + refillList.get(0));
                                for (String activityid: refillList)
                                {
                                    TTRAction  rewardedAction = null;
                                    for (TTRAction action: actionList)
                                    {
                                        // If several actions share an id, the last match is the
                                        // one removed.
                                        if(action.getAid().contentEquals(activityid))
                                        {
                                            rewardedAction = action;
                                            Log.d("TTRPorcessUserData","rewarded activity id: " + activityid);
                                        }
                                    }
                                    if(rewardedAction != null) {
                                        Log.d("TTRPorcessUserData", "rewarded activity removed:" + rewardedAction.getAid());
                                        // Removal happens after the inner scan ends, so actionList
                                        // is never changed while it is being iterated.
                                        actionList.remove(rewardedAction);
                                    }
                                }
                            }
                            else
                            {
                                Log.d("TTRPorcessUserData","rewarded activity list is null" );
                            }
                        }
                    }else if("version".equals(ttrGameUserFieldStatus.getField())) {
                        Log.d("TTRPorcessUserData","APP Current version: " + ttrGameUserFieldStatus.getValue() );
                    }
                    else {
                        // Any other field is taken as an action id whose value is that action's
                        // count.
                        try {
                            for (TTRAction action : actionList) {
                                if (action.getAid().equals(ttrGameUserFieldStatus.getField())) {

                                    try {
                                        if(ttrGameUserFieldStatus.getValue() != null)
                                        {
                                            // value holds the decoded text here, so "3" gives a
                                            // count of 3. The int cast truncates larger numbers. A
                                            // failed decode leaves value null, so parseLong
                                            // throws, the catch runs, and the reset count of 0
                                            // stays.
                                            long actionCount = Long.parseLong(value);
                                            action.setCount((int)actionCount);
                                            Log.d("TTRPorcessUserData","actionCount" + actionCount );
                                        }
                                        // Only the first action with a matching id gets the count.
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returns true once every status has been processed, even if some fields failed to
                // decode or parse.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, releasing the connections of the client created for
            // this call.
            httpclient.getConnectionManager().shutdown();
        }
        return false;
    }

    /**
     * Sets count 0 and redeemed false on every action, so an action the server returns no count
     * for ends at zero.
     */
    void initActionListData(List<TTRAction> actionList, String gameId) {

        for (TTRAction action: actionList)
        {
            action.setCount(0);
            action.setRedeemed(false);
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected Boolean doInBackground(Void... params) {
        Log.d("TTRPorcessUserData","doInBackground");
        TTRAdData   ttrAdData = null;
        // Waits only once, for 500 ms; if the ad data is still null afterwards, the method returns
        // false without fetching.
        if(TTRAdRefererSingleton.getInstance().getTtrAdData() == null)
        {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ttrAdData = TTRAdRefererSingleton.getInstance().getTtrAdData();
		/*
		 * user data validation can be exucuted immediately only if the ad data is already fatched
		 */
        if(ttrAdData != null) {
            try {
                List<TTRAction> actionList = ttrAdData.getActions();
                initActionListData(actionList, GAMEID);
                // On failure the task reports false, and the list keeps only the reset counts.
                if (fetchTTRData(actionList) == false) {
                    return false;
                }
                Log.d("TTRPorcessUserData", "action list: " + actionList.size());

                // Actions to drop are collected first and removed after the loop, so the list is
                // not changed while the for-each runs over it.
                List<TTRAction> expiredActionList = new ArrayList<TTRAction>();
                for (TTRAction action : actionList) {
                    // An out-of-date action is marked and skipped, so it is added to the drop list
                    // at most once.
                    boolean rtn = TTRUtils.validateDates(TTRUtils.DATE_FORMAT, action.getStart_date(), action.getEnd_date());
                    if (rtn == false) {
                        expiredActionList.add(action);
                        Log.d("TTRPorcessUserData", "expired activity id: " + action.getAid());
                        continue;
                    }
                    if (GEO != null) {
                         List<String> geoList = action.getGeo();
                        // A null geo list, or one containing "NA", lets the action through in
                        // every geo.
                        if ((geoList != null) && !geoList.contains("NA")) {
                            // The match accepts the geo as given or upper-cased: "in" passes
                            // against ["IN"].
                            if (!geoList.contains(GEO) && !geoList.contains(GEO.toUpperCase())) {
                                Log.d("TTRPorcessUserData", "invalid geo: " + GEO);
                                expiredActionList.add(action);
                            }
                        }
                    }
                }
                Log.d("TTRPorcessUserData", "expiredActionList size:" + expiredActionList.size());
                for (TTRAction expiredAction : expiredActionList) {
                    actionList.remove(expiredAction);
                }
                expiredActionList.clear();

                for (TTRAction action : actionList) {
                    // Only the first "|"-separated part of info decides the type: "Install|..."
                    // marks an install action.
                    String[] listOfStrings = action.getInfo().split("\\|");
                    boolean installActivity = false;
                    boolean updateActivity = false;
                    if ((listOfStrings != null) && (listOfStrings.length > 0)) {
                        installActivity = listOfStrings[0].contains("Install");
                        updateActivity = listOfStrings[0].contains("Update");
                    }
                    if (installActivity || updateActivity) {
                        {
                            try {
                                String appPackage = Uri.parse(action.getData()).getQueryParameter("id");
                                Log.d("TTRPorcessUserData", "app package:" + appPackage);
                                if (installActivity) {
                                    if (appPackage != null) {
                                        // An install action for an app already on the device is
                                        // dropped; one with no id parameter is kept.
                                        if (TTRUtils.isAppInstalled(TTRAdRefererSingleton.getInstance().context, appPackage)) {
                                            expiredActionList.add(action);
                                            Log.d("TTRPorcessUserData", "app laredy installed- invalid activity: " + action.getAid());
                                            continue;
                                        }
                                    }
                                }
                                // Update actions are left in the list unchanged.
                                if (updateActivity) {
                                    Log.d("TTRPorcessUserData", "Update case unhandled");
                                    continue;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                Log.d("TTRPorcessUserData", "expiredActionList size:" + expiredActionList.size());
                for (TTRAction expiredAction : expiredActionList) {
                    actionList.remove(expiredAction);
                }
                expiredActionList.clear();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The result is stored on the singleton before the observer is notified, and it is stored
        // even when there is no observer.
        TTRAdRefererSingleton.getInstance().setDataValidated(result);
        if(ttrDataObserver != null) {
            Log.d("TTRPorcessUserData", "onPostExecute: " + result + " jsonData:" + jsonData);
            ttrDataObserver.ttrDataValidated(result, jsonData);
        }
        else
        {
            Log.d("TTRPorcessUserData", "No Observer. onPostExecute: " + result);
        }

    }

}
