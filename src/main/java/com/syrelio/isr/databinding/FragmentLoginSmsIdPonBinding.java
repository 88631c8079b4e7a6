/*
 * Holds typed references to the five child views of the fragment_login_sms_id_pon layout beneath
 * its FrameLayout root. An instance comes from inflate, which builds the layout and hands its root
 * to bind, or from bind on a tree that is already inflated. bind looks up every view before it
 * constructs the object, so once an instance exists all of its fields are non-null.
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

public final class FragmentLoginSmsIdPonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText IDLSMS;

  @NonNull
  public final TextView errorTextLSMSIP;

  @NonNull
  public final Button loginSMSIPContBtn;

  @NonNull
  public final Button loginSMSIPbackBtn;

  @NonNull
  public final EditText ponNumberLSMS;

  private FragmentLoginSmsIdPonBinding(@NonNull FrameLayout rootView, @NonNull EditText IDLSMS,
      @NonNull TextView errorTextLSMSIP, @NonNull Button loginSMSIPContBtn,
      @NonNull Button loginSMSIPbackBtn, @NonNull EditText ponNumberLSMS) {
    this.rootView = rootView;
    this.IDLSMS = IDLSMS;
    this.errorTextLSMSIP = errorTextLSMSIP;
    this.loginSMSIPContBtn = loginSMSIPContBtn;
    this.loginSMSIPbackBtn = loginSMSIPbackBtn;
    this.ponNumberLSMS = ponNumberLSMS;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginSmsIdPonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginSmsIdPonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the root is added by hand below. This way
    // parent still supplies layout parameters for the root, and bind receives the layout root
    // rather than parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_login_sms_id_pon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginSmsIdPonBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // id is assigned before each lookup, so after a break it still holds the ID that failed. For
    // example, if IDLSMS is found but errorTextLSMSIP is not, the message names errorTextLSMSIP.
    missingId: {
      id = R.id.IDLSMS;
      EditText IDLSMS = rootView.findViewById(id);
      if (IDLSMS == null) {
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

      id = R.id.ponNumberLSMS;
      EditText ponNumberLSMS = rootView.findViewById(id);
      if (ponNumberLSMS == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast throws ClassCastException if the
      // given root is not a FrameLayout.
      return new FragmentLoginSmsIdPonBinding((FrameLayout) rootView, IDLSMS, errorTextLSMSIP,
          loginSMSIPContBtn, loginSMSIPbackBtn, ponNumberLSMS);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
