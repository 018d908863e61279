/*
 * Shows a dialog that collects a 10-digit mobile number, an operator, a region and a
 * prepaid/postpaid choice, then verifies the number by text message. A confirm with a valid form
 * starts SendSMS, which prefixes "91" to the number, asks EncryptionUtil for a token and sends it
 * through SimpleSmsSender; on success the dialog switches to a locked "verifying" view. At the
 * same time an SMS_RECEIVED receiver checks incoming codes with EncryptionUtil, and a 60-second
 * timer either asks the user to re-confirm the number or resets the form, depending on
 * isOTPMandatory. Outcomes reach the caller through OnOTPEnterListener, and onStop cancels both
 * the timer and the receiver.
 */
package com.dalsavia.games.otp_ttr;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class EnterOTPDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Static, so every dialog instance shares this Handler, which is bound to the looper of the
     * thread that first loads the class. Each instance posts its own mUpdateTimeTask, so
     * removeCallbacks only drops that instance's pending timeout.
     */
    static Handler mUpdateTimeHandler = new Handler();

    private String TAG = "EnterOTPDialog";
    /**
     * Used twice: as the sender name passed to SimpleSmsSender.send, and as the substring that an
     * incoming message's originating address must contain before its tail is taken as the code.
     */
    private String sender_network = "TGAMES";
    private String operator;
    private String circle;
    private boolean isPrepaid;
    /**
     * True while the verifying or re-confirm view is shown; while it is true, confirm does not
     * start another send.
     */
    private boolean mobNumEntered = false;
    /**
     * Set only by the re-confirm view; it makes confirm accept the edited number without any code.
     */
    private boolean mobForceOTP;
    private Activity activity;
    private OnOTPEnterListener onOTPEnterListener;
    /**
     * Lets unregisterSMSListener be called from onStop, the timer, validation and receiver errors
     * without unregistering the receiver twice.
     */
    private boolean isSmsListenerRegistered = false;
    private TextView titleTextView;
    private TextView descTextView;
    private TextView hintTextView;
    private EditText editText;
    private String msisdn;
    private String OTPCode;
    /**
     * When true and the box still holds exactly msisdn, confirm reports success without sending a
     * message.
     */
    private boolean isVerified = false;
    /**
     * Set only by the three-argument constructor. It makes onCreate send at once, and makes
     * SendSMS read the number from its argument instead of the text box.
     */
    private boolean isSMSSentDirectly = false;
    private TextView prepaidCheck;
    private TextView postpaidCheck;
    /**
     * Chooses what the 60-second timeout does: false leads to the re-confirm view, true to a reset
     * form and a failure toast.
     */
    private boolean isOTPMandatory = false;

    public void setIsOTPMandatory(boolean isOTPMandatory) {
        this.isOTPMandatory = isOTPMandatory;
    }

    public EnterOTPDialog(Activity activity) {
        super(activity);
        this.isPrepaid = true;
        this.activity = activity;
    }

    public EnterOTPDialog(Activity activity, OnOTPEnterListener onOTPEnterListener) {
        super(activity);
        this.isPrepaid = true;
        this.activity = activity;
        this.onOTPEnterListener = onOTPEnterListener;
    }

    /**
     * The number must have at least 10 characters, because the verifying view shows its last ten.
     * SendSMS later replaces it with "91" plus this value, e.g. "9876543210" becomes
     * "919876543210".
     */
    public EnterOTPDialog(String msisdn, Activity activity, OnOTPEnterListener onOTPEnterListener) {
        super(activity);
        this.isPrepaid = true;
        this.activity = activity;
        this.onOTPEnterListener = onOTPEnterListener;
        this.isSMSSentDirectly = true;
        this.msisdn = msisdn;
    }

    /**
     * The number and the verified flag are kept only when the number has exactly 10 characters.
     * Otherwise msisdn stays null, so onCreate leaves the box empty and the verified shortcut in
     * onClick cannot apply.
     */
    public EnterOTPDialog(String msisdn, Activity activity, OnOTPEnterListener onOTPEnterListener, boolean isVerified) {
        super(activity);
        this.isPrepaid = true;
        if (msisdn != null && msisdn.length() == 10) {
            this.msisdn = msisdn;
            this.isVerified = isVerified;
        }
        this.activity = activity;
        this.onOTPEnterListener = onOTPEnterListener;
    }

    public String getOperator() {
        return operator;
    }

    public String getCircle() {
        return circle;
    }

    public boolean isPrepaid() {
        return isPrepaid;
    }

    /**
     * Resolves layouts, ids, drawables and strings by name at runtime, so the host app must supply
     * resources with these names; getIdentifier returns 0 when none matches.
     */
    public int getResourceIdByName(String className, String name) {
        String packageName = activity.getPackageName();
        Resources res = activity.getResources();
        return res.getIdentifier(name, className, packageName);
    }

    /**
     * Starts SendSMS with the number as its only argument on the default executor, then arms the
     * timeout and the receiver. Exceptions are only printed.
     */
    public void SendSMSFromExternalDirect(String mobNumber)
    {
        try {
            new SendSMS().execute(mobNumber);
            registerOTPWaitTimer();
            registerSMSListener();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(getResourceIdByName("layout", "dialog_mob_num"));

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleTextView = (TextView) this.findViewById(getResourceIdByName("id", "title_dialog_textview"));
        descTextView = (TextView) this.findViewById(getResourceIdByName("id", "desc_dialog_textview"));
        hintTextView = (TextView) this.findViewById(getResourceIdByName("id", "hint_dialogbox_textview"));

        editText = (EditText) this.findViewById(getResourceIdByName("id", "editable_dialogbox"));
        // The 10-character limit matches the length check in onClick; the "91" prefix is added
        // only when sending or reporting.
        InputFilter lengthFilter = new InputFilter.LengthFilter(10);
        editText.setFilters(new InputFilter[]{lengthFilter});
        editText.setInputType(InputType.TYPE_CLASS_PHONE);

        Log.d("EnterOTPDialog", "+setupOperatorSpinner");
        setupOperatorSpinner();
        Log.d("EnterOTPDialog", "-setupOperatorSpinner");
        setupCircleSpinner();
        Log.d("EnterOTPDialog", "-setupCircleSpinner");

        if (msisdn != null) {
            editText.setText(msisdn);
        }

        prepaidCheck = (TextView) findViewById(getResourceIdByName("id", "op_prepaid"));
        postpaidCheck = (TextView) findViewById(getResourceIdByName("id", "op_postpaid"));

        // Draws the checkbox state for the initial isPrepaid value of true, which every
        // constructor sets.
        changePrepaidPostpaidPref();

        prepaidCheck.setOnClickListener(this);
        postpaidCheck.setOnClickListener(this);

        findViewById(getResourceIdByName("id", "btn_back")).setOnClickListener(this);
        findViewById(getResourceIdByName("id", "btn_confirm")).setOnClickListener(this);

        // In direct mode the verifying view is shown before sending, so the user never gets the
        // editable form.
        if (isSMSSentDirectly) {
            changeDialogBoxForOTPVerification();
            SendSMSFromExternalDirect(msisdn);
        }
    }

    @Override
    protected void onStop() {
        // Removing the pending timeout stops the shared handler from running it after the dialog
        // stops, and unregistering releases the activity-level receiver.
        super.onStop();
        unRegisterOTPWaitTimer();
        unregisterSMSListener();
    }

    /**
     * Only the left drawable of each TextView changes: the chosen option gets the checked box and
     * the other gets the unchecked box.
     */
    private void changePrepaidPostpaidPref() {
        if (isPrepaid) {
            Log.d(TAG, "Prepaid: true");
            prepaidCheck.setCompoundDrawablesWithIntrinsicBounds(getResourceIdByName("drawable", "op_checked_box_checked"), 0, 0, 0);
            postpaidCheck.setCompoundDrawablesWithIntrinsicBounds(getResourceIdByName("drawable", "op_checkbox_unchecked"), 0, 0, 0);
        } else {
            Log.d(TAG, "Prepaid: false");
            postpaidCheck.setCompoundDrawablesWithIntrinsicBounds(getResourceIdByName("drawable", "op_checked_box_checked"), 0, 0, 0);
            prepaidCheck.setCompoundDrawablesWithIntrinsicBounds(getResourceIdByName("drawable", "op_checkbox_unchecked"), 0, 0, 0);
        }
    }

    public String getMsisdn() {
        return msisdn;
    }

    /**
     * Hides the spinners and the plan choice, locks the box on the last ten characters of msisdn
     * (e.g. "919876543210" shows "9876543210") and hides both buttons. INVISIBLE keeps their
     * layout space, and the user can only wait for the receiver or the timeout.
     */
    private void changeDialogBoxForOTPVerification() {

        this.findViewById(getResourceIdByName("id", "operatorSpinner")).setVisibility(View.GONE);
        this.findViewById(getResourceIdByName("id", "circleSpinner")).setVisibility(View.GONE);
        this.findViewById(getResourceIdByName("id", "prepaid_or_postpaid_layout")).setVisibility(View.GONE);

        titleTextView.setVisibility(View.GONE);
        descTextView.setText("The number is being verified");
        hintTextView.setTextSize(16f);
        editText.setText("" + msisdn.substring(msisdn.length() - 10));
        editText.setEnabled(false);

        hintTextView.setText("Verifying your number...");
        hintTextView.setTextSize(16f);
        mobNumEntered = true;

        Button confirmButton = (Button) this.findViewById(getResourceIdByName("id", "btn_confirm"));
        confirmButton.setVisibility(View.INVISIBLE);

        Button backButton = (Button) this.findViewById(getResourceIdByName("id", "btn_back"));
        backButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Reached when the timeout fires with isOTPMandatory false. The number becomes editable again
     * with both buttons visible, and mobForceOTP makes confirm report success for any 10-digit
     * entry.
     */
    private void changeDialogBoxForForceOTPVerification() {

        this.findViewById(getResourceIdByName("id", "operatorSpinner")).setVisibility(View.GONE);
        this.findViewById(getResourceIdByName("id", "circleSpinner")).setVisibility(View.GONE);
        this.findViewById(getResourceIdByName("id", "prepaid_or_postpaid_layout")).setVisibility(View.GONE);

        titleTextView.setVisibility(View.GONE);
        descTextView.setText("Please re-confirm your number");
        hintTextView.setTextSize(16f);

        if (editText != null) {
            Log.d("EnterOTPDialog", "Msisdn in changeDialogBoxforForceOTPVerification : " + msisdn);
        }

        editText.setText("" + msisdn.substring(msisdn.length() - 10));
        editText.setEnabled(true);

        hintTextView.setText("");
        hintTextView.setVisibility(View.INVISIBLE);
        mobNumEntered = true;
        mobForceOTP = true;

        Button confirmButton = (Button) this.findViewById(getResourceIdByName("id", "btn_confirm"));
        confirmButton.setText("Confirm");
        confirmButton.setVisibility(View.VISIBLE);

        Button backButton = (Button) this.findViewById(getResourceIdByName("id", "btn_back"));
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the full form and clears both flags, so the next confirm sends a fresh message. The
     * operator and circle keep their earlier selections.
     */
    private void changeDialogBoxForRetryOTPVerification() {

        this.findViewById(getResourceIdByName("id", "operatorSpinner")).setVisibility(View.VISIBLE);
        this.findViewById(getResourceIdByName("id", "circleSpinner")).setVisibility(View.VISIBLE);
        this.findViewById(getResourceIdByName("id", "prepaid_or_postpaid_layout")).setVisibility(View.VISIBLE);

        titleTextView.setVisibility(View.VISIBLE);
        descTextView.setText("Please enter your mobile number");

        if (editText != null) {
            Log.d("EnterOTPDialog", "Msisdn in changeDialogBoxforForceOTPVerification : " + msisdn);
        }

        editText.setText("" + msisdn.substring(msisdn.length() - 10));
        editText.setEnabled(true);

        hintTextView.setText("");
        hintTextView.setVisibility(View.VISIBLE);

        mobNumEntered = false;
        mobForceOTP = false;

        Button confirmButton = (Button) this.findViewById(getResourceIdByName("id", "btn_confirm"));
        confirmButton.setText("Confirm");
        confirmButton.setVisibility(View.VISIBLE);

        Button backButton = (Button) this.findViewById(getResourceIdByName("id", "btn_back"));
        backButton.setVisibility(View.VISIBLE);
    }

    private void enterOTPCodeInTextBox(String otpCode) {
        editText.setText(otpCode);
    }

    void registerOTPWaitTimer()
    {
        // 60*1000 ms is 60 seconds before mUpdateTimeTask runs. Each call posts one more copy, and
        // removeCallbacks drops all pending copies of this runnable.
        mUpdateTimeHandler.postDelayed(mUpdateTimeTask, 60*1000);
    }

    void unRegisterOTPWaitTimer()
    {
        mUpdateTimeHandler.removeCallbacks(mUpdateTimeTask);
    }

    private void setupOperatorSpinner() {

        Spinner operatorSpinner  = (Spinner)this.findViewById(getResourceIdByName("id", "operatorSpinner"));
        operatorSpinner.setPrompt("Select Mobile Operator");

        // The spinner reports its initial selection once laid out, which sets operator to the
        // first entry, so the non-null check in onClick can pass without the user touching it.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                operator = parent.getItemAtPosition(position).toString();
                Log.d(TAG, "Operator Selected: " + operator);

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Log.d("EnterOTPDialog", "in setupOperatorSpinner()");

        List<String> categories = new ArrayList<String>();
        categories.add("Aircel");
        categories.add("Airtel");
        categories.add("BSNL");
        categories.add("Cheers");
        categories.add("Idea");
        categories.add("Loop Mobile");
        categories.add("MTNL");
        categories.add("MTS");
        categories.add("Ping");
        categories.add("Reliance CDMA");
        categories.add("Reliance GSM");
        categories.add("S Tel");
        categories.add("Tata DOCOMO");
        categories.add("Uninor");
        categories.add("Videocon");
        categories.add("Virgin CDMA");
        categories.add("Virgin GSM");
        categories.add("Vodafone");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, getResourceIdByName("layout", "simple_spinner_otp_item"), categories);
        try {
            // The drop-down layout comes from the platform; a failure here is printed and the
            // adapter is still attached.
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        operatorSpinner.setAdapter(dataAdapter);
    }


    private void setupCircleSpinner() {

        Spinner circleSpinner  = (Spinner)this.findViewById(getResourceIdByName("id", "circleSpinner"));
        circleSpinner.setPrompt("Select Region");
        // As with the operator spinner, the item text becomes circle, and the initial selection
        // fills it with the first region.
        circleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                circle = parent.getItemAtPosition(position).toString();
                Log.d(TAG, "Circle Selected: " + circle);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        List<String> categories = new ArrayList<String>();
        categories.add("Andhra Pradesh");
        categories.add("Assam");
        categories.add("Bihar Jharkhand");
        categories.add("Chennai");
        categories.add("Delhi NCR");
        categories.add("Gujarat");
        categories.add("Haryana");
        categories.add("Himachal Pradesh");
        categories.add("Jammu Kashmir");
        categories.add("Karnataka");
        categories.add("Kerala");
        categories.add("Kolkata");
        categories.add("Madhya Pradesh Chhattisgarh");
        categories.add("Maharashtra");
        categories.add("Mumbai");
        categories.add("North East");
        categories.add("Orissa");
        categories.add("Punjab");
        categories.add("Rajasthan");
        categories.add("Tamil Nadu");
        categories.add("UP East");
        categories.add("UP West");
        categories.add("West Bengal");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, getResourceIdByName("layout", "simple_spinner_otp_item"), categories);
        try {
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // attaching data adapter to spinner
        circleSpinner.setAdapter(dataAdapter);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == getResourceIdByName("id", "btn_confirm")) {

            // The comparison uses msisdn as stored, so the shortcut only works when it is in the
            // same 10-digit form as the box text.
            if (isVerified && msisdn != null && msisdn.equals(editText.getText().toString())) {
                if(onOTPEnterListener != null) {
                    onOTPEnterListener.onOTPEnter(true,msisdn, operator, circle, isPrepaid);
                }
                dismiss();
            } else if (!mobNumEntered && operator!=null && circle!=null) {
                if(editText.getText().length() == 10) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            new SendSMS().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            new SendSMS().execute();

                        // The receiver and the timeout are armed before the send result is known.
                        // After a failed send they stay active until the timeout fires.
                        registerSMSListener();
                        registerOTPWaitTimer();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, "Please enter the correct mobile number", Toast.LENGTH_SHORT).show();
                }
            } else if(mobForceOTP)
            {
                if(editText.getText().length() == 10) {
                    try {
                        // The entered number becomes "91" plus the box text, e.g. "9876543210"
                        // becomes "919876543210", and is reported as valid without a code.
                        msisdn = "91" + editText.getText().toString();
                        if(onOTPEnterListener != null) {
                            onOTPEnterListener.onOTPEnter(true,msisdn, operator, circle, isPrepaid);
                        }
                        dismiss();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        // Failure is reported, and the dialog closed, only when a listener exists.
                        if(onOTPEnterListener != null) {
                            onOTPEnterListener.onOTPEnter(false,msisdn, operator, circle, isPrepaid);
                            dismiss();
                        }
                    }
                } else {
                    Toast.makeText(activity,"Please enter the correct mobile number",Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view.getId() == getResourceIdByName("id", "btn_back")) {
            dismiss();
        } else if(view.getId() == getResourceIdByName("id", "op_prepaid"))
        {
            isPrepaid = true;
            changePrepaidPostpaidPref();
        } else if(view.getId() == getResourceIdByName("id", "op_postpaid"))
        {
            isPrepaid = false;
            changePrepaidPostpaidPref();
        }

    }

    /**
     * Shows a blocking progress dialog on the UI thread, sends on a background thread, then
     * switches to the verifying view. The result is true only when the gateway response contains
     * "Sent".
     */
    private class SendSMS extends AsyncTask<String, Void, Boolean> {

        /**
         * One progress dialog per task, built on the thread that constructs the task.
         */
        ProgressDialog pdia = new ProgressDialog(activity);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "in sendSMS preExecute");
            pdia.setMessage("Reaching server");
            pdia.setCancelable(false);
            pdia.setCanceledOnTouchOutside(false);
            pdia.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            Boolean retVal = true;
            try {
                Log.d(TAG, "in sendSMS doinBackground");
                // msisdn is rewritten here, and this "91"-prefixed value is what validateOTPToken
                // later checks incoming codes against.
                if(!isSMSSentDirectly) {
                    msisdn = "91" + editText.getText().toString();
                } else {
                    msisdn = "91" + params[0];
                }
                // The token is derived from the full number including "91", the same value later
                // passed to isValidOtpToken.
                String otp = EncryptionUtil.getOtpToken(msisdn);
                Log.d(TAG, "MSISDN : " + msisdn);
                // The message includes the app name resolved by name. A null callback selects the
                // branch of send that adds no delivery-report parameter.
                String response = SimpleSmsSender.send(sender_network, msisdn, "Your Talk Time redemption code for " + activity.getResources().getString(getResourceIdByName("string", "app_name")) + " is: " + otp, null);
                Log.d(TAG, "Response of SMS send is: " + response);

                // Any response without "Sent" counts as failure. If send returns null, contains
                // throws and the catch below turns that into false.
                if (!response.contains("Sent")) {
                    retVal = false;
                    Log.d(TAG, "Something went wrong: " + response);
                }
            } catch (Exception e) {
                retVal = false;
                e.printStackTrace();
            }

            return retVal;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the form stays editable with mobNumEntered false, so the user can confirm
            // again.
            if (result) {
                pdia.cancel();
                changeDialogBoxForOTPVerification();
            } else {
                pdia.cancel();
                Toast.makeText(activity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Registers on the activity for the platform SMS_RECEIVED broadcast, which requires the
     * RECEIVE_SMS permission.
     */
    private void registerSMSListener() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        activity.registerReceiver(mBroadcastReceiver, intentFilter);
        isSmsListenerRegistered = true;
    }

    public void unregisterSMSListener() {
        if (isSmsListenerRegistered)
            activity.unregisterReceiver(mBroadcastReceiver);
        isSmsListenerRegistered = false;
    }

    /**
     * Each PDU is parsed as its own message. When the sender contains sender_network, the last
     * five characters become OTPCode, e.g. "...is: 48213" gives "48213"; Math.max keeps shorter
     * bodies whole. validateOTPToken runs for every message, including ones from other senders,
     * with whatever OTPCode held before, which is null at first.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();           //---get the SMS message passed in---
                String msg_from;
                Log.d(TAG, "Received SMS ");
                if (bundle != null) {
                    //---retrieve the SMS message received---
                    try {
                        // The "pdus" extra holds the raw PDUs as byte arrays.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        SmsMessage[] msgs = new SmsMessage[pdus.length];
                        for (int i = 0; i < msgs.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            msg_from = msgs[i].getOriginatingAddress();
                            String msgBody = msgs[i].getMessageBody();
                            Log.d(TAG, "Received SMS and the sender is " + msg_from + " and the msg is " + msgBody);

                            if (msg_from.contains(sender_network)) {
                                OTPCode = msgBody.substring(Math.max(0, msgBody.length() - 5));
                                Log.d(TAG, "OTPCode is " + OTPCode);
                            }

                            validateOTPToken(OTPCode);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parsing error stops listening, so later messages are ignored while
                        // the timeout still runs.
                        unregisterSMSListener();

                    }
                }
            }
        }
    };

    /**
     * A valid token notifies the listener, dismisses the dialog and cancels the timeout and
     * receiver. An invalid token is ignored, so waiting continues until the timeout.
     */
    void validateOTPToken(String token)
    {
        try {
            boolean isValid =  EncryptionUtil.isValidOtpToken(msisdn, token);
            Log.d(TAG,"isValid: "+ isValid);
            if (isValid) {
                if(onOTPEnterListener != null) {
                    Log.d(TAG, "onOtpEnterListener is not null");
                    onOTPEnterListener.onOTPEnter(isValid, msisdn, operator, circle, isPrepaid);
                }
                dismiss();
                unRegisterOTPWaitTimer();
                unregisterSMSListener();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * isValid is true for a matching code, the verified shortcut or the forced re-confirm, and
     * false only from the forced branch's catch. msisdn carries the "91" prefix except in the
     * verified shortcut.
     */
    public interface OnOTPEnterListener {
        public void onOTPEnter(boolean isValid, String msisdn, String operator, String circle, boolean isPrepaid);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Listening stops first in both cases, so a late code cannot complete verification
            // after the timeout.
            unregisterSMSListener();
            if(!isOTPMandatory) {
                changeDialogBoxForForceOTPVerification();
            } else {
                mobNumEntered = false;
                mobForceOTP = false;
                changeDialogBoxForRetryOTPVerification();
                Toast.makeText(activity, "Couldn't verify number", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
