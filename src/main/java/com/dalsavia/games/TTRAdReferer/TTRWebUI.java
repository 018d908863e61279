package com.dalsavia.games.TTRAdReferer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalsavia.games.Promotion.PromoSingleton;

/**
 * The offer wall: the offer page in a WebView, with a TTRJSLinker as its JavaScript bridge (named
 * "TTRJSLinker" in the page). The page's events go to the engine that opened the wall:
 * TTRAdRefererSingleton, or PromoSingleton when the intent carries PROMO_OFFERS. The page loads
 * once the user's data is checked, with the valid actions, or with none if the check failed.
 */
public class TTRWebUI extends Activity implements TTRPorcessUserData.TTRDataObserver {

    public static final String PROMO_OFFERS = "PromoOffers";
    static final String JS_NAME = "TTRJSLinker";
    TTRJSLinker linker;

    /**
     * Resources are looked up by name at run time, so the layout and view need not be in this
     * module's R class; getIdentifier returns 0 when the name is not found.
     */
    public int getResourceIdByName(String stClass, String stName) {
        return getResources().getIdentifier(stName, stClass, getPackageName());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceIdByName("layout", "ttroffers_webview"));
        WebView webView = (WebView) findViewById(getResourceIdByName("id", "webView"));
        webView.getSettings().setJavaScriptEnabled(true);
        // linker must be set on both branches, because ttrDataValidated uses it without a null
        // check.
        if (getIntent().getBooleanExtra(PROMO_OFFERS, false)) {
            PromoSingleton promo = PromoSingleton.getInstance();
            linker = new TTRJSLinker(promo, this, webView, promo.getGameID());
            // The bridge is added before any page loads, since a WebView exposes such an object
            // only from its next page load.
            webView.addJavascriptInterface(linker, JS_NAME);
            promo.loadOfferWall(this, linker);
        } else {
            TTRAdRefererSingleton ttr = TTRAdRefererSingleton.getInstance();
            linker = new TTRJSLinker(ttr, this, webView, ttr.getGameID());
            webView.addJavascriptInterface(linker, JS_NAME);
            // Nothing is loaded here: the page loads in ttrDataValidated once the check answers.
            new TTRPorcessUserData(this, TTRUtils.getTTRGeoCode(this)).execute();
        }
    }

    /**
     * The page always loads: if the check failed or there is no data, an empty TTRAdData is used
     * and the page gets no actions.
     */
    @Override
    public void ttrDataValidated(Boolean result, String jsonData) {
        TTRAdData data = TTRAdRefererSingleton.getInstance().getTtrAdData();
        if (!result || data == null) {
            data = new TTRAdData();
        }
        linker.onTTRUIDataEvent(data.getJsondata(data), TTRAdRefererSingleton.offerPageUrl);
    }
}
