/*
 * Collects a sender name and 10-digit phone number, prefilling both from the shared preferences
 * file when a verified number is already stored. On confirm, a number equal to the stored verified
 * one skips straight to saving; any other number goes through an OTP dialog whose result returns
 * through onOTPEnter. Both paths meet in onSMSOTPDone, which trims the number, stores the name,
 * number and SMS-valid flag in that same preferences file, then opens the contacts screen and
 * closes this one. Layouts and view ids are looked up by name at runtime, so those names must
 * exist in the app package.
 */
package com.dalsavia.games.Promotion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsavia.games.otp_ttr.EnterOTPDialog;

public class PromoSenderActivity extends Activity implements View.OnClickListener, EnterOTPDialog.OnOTPEnterListener {

	Button confirmBtn;
	Button backBtn;
	EditText name;
	EditText number;
	
	/**
	 * Resolves a resource id from its type ("layout", "id") and name within this app's package;
	 * Resources.getIdentifier returns 0 when no such resource exists.
	 */
	public int getResourceIdByName(String stClass,String stName){
		String packageName = this.getPackageName();
		Resources res = getResources();
		return res.getIdentifier(stName, stClass, packageName);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(getResourceIdByName("layout","promo_sender_view"));
        
        this.name = (EditText)findViewById(getResourceIdByName("id","editable_name"));
        this.number = (EditText)findViewById(getResourceIdByName("id","editable_number"));
        // Setup the Confirm Button
        this.confirmBtn = (Button)findViewById(getResourceIdByName("id","confirm_button"));
        // Setup the Back Button
        this.backBtn = (Button)findViewById(getResourceIdByName("id","backBtn"));
        // Set listener for User Interaction Events
        confirmBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // Attach Verified Phone Number as Default
        String phone = getVerifiedPhone();
        // Null means no verified number is stored, so the field keeps whatever the layout gives
        // it.
        if(phone!=null){
        	number.setText(phone); 
        }
        // Attach Verified Name as Default
        String nameTxt = getVerifiedName();
        if(nameTxt !=null){
        	name.setText(nameTxt);
        }
    }
	
	/**
	 * Unlike getVerifiedPhone, this reads the stored name without checking either valid flag.
	 */
	private String getVerifiedName(){
		String result=null;
		SharedPreferences settings  = getApplicationContext().getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		try{
			result = settings.getString(PromoUtils.TTRSMS_NAME, null);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	void onConfirmedPressed(){
		String phone =getVerifiedPhone();
		String enteredPhone = number.getText().toString();
		// Example: stored "9876543210" and typed "9876543210" match, so the OTP step is skipped;
		// any other typed number, or no stored number, triggers verification.
		if(phone!=null && phone.equals(enteredPhone)){
			onSMSOTPDone(name.getText().toString(), number.getText().toString());
		}else{
			// Validate the Sender Phone Number first by OTP
			validateOTPNumber(enteredPhone);
		}		
	}

	/**
	 * Returns the stored number only when the OTP-valid or SMS-valid flag is set, and null
	 * otherwise, which forces OTP verification on confirm.
	 */
	String getVerifiedPhone(){
		String result=null;
		SharedPreferences settings  = getApplicationContext().getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		try{
			if (settings.getBoolean(PromoUtils.TTROTP_VALID, false) || 
					settings.getBoolean(PromoUtils.TTRSMS_VALID, false)) {
				result = settings.getString(PromoUtils.TTROTP_MSISDN,null);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Setting the SMS-valid flag here is what lets getVerifiedPhone return this number next time;
	 * commit writes synchronously.
	 */
	void storeSenderDetails(String name, String thisNumber){
		SharedPreferences settings = getApplicationContext().getSharedPreferences(PromoUtils.TTROTP_SETTINGS, Context.MODE_PRIVATE);
		try {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(PromoUtils.TTRSMS_VALID,true);
			editor.putString(PromoUtils.TTRSMS_NAME,name);
			editor.putString(PromoUtils.TTROTP_MSISDN,thisNumber);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("PromoSenderActivity",PromoUtils.TTROTP_SETTINGS);
	}
	
	/**
	 * This activity is handed to the dialog and implements its listener, so the verification
	 * outcome comes back through onOTPEnter.
	 */
	void validateOTPNumber(String thisNumber){
		 try{			
			 final EnterOTPDialog enterOTPDialog = new EnterOTPDialog(thisNumber,this,this);
			 enterOTPDialog.show();
			 // Runs however the dialog closes, so the SMS listener is released on success, failure
			 // or cancel alike.
			 enterOTPDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				 @Override
				 public void onDismiss(DialogInterface dialog) {
					 enterOTPDialog.unregisterSMSListener();
				 }
			 });
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == getResourceIdByName("id","confirm_button")){
			// Requires a non-empty name and a number of exactly 10 characters; length is counted
			// in characters, so "98765 4321" passes while "987654321" fails.
			if(name.getText().toString() == null || name.getText().toString().isEmpty()
					|| number.getText().toString() == null || number.getText().toString().isEmpty()
					|| number.getText().toString().length() != 10){
				
				Toast.makeText(PromoSenderActivity.this, "Please fill in name and 10 digit number", Toast.LENGTH_SHORT).show();
				
			} else {
				this.onConfirmedPressed();
			}
			
		}else if(id == getResourceIdByName("id","backBtn")){
			// Back closes the screen without storing anything.
			finish();
		}
	}
	
	@Override
	public void onOTPEnter(boolean isSuccessful, String msisdnWithoutStdCode,
			String mobileNetwork, String circle, boolean prepaid) {
		// On the Successful Enter of OTP based SMS, Continue to Next Step
		if(isSuccessful){
			// Uses the number reported by the OTP step rather than the text field; onSMSOTPDone
			// trims it to 10 digits.
			this.onSMSOTPDone(name.getText().toString(), msisdnWithoutStdCode);
		}else{
			// A failed OTP closes the screen and stores nothing.
			finish();
		}
		
	}
	
	
	
	
	/**
	 * Example: "919876543210" (12 characters) becomes substring(2) = "9876543210"; numbers of 10
	 * or fewer characters are stored unchanged.
	 */
	void onSMSOTPDone(String thisName, String thisNumber){
		// check if the phone number has country code
		if(thisNumber != null && thisNumber.length() > 10){
			thisNumber = thisNumber.substring(thisNumber.length()-10);	
		}
		this.storeSenderDetails(thisName, thisNumber);
		// Move to Next Activity -- Select Contacts
		Intent intent = new Intent(PromoSenderActivity.this, PromoContactsActivity.class);
		startActivity(intent);
		// Finishing here means Back from the contacts screen does not return to this form.
		finish();
	}
	

}
