/*
 * Holds the list of ad actions that Gson maps under the "actions" key, and looks up one action by
 * its numeric id.
 */
package com.dalsavia.games.TTRAdReferer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TTRAdData {

    @SerializedName("actions")
    List<TTRAction> actions ;
    public TTRAdData(){
        actions =  new ArrayList<TTRAction>();

    }
    public List<TTRAction> getActions() {
            return actions;
        }

     public void setActions(List<TTRAction> actions) {
             this.actions = actions;
         }

    @Override
    public String toString() {
        return "actions" + actions.size() +
                "-" + actions.toString();
    }
    /**
     * Ids are compared as parsed integers, so "07" matches an action whose id is "7". A null aid
     * returns null, as does a search with no match. A non-numeric id, whether passed in or on any
     * action scanned before a match, throws NumberFormatException.
     */
    public TTRAction getAction(String aid){
        if(aid!=null){
            Integer id = Integer.parseInt(aid);

            for (TTRAction p : actions)
            {
                if (Integer.parseInt(p.getAid()) == id)
                {
                    return p;
                }
            }

       }

        return null;
    }

    String getJsondata(TTRAdData ttdata) {
        String jsondata=null;

        try {
            Gson gson=new Gson();
            jsondata=  gson.toJson(ttdata);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsondata;
    }


}
