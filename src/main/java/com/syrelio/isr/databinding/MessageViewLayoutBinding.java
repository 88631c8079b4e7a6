/*
 * Exposes the views of message_view_layout, a LinearLayout root with close and confirm Buttons and
 * a messageContent TextView. The binding comes either from inflate, which creates the tree and
 * forwards it, or from bind on an existing tree. bind returns only after all three views are
 * resolved.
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

public final class MessageViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeMessageButton;

  @NonNull
  public final Button confirmMessageButton;

  @NonNull
  public final TextView messageContent;

  private MessageViewLayoutBinding(@NonNull LinearLayout rootView,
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
  public static MessageViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the root is added to parent only when attachToParent is true, and
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.message_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageViewLayoutBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // After a null lookup the break skips the remaining ones, so id names exactly the first ID
    // that failed. For example, it names confirmMessageButton when the close button is present but
    // the confirm button is not.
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

      id = R.id.messageContent;
      TextView messageContent = rootView.findViewById(id);
      if (messageContent == null) {
        break missingId;
      }

      return new MessageViewLayoutBinding((LinearLayout) rootView, closeMessageButton,
          confirmMessageButton, messageContent);
    }
    // getResourceName gives the package-qualified name of id for the message, and itself throws
    // Resources.NotFoundException for an unknown ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
