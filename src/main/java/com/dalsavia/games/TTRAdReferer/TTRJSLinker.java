/*
 * Bridges native code and a WebView page. It registers itself with TTRAdRefererSingleton as the UI
 * listener. When the singleton pushes data, it stores the payload and an optional response, then
 * loads a URL on the UI thread. Page script reads those values through the JavascriptInterface
 * getters and reports events back through jsFnCall.
 */
package com.dalsavia.games.TTRAdReferer;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class TTRJSLinker implements TTRAdRefererSingleton.TTRUiLinker {

    TTRUiEventHandler handler;
    Activity activity ;
    WebView webView;
    String jsGameId ;
    private String jsData;
    private String jsResponseData;
    String TAG= "TTRJSLinker";


    public TTRJSLinker(TTRUiEventHandler _handler ,Activity _contxt, WebView _webView,String gid){
        handler =_handler;
        activity =_contxt;
        webView = _webView;
        jsGameId = gid;
        TTRAdRefererSingleton.getInstance().attachTTRUIListener(this);
    }

    /**
     * WebView calls JavaScript interface methods on a background thread, not the main thread, so
     * the handler must switch threads before touching views.
     */
    @JavascriptInterface
    public void jsFnCall(String aid , String eventType ,int qty){
        Log.d(TAG,"jsFnCall:"+ aid+ " qty: "+ qty);
        if(handler!=null){
            handler.onTTREvent(aid,eventType, activity ,qty);
        }

    }

    @JavascriptInterface
    public String getJsData() {
        Log.d(TAG,"getJsData:"+ jsData);
        return jsData;
    }

    public void setJsData(String jsData) {
        this.jsData = jsData;
        Log.d(TAG,"setJsData:"+ this.jsData);
    }

    public void javaFnCall(final String webUrl, String _jsData) {
        Log.d("TTRJSLinker",  "javaFnCall");
        setJsData(_jsData);
        // A finishing activity gets no load posted, but the data has already been stored either
        // way.
        if(!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    //do your UI work here
                    webView.loadUrl(webUrl);

                }
            });
        }

    }

    @JavascriptInterface
    public String getJsResponseData() {
        Log.d(TAG,"getJsResponseData:"+ jsResponseData);
        return jsResponseData;
    }

        void setJsResponseData(String jsResponseData) {
        this.jsResponseData = jsResponseData;
    }

    @JavascriptInterface
    public  String getJsGameId(){
        Log.d(TAG,"getJsGameId:"+ jsGameId);
        return jsGameId ;
    }

    void setJsGameId(String gid){
        jsGameId =gid ;

    }

    @Override
    public void onTTRUIDataEvent(String _jsData,String weburl) {
        // Clears any earlier response, so the page cannot read a stale one when this overload
        // carries none.
        setJsResponseData(null);
        javaFnCall(weburl,_jsData);

    }

    @Override
    public void onTTRUIDataEvent(String _jsData,String weburl,String response) {
        setJsResponseData(response);
        javaFnCall(weburl,_jsData);

    }
}
