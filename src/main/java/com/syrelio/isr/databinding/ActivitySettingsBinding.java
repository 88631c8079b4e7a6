/*
 * Binds the activity_settings layout, whose root is a RelativeLayout, to typed fields for a
 * confirm Button, an EditText, three TextViews and the root itself as container. inflate builds
 * the layout and passes it to bind. bind checks each child id in turn and either returns a binding
 * with every field set or throws, naming the first view it could not find.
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

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button confirm;

  /**
   * The same object as rootView: bind assigns the root here instead of searching for a child.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView passwordCod;

  @NonNull
  public final EditText passwordContent;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final TextView title;

  private ActivitySettingsBinding(@NonNull RelativeLayout rootView, @NonNull Button confirm,
      @NonNull RelativeLayout container, @NonNull TextView passwordCod,
      @NonNull EditText passwordContent, @NonNull TextView textView1, @NonNull TextView title) {
    this.rootView = rootView;
    this.confirm = confirm;
    this.container = container;
    this.passwordCod = passwordCod;
    this.passwordContent = passwordContent;
    this.textView1 = textView1;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only reads layout params from parent; attaching is done by addView below, so
    // parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup jumps past the return to the throw below, with id still set to the lookup
    // that failed.
    missingId: {
      id = R.id.confirm;
      Button confirm = (Button) rootView.findViewById(id);
      if (confirm == null) {
        break missingId;
      }

      // Needs no lookup or null check because it is the root passed in; the cast throws a
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.passwordCod;
      TextView passwordCod = (TextView) rootView.findViewById(id);
      if (passwordCod == null) {
        break missingId;
      }

      id = R.id.passwordContent;
      EditText passwordContent = (EditText) rootView.findViewById(id);
      if (passwordContent == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = (TextView) rootView.findViewById(id);
      if (textView1 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((RelativeLayout) rootView, confirm, container, passwordCod,
          passwordContent, textView1, title);
    }
    // Example: if passwordContent is absent, id equals R.id.passwordContent here and the message
    // ends with id/passwordContent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
