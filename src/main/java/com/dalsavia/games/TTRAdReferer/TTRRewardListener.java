/*
 * Callback that receives a reward amount on success, or a failure signal.
 */
package com.dalsavia.games.TTRAdReferer;

public interface TTRRewardListener{

    public void onActionSuccess(Integer reward);
    public void onActionFailure();
}
