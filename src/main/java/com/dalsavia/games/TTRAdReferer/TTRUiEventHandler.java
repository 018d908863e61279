package com.dalsavia.games.TTRAdReferer;

import android.app.Activity;

/**
 * Receives the offer page's events from TTRJSLinker. A top-level type: nested in TTRJSLinker it made
 * an inheritance cycle with TTRAdRefererSingleton.TTRUiLinker. Public, so that PromoSingleton can
 * take the page's events too.
 */
public interface TTRUiEventHandler {
	void onTTREvent(String _jsData, String aid, Activity activity, Integer adflag);
}
