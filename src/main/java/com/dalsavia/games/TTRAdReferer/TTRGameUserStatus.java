/*
 * Turns a JSON array of per-user field values into TTRGameUserFieldStatus objects through a static
 * Gson helper. Each element carries the same gameId, bsbId and field as a
 * TTRGameUserFieldStatusKey, plus its value. An instance only wraps such a list, which starts
 * empty.
 */
package com.dalsavia.games.TTRAdReferer;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TTRGameUserStatus {
    @SerializedName("ttrGameUserFieldStatus")

    List<TTRGameUserFieldStatus> ttrGameUserFieldStatus ;
    public TTRGameUserStatus(){
        ttrGameUserFieldStatus =  new ArrayList<TTRGameUserFieldStatus>();

    }
    List<TTRGameUserFieldStatus> getTtrGameUserFieldStatus() {
            return ttrGameUserFieldStatus;
        }

     void setTtrGameUserFieldStatus(List<TTRGameUserFieldStatus> ttrGameUserFieldStatus) {
             this.ttrGameUserFieldStatus = ttrGameUserFieldStatus;
         }
    /**
     * Expects a top-level JSON array, not an object keyed "ttrGameUserFieldStatus". The TypeToken
     * keeps the element type that generic erasure would otherwise lose. Any exception, including
     * one raised while logging the size when Gson yields null for empty input, is printed and the
     * method returns null, so callers must check for null.
     */
    static List<TTRGameUserFieldStatus> getJsondata(String jsonSting) {
        List<TTRGameUserFieldStatus> ttrGuFieldsStatus = null;
        try {
            Gson gson=new Gson();
            Type listType = new TypeToken< List<TTRGameUserFieldStatus>>(){}.getType();
            ttrGuFieldsStatus =  gson.fromJson(jsonSting, listType);
            Log.d("TTRGameUserStatus","ttrGuFieldsStatus:"+ttrGuFieldsStatus.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ttrGuFieldsStatus;
    }
    /**
     * This is a non-static inner class, so an instance built by hand needs an enclosing
     * TTRGameUserStatus.
     */
    class TTRGameUserFieldStatus{
        @SerializedName("gameId")
        String gameId;
        @SerializedName("bsbId")
        String bsbId;
        @SerializedName("field")
        String field;
        @SerializedName("value")
        String value;

         String getGameId() {
            return gameId;
        }

         void setGameId(String gameId) {
            this.gameId = gameId;
        }

         String getBsbId() {
            return bsbId;
        }

         void setBsbId(String bsbId) {
            this.bsbId = bsbId;
        }

         String getField() {
            return field;
        }

         void setField(String field) {
            this.field = field;
        }

         String getValue() {
            return value;
        }

        void setValue(String value) {
            this.value = value;
        }
    }
}
