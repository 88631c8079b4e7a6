/*
 * Binds the activity_cod_entre layout: a RelativeLayout root with two buttons, an error text view,
 * a password entry field and a label. bind checks the five views in a fixed order and builds the
 * binding only when all are present. Otherwise it throws a NullPointerException carrying the
 * resource name of the first missing view. The inflate overloads only create the view tree and
 * defer to bind.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

/**
 * A view binding for the layout {@code activity_cod_entre.xml}
 */
public final class ActivityCodEntreBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button backToReg;

  @NonNull
  public final Button codOk;

  @NonNull
  public final TextView errorcod;

  @NonNull
  public final EditText passwordReg;

  @NonNull
  public final TextView textView4;

  /**
   * Private; instances come only from bind, which ensures every argument is non-null.
   */
  private ActivityCodEntreBinding(@NonNull RelativeLayout rootView, @NonNull Button backToReg,
      @NonNull Button codOk, @NonNull TextView errorcod, @NonNull EditText passwordReg,
      @NonNull TextView textView4) {
    this.rootView = rootView;
    this.backToReg = backToReg;
    this.codOk = codOk;
    this.errorcod = errorcod;
    this.passwordReg = passwordReg;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCodEntreBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCodEntreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_cod_entre, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCodEntreBinding bind(@NonNull View rootView) {
    // Example: if errorcod is absent, the two buttons are found, id becomes R.id.errorcod, the
    // break skips the constructor, and the message ends with that ID's full resource name.
    int id;
    missingId: {
      id = R.id.backToReg;
      Button backToReg = rootView.findViewById(id);
      if (backToReg == null) {
        break missingId;
      }

      id = R.id.codOk;
      Button codOk = rootView.findViewById(id);
      if (codOk == null) {
        break missingId;
      }

      id = R.id.errorcod;
      TextView errorcod = rootView.findViewById(id);
      if (errorcod == null) {
        break missingId;
      }

      id = R.id.passwordReg;
      EditText passwordReg = rootView.findViewById(id);
      if (passwordReg == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = rootView.findViewById(id);
      if (textView4 == null) {
        break missingId;
      }

      // The cast needs the inflated root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new ActivityCodEntreBinding((RelativeLayout) rootView, backToReg, codOk, errorcod,
          passwordReg, textView4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
