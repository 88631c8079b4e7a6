/*
 * Runs a phone login in three network steps, each sent as a Volley JSON request whose result goes
 * to completeLogin with a result code. sendMeSMS saves the civil id and phone and asks the server
 * to text a code. On success the code-entry fragment is shown. logeInDriver checks the typed code
 * against the saved phone and stores the tokens and driver name in the default preferences.
 * completeLogin then runs checkApproval, which sends the saved JWT and either opens MainActivity
 * or shows the not-approved fragment. Failures show a non-cancelable dialog whose OK button
 * returns to the first fragment, so sendMeSMS must run before logeInDriver.
 */
package com.syrelio.isr.LoginSMS;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syrelio.isr.FragmentNumber;
import com.syrelio.isr.Lib;
import com.syrelio.isr.MainActivity;
import com.syrelio.isr.R;
import com.syrelio.isr.SignupWhitFragment;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSmsActivity extends Activity {

    /**
     * Result codes passed to completeLogin; each one selects a single branch of its switch.
     */
    private static final int LOGIN_SUCCESS = 100;
    private static final int LOGIN_FAILED = 101;
    private static final int SEND_SMS_FAILED = 102;
    private static final int SEND_SMS_SUCCESS = 103;
    private static final int APPROVAL_FAILED = 104;
    private static final int APPROVAL_SUCCESS = 105;

    /**
     * Phone and civil id from the last sendMeSMS call; logeInDriver builds its verify URL from
     * pon, so it depends on sendMeSMS having run first.
     */
    private String pon;
    private String uid;

    public String getUid() {
        return uid;
    }

    public String getPon() {
        return pon;
    }

    /**
     * Assigned in onCreate only when the SDK level is at least Honeycomb, and used by every
     * setFragmentTransaction call.
     */
    private FragmentManager fragmentManager;
    /**
     * Keys are FragmentNumber int values and values are the fragment instances made in onCreate;
     * filled by setupFragmentsMap.
     */
    private HashMap<Integer, Fragment> fragmentsMap;
    /**
     * Index of the fragment most recently placed in the container.
     */
    private int currentFragmentIndex;

    /**
     * Default preferences, set in onCreate and read and written by the network callbacks and
     * completeLogin.
     */
    static SharedPreferences sharedPref;

    private LoginSmsIdPonFragment loginSmsIdPonFragment;
    private LoginSmsSetCodeFragment loginSmsSetCodeFragment;
    private LoginSmsNotApproveFragment loginSmsNotApproveFragment;
    public SignupWhitFragment signupWhitFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sms);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The fragments must exist before setupFragmentsMap runs, because the map stores these
        // references at that moment; building the map first would store nulls.
        loginSmsIdPonFragment = new LoginSmsIdPonFragment();
        loginSmsSetCodeFragment = new LoginSmsSetCodeFragment();
        loginSmsNotApproveFragment = new LoginSmsNotApproveFragment();
        signupWhitFragment = new SignupWhitFragment();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            fragmentManager = getFragmentManager();
        }

        // The map has to be filled before the first transaction, which looks the fragment up in
        // it.
        setupFragmentsMap();
        setFragmentTransaction(FragmentNumber.LoginSmsIdPonFragment.toInt());
    }

    /**
     * Ignores negative indices; otherwise records the index and replaces the contents of the
     * loginSMSF container with the mapped fragment. Only indices put by setupFragmentsMap have a
     * fragment.
     */
    public void setFragmentTransaction(int desiredFragmentIndex) {
        if (desiredFragmentIndex < 0)  return;

        currentFragmentIndex = desiredFragmentIndex;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.loginSMSF, fragmentsMap.get(desiredFragmentIndex));
        // commit schedules the swap, and the fragment manager carries it out asynchronously on the
        // main thread.
        fragmentTransaction.commit();
    }

    public void setupFragmentsMap() {
        fragmentsMap = new HashMap<>();
        fragmentsMap.put(FragmentNumber.LoginSmsIdPonFragment.toInt(), loginSmsIdPonFragment);
        fragmentsMap.put(FragmentNumber.LoginSmsSetCodeFragment.toInt(), loginSmsSetCodeFragment);
        fragmentsMap.put(FragmentNumber.LoginSmsNotApproveFragment.toInt(), loginSmsNotApproveFragment);
        fragmentsMap.put(FragmentNumber.SignupWhitFragment.toInt(), signupWhitFragment);
    }

    /**
     * Base prefix shared by the send-code, verify-code and validation endpoints.
     */
    String urlStart = "https://api.example/";

    /**
     * Requests an SMS code for the given civil id and phone, and reports SEND_SMS_SUCCESS or
     * SEND_SMS_FAILED through completeLogin.
     */
    public void sendMeSMS(String uid, String pon) {

        // Uri.encode escapes both values for the query string, so a phone such as "+972..." is
        // sent as "%2B972..." and the plus is not read as a space.
        String url = urlStart + "v3/phone-auth/send-code-with-id?phone=" + Uri.encode(pon) + "&civilId=" + Uri.encode(uid);
        // Saved before the request so the later code-verification step can reuse the phone.
        this.uid = uid;
        this.pon = pon;

        try {
            // POST with a null JSON body; all parameters travel in the query string.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("Response", response.toString());

                            try {
                                // getBoolean throws JSONException when isError is missing or not a
                                // boolean, which lands in the SEND_SMS_FAILED branch below.
                                Boolean isError = response.getBoolean("isError");
                                if (isError == false) {
                                    completeLogin(SEND_SMS_SUCCESS, null);
                                }

                            } catch (JSONException e) {
                                completeLogin(SEND_SMS_FAILED, null);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        // A server reply with a body is parsed as error.errorMessage["he-il"] and
                        // shown as the dialog text. No response at all, such as a timeout, falls
                        // to the default message.
                        if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                            // new String(bytes) decodes with the platform default charset.
                            JSONObject responseBody = new JSONObject(new String(error.networkResponse.data));
                            JSONObject errorJson = responseBody.getJSONObject("error");
                            JSONObject errorMessage = errorJson.getJSONObject("errorMessage");
                            String message = errorMessage.get("he-il").toString();
                            completeLogin(SEND_SMS_FAILED, message);
                        } else {
                            completeLogin(SEND_SMS_FAILED, null);
                        }
                    } catch (Exception e) {

                        // Reached when the error body is not JSON or lacks the expected keys; the
                        // raw body text is shown instead.
                        if ((error.networkResponse != null) && (error.networkResponse.data != null))
                            completeLogin(SEND_SMS_FAILED, new String(error.networkResponse.data));
                        else
                            completeLogin(SEND_SMS_FAILED, null);

                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Every request here sends Lib.organization in the Station header.
                    params.put("Station", Lib.organization);
                    return params;
                }
            };

            try {

                // Each attempt waits up to 150000 ms, that is 150 s, with Volley's default retry
                // count and backoff.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(150000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Requests go through the queue provided by MainActivity.
                RequestQueue rq = MainActivity.requestQueue(LoginSmsActivity.this);
                rq.add(jsonObjectRequest);
            } catch (Exception e) {
                // A failure while setting the policy or queueing shows the login-failed dialog,
                // which also leads back to the first fragment.
                completeLogin(LOGIN_FAILED, null);
            }
        } catch (Exception e) {
            completeLogin(SEND_SMS_FAILED, null);
        }
    }

    /**
     * Sends the typed SMS code together with the phone saved by sendMeSMS. On success it stores
     * the tokens and name, then calls completeLogin with LOGIN_SUCCESS.
     */
    public void logeInDriver(String SMSpasstxt) {

        String pon = getPon();
        String url = urlStart + "v3/phone-auth/verify-code?phone=" + Uri.encode(pon) + "&code=" + Uri.encode(SMSpasstxt);

        try {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                Boolean isError = response.getBoolean("isError");
                                if (isError == false) {
                                    JSONObject body = response.getJSONObject("body");

                                    // apply writes to disk in the background but updates the
                                    // in-memory preferences at once, so checkApproval, started
                                    // right after, already reads the new jwtToken.
                                    sharedPref.edit().putString("jwtToken", body.getString("jwtToken")).apply();
                                    sharedPref.edit().putString("refreshToken", body.getString("refreshToken")).apply();

                                    JSONObject userData = body.getJSONObject("userData");
                                    // The char ' ' is appended as text because the left operand is
                                    // a String; firstName "A" and lastName "B" give "A B".
                                    String driverDetail = userData.getString("firstName") + ' ' + userData.getString("lastName");
                                    sharedPref.edit().putString("driverDetail", driverDetail).apply();
                                    // LOGIN_SUCCESS does not open a dialog; it chains into
                                    // checkApproval.
                                    completeLogin(LOGIN_SUCCESS, driverDetail);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                            String data = new String(error.networkResponse.data);

                            JSONObject responseBody = new JSONObject(data);
                            // Reads the same error.errorMessage["he-il"] path as the send-code
                            // handler.
                            String message = responseBody.getJSONObject("error").getJSONObject("errorMessage").get("he-il").toString();
                            completeLogin(LOGIN_FAILED, message);
                        } else {
                            completeLogin(LOGIN_FAILED, null);
                        }
                    } catch (Exception e) {
                        if ((error.networkResponse != null) && (error.networkResponse.data != null))
                            completeLogin(LOGIN_FAILED, new String(error.networkResponse.data));
                        else
                            completeLogin(LOGIN_FAILED, null);
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // getBytes uses the default charset, which is UTF-8 on Android, so decoding as
                    // UTF-8 gives back the same Station value.
                    byte buffer[] = Lib.organization.getBytes();
                    String encodingValue = new String(buffer, Charset.forName("UTF-8"));
                    params.put("Station", encodingValue);
                    return params;
                }
            };

            try {
                // One retry with backoff 1.0: Volley adds timeout times multiplier on each retry,
                // so the retry waits 150000 + 150000 × 1.0 = 300000 ms.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));

                RequestQueue rq = MainActivity.requestQueue(LoginSmsActivity.this);
                rq.add(jsonObjectRequest);
            } catch (Exception e) {
                completeLogin(LOGIN_FAILED, null);
            }
        } catch (Exception e) {
            completeLogin(LOGIN_FAILED, null);
        }
    }

    /**
     * Asks the server whether the logged-in driver is validated, using the JWT saved by
     * logeInDriver. The body is passed on to completeLogin as a string.
     */
    public void checkApproval() {
        String url = urlStart + "v3/driver/get-itaxit-driver-validation";
        try {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("Response", response.toString());

                            try {
                                Boolean isError = response.getBoolean("isError");
                                if (isError == false) {
                                    JSONObject body = response.getJSONObject("body");
                                    // completeLogin takes a String detail, so the body is
                                    // serialized here and parsed again in the APPROVAL_SUCCESS
                                    // branch.
                                    completeLogin(APPROVAL_SUCCESS, body.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        if ((error.networkResponse != null) && (error.networkResponse.data != null)) {
                            String data = new String(error.networkResponse.data);

                            JSONObject responseBody = new JSONObject(data);
                            String message = responseBody.getJSONObject("error").getJSONObject("errorMessage").get("he-il").toString();
                            completeLogin(APPROVAL_FAILED, message);
                        } else {
                            completeLogin(APPROVAL_FAILED, null);
                        }
                    } catch (Exception e) {
                        if ((error.networkResponse != null) && (error.networkResponse.data != null))
                            completeLogin(APPROVAL_FAILED, new String(error.networkResponse.data));
                        else
                            completeLogin(APPROVAL_FAILED, null);
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // With no stored token the default "" gives the header value "Bearer ".
                    params.put("Authorization", "Bearer " + sharedPref.getString("jwtToken", ""));
                    return params;
                }
            };

            try {
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 1, 1.0f));

                RequestQueue rq = MainActivity.requestQueue(LoginSmsActivity.this);
                rq.add(jsonObjectRequest);
            } catch (Exception e) {
                completeLogin(APPROVAL_FAILED, null);
            }
        } catch (Exception e) {
            completeLogin(APPROVAL_FAILED, null);
        }
    }

    /**
     * Current dialog; completeLogin dismisses it before building the next one, so at most one is
     * on screen.
     */
    Dialog dialog;

    /**
     * Builds a fresh dialog on every call but shows it only for the three failure codes. The
     * success codes move the flow forward: code entry, approval check, MainActivity or the
     * not-approved fragment.
     */
    private void completeLogin(int result, String detail) {
        if (dialog != null)
            dialog.dismiss();
        dialog = new Dialog(LoginSmsActivity.this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView dialogTitel = dialog.findViewById(R.id.dialogTitel);
        // Generic title; failure branches replace it with a specific title only when the server
        // supplied detail text.
        dialogTitel.setText("התחברות");

        Button customDialogOk = dialog.findViewById(R.id.customDialogOk);
        final TextView dialogContent = dialog.findViewById(R.id.dialogContent);

        switch (result) {
            case LOGIN_SUCCESS:
                // The dialog built above is left unshown on this path.
                checkApproval();
                break;

            case LOGIN_FAILED:
                // Default text, replaced by the server message when detail is non-null.
                dialogContent.setText("התחברות נכשלה נסה שוב");
                if (detail != null) {
                    dialogTitel.setText("התחברות נכשלה");
                    dialogContent.setText(detail);
                }
                customDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK restarts the flow at the id and phone fragment.
                        setFragmentTransaction(FragmentNumber.LoginSmsIdPonFragment.toInt());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case APPROVAL_SUCCESS:
                if (detail != null) {
                    try {
                        // detail is the body string from checkApproval; a null detail skips this
                        // block.
                        JSONObject body = new JSONObject(detail);

                        // paid and id are saved whether or not the driver is enabled. A driver not
                        // yet enabled is shown the not-approved step.
                        sharedPref.edit().putBoolean("paid", body.getBoolean("paid")).commit();
                        sharedPref.edit().putString("driverID", body.getString("id")).commit();

                        // getBoolean throws if enabled is absent, and the catch then only prints
                        // the trace. finish after startActivity removes this screen, so back does
                        // not return to login.
                        Boolean enabled = body.getBoolean("enabled");
                        if (enabled) {
                            Intent intentMA = new Intent(LoginSmsActivity.this, MainActivity.class);
                            startActivity(intentMA);
                            finish();
                        } else
                            setFragmentTransaction(FragmentNumber.LoginSmsNotApproveFragment.toInt());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case APPROVAL_FAILED:
                dialogContent.setText("אימות פרטים הכשל");
                if (detail != null) {
                    dialogTitel.setText("אימות פרטים");
                    dialogContent.setText(detail);
                }
                customDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFragmentTransaction(FragmentNumber.LoginSmsIdPonFragment.toInt());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case SEND_SMS_SUCCESS:
                // Moves to code entry without showing a dialog.
                setFragmentTransaction(FragmentNumber.LoginSmsSetCodeFragment.toInt());
                break;
            case SEND_SMS_FAILED:
                // Default text, used when no server message was extracted.
                dialogContent.setText("שליחת הSMS נכשלה נסה שוב");
                if (detail != null) {
                    dialogTitel.setText("שליחת הSMS נכשלה");
                    dialogContent.setText(detail);
                }
                customDialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFragmentTransaction(FragmentNumber.LoginSmsIdPonFragment.toInt());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }


}
