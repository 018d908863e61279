/*
 * Shows a Facebook requests dialog for an open session and turns its outcome into a short toast
 * plus a callback to the optional listener. The callback is onSuccess with the request id, or
 * onError with a cancel, network or session code.
 */
package com.dalsavia.games.social.impl.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

public class FBRequest {
	
	private Context context=null;
	private FBListener listener=null;
	private Session session=null;
	
	private static final String TAG="FBREQUEST";
	/**
	 * The listener may be null; every callback below checks it first.
	 */
	public FBRequest(Context ctx, FBListener pRequestListener, Session pSession) {
		context = ctx;
		listener = pRequestListener;
		session = pSession;
	}
	
	public void sendRequestDialog(Bundle params)
	{		
		// With a closed session no dialog is built; only the session error is reported.
		if(!session.isOpened()) {
			Log.d(TAG,"Session is not opened");
			if(listener != null) {				
				listener.onError(FBError.REQUEST_SESSION_ERROR,"Session is not opened");
			}
		}else { 		
		
			WebDialog.RequestsDialogBuilder requestsDialogBuilder =  
					new WebDialog.RequestsDialogBuilder(context, session, params).setOnCompleteListener(
					new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values, FacebookException error) {					
							if (error != null) {
								// A cancellation exception maps to a cancel; any other error is
								// reported as a network failure.
								if (error instanceof FacebookOperationCanceledException) {
									Toast.makeText(context, "Request cancelled", Toast.LENGTH_SHORT).show();
									if(listener != null) {
										listener.onError(FBError.REQUEST_CANCELED,"Request Cancelled");
									}
								} else {
									Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
									if(listener != null) {
										listener.onError(FBError.REQUEST_NETWORK_ERROR, "Network Error");
									}
								}
							} else {								
								final String requestId = values.getString("request");
								// A completed dialog with no request id is also reported as a
								// cancel rather than a success.
								if (requestId != null) {
									Toast.makeText(context, "Request sent",
											Toast.LENGTH_SHORT).show();
									if(listener != null)
										listener.onSuccess(requestId);
								} else {
									Toast.makeText(context, "Request cancelled", Toast.LENGTH_SHORT)
											.show();
									if(listener != null)
										listener.onError(FBError.REQUEST_CANCELED,"Request Cancelled");
								}
							}						
							
						}
					}
			);
			WebDialog requestsDialog = requestsDialogBuilder.build();
			requestsDialog.show();	
		}
	}
	

}
