/*
 * Builds an install link by appending a URL-encoded referrer to the given url. The user id, device
 * id and action id are AES-encoded with the singleton key; source and game id are sent as plain
 * text.
 */
package com.dalsavia.games.TTRAdReferer;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TTRRequestMessage {

    private          String source;
    private          String   bsbId;
    private          String   gameId;
    private          String   actId;


    TTRRequestMessage(String source, String bsbId, String gameId,String actId) {
        this.source = source;
        this.bsbId = bsbId;
        this.gameId = gameId;
        this.actId = actId;

    }
    String getRequestContent(String url, Context ctx) throws UnsupportedEncodingException{

        AES  aes = new AES();
        String enc_key = TTRAdRefererSingleton.getInstance().getTtrKey();
        String encodedReferrer = URLEncoder.encode("utm_source=" + this.source + "&bsb_r=" + TTRUtils.encodeData(aes, this.bsbId, enc_key) + "&devid_r=" + TTRUtils.encodeData(aes, TTRUtils.getDeviceId(ctx), enc_key ) + "&gid=" + this.gameId+ "&aid=" + TTRUtils.encodeData(aes, this.actId, enc_key), "UTF-8");
        // The referrer is joined with "&", so the url passed in must already have a query string,
        // for example "...?id=pkg".
        url += "&referrer=" + encodedReferrer;
        return url;
    }
}
