/*
 * Binds the custom_dialog layout: a CardView root with an OK Button and two TextViews,
 * dialogContent and dialogTitel. inflate builds the tree and calls bind. bind finds the three
 * children by id in order and creates the binding only if each exists; otherwise it throws with
 * the resource name of the first missing id.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class CustomDialogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button customDialogOk;

  @NonNull
  public final TextView dialogContent;

  @NonNull
  public final TextView dialogTitel;

  /**
   * Private, so instances come only from bind, after every child has been checked for null.
   */
  private CustomDialogBinding(@NonNull CardView rootView, @NonNull Button customDialogOk,
      @NonNull TextView dialogContent, @NonNull TextView dialogTitel) {
    this.rootView = rootView;
    this.customDialogOk = customDialogOk;
    this.dialogContent = dialogContent;
    this.dialogTitel = dialogTitel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only through the addView below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.custom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The button is checked before the two TextViews, so it is reported first if several are
      // missing.
      id = R.id.customDialogOk;
      Button customDialogOk = (Button) rootView.findViewById(id);
      if (customDialogOk == null) {
        break missingId;
      }

      id = R.id.dialogContent;
      TextView dialogContent = (TextView) rootView.findViewById(id);
      if (dialogContent == null) {
        break missingId;
      }

      id = R.id.dialogTitel;
      TextView dialogTitel = (TextView) rootView.findViewById(id);
      if (dialogTitel == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a CardView, even when all ids
      // matched.
      return new CustomDialogBinding((CardView) rootView, customDialogOk, dialogContent,
          dialogTitel);
    }
    // Example: with dialogTitel missing, id holds R.id.dialogTitel and the message ends in
    // id/dialogTitel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
