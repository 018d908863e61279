/*
 * Turns referrer data and redeem details into name/value pairs for server requests, encoding this
 * user's ids with AES under the singleton key. getInstallresponse parses a referrer string built
 * in the format of TTRRequestMessage. The sender values in that string arrive already encoded (gid
 * in plain text) and are forwarded as they are, while this device's receiver values are encoded
 * here. getRedeemResponse always sends the sender ids, game id, activity id and geo, and adds each
 * optional detail only when it is non-null.
 */
package com.dalsavia.games.TTRAdReferer;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TTRResponseMessage {
    /**
     * User id and game id of this device; game id is always sent unencoded.
     */
    String  bsbID;
    String  gameId;
    TTRResponseMessage(String bsbID, String gameId)
    {
        this.bsbID = bsbID;
        this.gameId = gameId;
    }
    /**
     * Maps the parsed referrer fields into request pairs. Install and invite give the same
     * sender/receiver fields; update sends only this user's fields as sender. The checks run in
     * order, so the first source type found in referrer wins. Unknown types give an empty list.
     */
    List<NameValuePair> getInstallresponse(String referrer, Context ctx)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        AES  aes = new AES();
        String ENCODE_KEY = TTRAdRefererSingleton.getInstance().getTtrKey();

        try {

            // Parses the raw referrer into a key/value map; a key missing from the referrer yields
            // a pair with a null value.
            Map<String, String> guids = TTRUtils.splitQuery(referrer);
            Log.d("TTRResponseMessage" ,"inviteId: " + referrer);
            //loop
            for (Map.Entry<String, String> entry : guids.entrySet()) {
                Log.d("TTRResponseMessage", "key=" + entry.getKey() + ", value=" + entry.getValue());
            }
            // The type check is a substring match on the whole raw referrer, not a look-up of one
            // parsed field.
            if(referrer.contains(TTRUtils.RefererSourceType.TMG_INSTALL.toString()))
            {
                nameValuePairs.add(new BasicNameValuePair("senderBsbId", guids.get("bsb_r")));
                nameValuePairs.add(new BasicNameValuePair("senderDeviceId", guids.get("devid_r")));
                nameValuePairs.add(new BasicNameValuePair("senderGameId",guids.get("gid")));
                nameValuePairs.add(new BasicNameValuePair("receiverBsbId", TTRUtils.encodeData(aes, this.bsbID, ENCODE_KEY)));
                nameValuePairs.add(new BasicNameValuePair("receiverDeviceId", TTRUtils.encodeData(aes, TTRUtils.getDeviceId(ctx), ENCODE_KEY)));
                nameValuePairs.add(new BasicNameValuePair("receiverGameId", this.gameId));
                nameValuePairs.add(new BasicNameValuePair("activityId", guids.get("aid")));
            }
            else if(referrer.contains(TTRUtils.RefererSourceType.TMG_INVITE.toString()))
            {
                nameValuePairs.add(new BasicNameValuePair("senderBsbId", guids.get("bsb_r")));
                nameValuePairs.add(new BasicNameValuePair("senderDeviceId", guids.get("devid_r")));
                nameValuePairs.add(new BasicNameValuePair("senderGameId",guids.get("gid")));
                nameValuePairs.add(new BasicNameValuePair("receiverBsbId", TTRUtils.encodeData(aes, this.bsbID, ENCODE_KEY)));
                nameValuePairs.add(new BasicNameValuePair("receiverDeviceId", TTRUtils.encodeData(aes, TTRUtils.getDeviceId(ctx), ENCODE_KEY)));
                nameValuePairs.add(new BasicNameValuePair("receiverGameId", this.gameId));
                nameValuePairs.add(new BasicNameValuePair("activityId", guids.get("aid")));

            } else if(referrer.contains(TTRUtils.RefererSourceType.TMG_UPDATE.toString()))
            {

                nameValuePairs.add(new BasicNameValuePair("senderBsbId", TTRUtils.encodeData(aes, this.bsbID, ENCODE_KEY)));
                nameValuePairs.add(new BasicNameValuePair("senderDeviceId", TTRUtils.encodeData(aes, TTRUtils.getDeviceId(ctx), ENCODE_KEY)));
                nameValuePairs.add(new BasicNameValuePair("senderGameId",this.gameId));
                nameValuePairs.add(new BasicNameValuePair("activityId", guids.get("aid")));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        return nameValuePairs;
    }
    /**
     * Builds the redeem request from this user's ids and the given details; every value except
     * game id is encoded.
     */
    List<NameValuePair> getRedeemResponse(Context ctx, String actionId,String msisdn,String geo, String city, String operator, String simType,Integer reward_quantity)
    {
        AES  aes = new AES();
        String ENCODE_KEY = TTRAdRefererSingleton.getInstance().getTtrKey();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        try
        {
            nameValuePairs.add(new BasicNameValuePair("senderBsbId", TTRUtils.encodeData(aes, this.bsbID, ENCODE_KEY)));
            nameValuePairs.add(new BasicNameValuePair("senderDeviceId",TTRUtils.encodeData(aes, TTRUtils.getDeviceId(ctx), ENCODE_KEY)));
            nameValuePairs.add(new BasicNameValuePair("senderGameId", this.gameId));
            nameValuePairs.add(new BasicNameValuePair("activityId",TTRUtils.encodeData(aes, actionId, ENCODE_KEY)));
            nameValuePairs.add(new BasicNameValuePair("senderGeo",TTRUtils.encodeData(aes, geo, ENCODE_KEY)));

            // Optional details are left out entirely when null rather than sent empty.
            if(msisdn != null)
            {
                nameValuePairs.add(new BasicNameValuePair("senderMSISDN", TTRUtils.encodeData(aes, msisdn, ENCODE_KEY)));
            }
            if(city != null)
            {
                nameValuePairs.add(new BasicNameValuePair("senderCity",TTRUtils.encodeData(aes, city, ENCODE_KEY)));
            }
            if(operator != null)
            {
                nameValuePairs.add(new BasicNameValuePair("senderNwVendor",TTRUtils.encodeData(aes, operator, ENCODE_KEY)));
            }
            if(simType != null)
            {
                nameValuePairs.add(new BasicNameValuePair("senderSimType",TTRUtils.encodeData(aes, simType,ENCODE_KEY)));
            }
            if(reward_quantity != null)
            {
                // The quantity is encoded from its decimal text: 5 becomes "5" before encoding.
                nameValuePairs.add(new BasicNameValuePair("rewardQty",TTRUtils.encodeData(aes, reward_quantity.toString(),ENCODE_KEY)));
            }
        }
        catch (Exception  ex)
        {
            ex.printStackTrace();
        }
        return nameValuePairs;
    }

}
