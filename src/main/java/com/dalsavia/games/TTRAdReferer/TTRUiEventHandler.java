package com.dalsavia.games.TTRAdReferer;

import android.app.Activity;

/**
 * Receives the offer page's events from TTRJSLinker (TTRAdRefererSingleton and PromoSingleton).
 */
public interface TTRUiEventHandler {
    /**
     * Called with the page's values from TTRJSLinker; qty is an Integer, so an implementation must
     * allow for null.
     */
    void onTTREvent(String aid, String eventType, Activity activity, Integer qty);
}
