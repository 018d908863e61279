package com.dalsavia.games.TTRAdReferer;

import android.app.Activity;

/**
 * Receives the offer page's events from TTRJSLinker (TTRAdRefererSingleton and PromoSingleton).
 */
public interface TTRUiEventHandler {
    void onTTREvent(String _jsData, String aid, Activity activity, Integer adflag);
}
