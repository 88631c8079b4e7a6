/*
 * Inflates the phone message layout and keeps its LinearLayout root, two buttons and a message
 * text view as final fields for callers to read. inflate builds the view tree from the layout
 * resource, and bind finds the three child views by ID and builds the instance.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class PhoneMessageViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeMessageButton;

  @NonNull
  public final Button confirmMessageButton;

  @NonNull
  public final TextView messageContent;

  private PhoneMessageViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeMessageButton, @NonNull Button confirmMessageButton,
      @NonNull TextView messageContent) {
    this.rootView = rootView;
    this.closeMessageButton = closeMessageButton;
    this.confirmMessageButton = confirmMessageButton;
    this.messageContent = messageContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneMessageViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument inflate with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneMessageViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.phone_message_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneMessageViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.closeMessageButton;
      Button closeMessageButton = rootView.findViewById(id);
      if (closeMessageButton == null) {
        break missingId;
      }

      id = R.id.confirmMessageButton;
      Button confirmMessageButton = rootView.findViewById(id);
      if (confirmMessageButton == null) {
        break missingId;
      }

      // The message text view is looked up last. If several views are missing, the error names the
      // first absent button, and it names this view only when both buttons were found.
      id = R.id.messageContent;
      TextView messageContent = rootView.findViewById(id);
      if (messageContent == null) {
        break missingId;
      }

      return new PhoneMessageViewLayoutBinding((LinearLayout) rootView, closeMessageButton,
          confirmMessageButton, messageContent);
    }
    // A missing view is reported as a NullPointerException carrying the resource name of the ID
    // that failed, for example a name ending in id/messageContent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
