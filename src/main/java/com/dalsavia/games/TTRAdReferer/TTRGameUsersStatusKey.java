/*
 * Collects TTRGameUserFieldStatusKey entries and turns a list of them into JSON text with Gson.
 */
package com.dalsavia.games.TTRAdReferer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TTRGameUsersStatusKey {
    @SerializedName("ttrGameUserFieldStatusKey")

    List<TTRGameUserFieldStatusKey> ttrGameUserFieldStatusKey ;
    public TTRGameUsersStatusKey(){
        ttrGameUserFieldStatusKey =  new ArrayList<TTRGameUserFieldStatusKey>();

    }
    List<TTRGameUserFieldStatusKey> getTtrGameUserFieldStatusKey() {
            return ttrGameUserFieldStatusKey;
        }

     void setTtrGameUserFieldStatusKey(List<TTRGameUserFieldStatusKey> ttrGameUserFieldStatusKey) {
             this.ttrGameUserFieldStatusKey = ttrGameUserFieldStatusKey;
         }

    /**
     * Serializes the argument, not this object's field, so the output is a bare array such as
     * [{"gameId":"g","bsbId":"b","field":"f"}] rather than an object keyed
     * "ttrGameUserFieldStatusKey". On any exception it prints the trace and returns null.
     */
    String getJsondata(List<TTRGameUserFieldStatusKey> guFieldKeys) {
        String jsondata=null;
        try {
            Gson gson=new Gson();
            jsondata=  gson.toJson(guFieldKeys);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsondata;
    }
}
