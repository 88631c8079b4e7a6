/*
 * Wraps the fragment_login_sms_set_code layout, exposing one EditText, one TextView and three
 * Buttons found under its FrameLayout root. inflate builds the tree from the layout resource and
 * forwards it to bind, which resolves each view by ID. bind builds the binding only when all five
 * exist; otherwise it throws, naming the first absent ID. getRoot returns the root for the host to
 * display.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class FragmentLoginSmsSetCodeBinding implements ViewBinding {
  /**
   * The view passed to bind, kept so getRoot can hand the whole layout back to the caller.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText codeSMS;

  @NonNull
  public final TextView errorTextLSMSIP;

  @NonNull
  public final Button loginSMSIPContBtn;

  @NonNull
  public final Button loginSMSIPbackBtn;

  @NonNull
  public final Button sendAgenSms;

  private FragmentLoginSmsSetCodeBinding(@NonNull FrameLayout rootView, @NonNull EditText codeSMS,
      @NonNull TextView errorTextLSMSIP, @NonNull Button loginSMSIPContBtn,
      @NonNull Button loginSMSIPbackBtn, @NonNull Button sendAgenSms) {
    this.rootView = rootView;
    this.codeSMS = codeSMS;
    this.errorTextLSMSIP = errorTextLSMSIP;
    this.loginSMSIPContBtn = loginSMSIPContBtn;
    this.loginSMSIPbackBtn = loginSMSIPbackBtn;
    this.sendAgenSms = sendAgenSms;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginSmsSetCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginSmsSetCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater returns the layout root itself;
    // the manual addView then attaches it.
    View root = inflater.inflate(R.layout.fragment_login_sms_set_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginSmsSetCodeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // Leaving this block with break skips the return and falls through to the error path, with id
    // still set to the lookup that came back null.
    missingId: {
      id = R.id.codeSMS;
      EditText codeSMS = rootView.findViewById(id);
      if (codeSMS == null) {
        break missingId;
      }

      id = R.id.errorTextLSMSIP;
      TextView errorTextLSMSIP = rootView.findViewById(id);
      if (errorTextLSMSIP == null) {
        break missingId;
      }

      id = R.id.loginSMSIPContBtn;
      Button loginSMSIPContBtn = rootView.findViewById(id);
      if (loginSMSIPContBtn == null) {
        break missingId;
      }

      id = R.id.loginSMSIPbackBtn;
      Button loginSMSIPbackBtn = rootView.findViewById(id);
      if (loginSMSIPbackBtn == null) {
        break missingId;
      }

      id = R.id.sendAgenSms;
      Button sendAgenSms = rootView.findViewById(id);
      if (sendAgenSms == null) {
        break missingId;
      }

      // The FrameLayout cast assumes the root element of the layout is a FrameLayout; any other
      // view type here fails with ClassCastException.
      return new FragmentLoginSmsSetCodeBinding((FrameLayout) rootView, codeSMS, errorTextLSMSIP,
          loginSMSIPContBtn, loginSMSIPbackBtn, sendAgenSms);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
