/*
 * Implements the promo response handler with empty success and failure callbacks, so the call's
 * outcome is ignored.
 */
package com.dalsavia.games.Promotion;

public class PromoActionCompleteResp implements PromoAsyncCaller.PromoResponseHandler {

    public PromoActionCompleteResp()
    {
    }

    @Override
    public void onResponseSuccess(PromoApiResponse res) {
    }

    @Override
    public void onResponseFailed(PromoApiResponse res) {
    }
}
