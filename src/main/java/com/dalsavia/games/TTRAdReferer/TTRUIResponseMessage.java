/*
 * Holds an action result (action id, status, message) for the UI and serialises it to JSON with
 * Gson.
 */
package com.dalsavia.games.TTRAdReferer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TTRUIResponseMessage {
    /**
     * The JSON keys come from these annotations, not from the field names.
     */
    @SerializedName("aid")
    String aid;
    @SerializedName("status")
    String status;
    @SerializedName("msg")
    String msg;

    public TTRUIResponseMessage(String aid, String status, String msg) {
        this.aid = aid;
        this.status = status;
        this.msg = msg;
    }

    String getAid() {
        return aid;
    }

    void setAid(String aid) {
        this.aid = aid;
    }

    String getStatus() {
        return status;
    }

    void setStatus(String status) {
        this.status = status;
    }

    String getMsg() {
        return msg;
    }

    void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Gives {"aid":"a1","status":"ok","msg":"done"} for those three values; by default Gson omits
     * null fields, and this method returns null if serialising throws.
     */
    String getJsonData() {
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
