/*
 * Gives typed access to the close_app_dialog layout: a CardView root holding cancel and confirm
 * Buttons and two TextViews, a title and a message. inflate produces the view tree and passes it
 * to bind, which finds the four children by id in a fixed order. A binding exists only when all
 * four are found; otherwise bind throws before construction, naming the first missing id.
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

public final class CloseAppDialogBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to CardView, and returned by getRoot.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button cancelCloseAppButton;

  @NonNull
  public final Button confirmCloseAppButton;

  @NonNull
  public final TextView globalMessageTitle;

  @NonNull
  public final TextView message;

  private CloseAppDialogBinding(@NonNull CardView rootView, @NonNull Button cancelCloseAppButton,
      @NonNull Button confirmCloseAppButton, @NonNull TextView globalMessageTitle,
      @NonNull TextView message) {
    this.rootView = rootView;
    this.cancelCloseAppButton = cancelCloseAppButton;
    this.confirmCloseAppButton = confirmCloseAppButton;
    this.globalMessageTitle = globalMessageTitle;
    this.message = message;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CloseAppDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloseAppDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root its layout params, but attaching is done only through the
    // explicit addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.close_app_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloseAppDialogBinding bind(@NonNull View rootView) {
    int id;
    // The checks run as cancel button, confirm button, title, message, and the first null result
    // ends the block.
    missingId: {
      id = R.id.cancelCloseAppButton;
      Button cancelCloseAppButton = (Button) rootView.findViewById(id);
      if (cancelCloseAppButton == null) {
        break missingId;
      }

      id = R.id.confirmCloseAppButton;
      Button confirmCloseAppButton = (Button) rootView.findViewById(id);
      if (confirmCloseAppButton == null) {
        break missingId;
      }

      id = R.id.globalMessageTitle;
      TextView globalMessageTitle = (TextView) rootView.findViewById(id);
      if (globalMessageTitle == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = (TextView) rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      // Reached only with all four children present; the root must be a CardView or this cast
      // throws.
      return new CloseAppDialogBinding((CardView) rootView, cancelCloseAppButton,
          confirmCloseAppButton, globalMessageTitle, message);
    }
    // For example, if only message is absent, id equals R.id.message here and the exception names
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
