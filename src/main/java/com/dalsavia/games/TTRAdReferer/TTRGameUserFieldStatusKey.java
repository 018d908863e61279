/*
 * Key that names one field of one user in one game, serialized by Gson as gameId, bsbId and field.
 * TTRGameUsersStatusKey turns lists of these into JSON, and
 * TTRGameUserStatus.TTRGameUserFieldStatus carries the same three parts plus a value.
 */
package com.dalsavia.games.TTRAdReferer;

import com.google.gson.annotations.SerializedName;

public class TTRGameUserFieldStatusKey {


    @SerializedName("gameId")
    String gameId;
    @SerializedName("bsbId")
    String bsbId;
    @SerializedName("field")
    String field;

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

    /**
     * This is the only constructor, so each key is built with all three parts at once.
     */
    public TTRGameUserFieldStatusKey(String gid, String bsbid ,String field){
        this.gameId =  gid;
        this.bsbId= bsbid;
        this.field= field;
    }



}
