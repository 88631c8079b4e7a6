/*
 * Binds the fragment_login_sms_not_approve layout: a FrameLayout root holding two Buttons and two
 * TextViews, each exposed as a final public field. inflate creates the view tree and passes its
 * root to bind. bind can also be called directly on a tree inflated elsewhere, and either way the
 * object is constructed only after every view is found.
 */
package com.syrelio.isr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syrelio.isr.R;

public final class FragmentLoginSmsNotApproveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button realisedLSmsBtn;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final Button updateDtlESUBtn;

  private FragmentLoginSmsNotApproveBinding(@NonNull FrameLayout rootView,
      @NonNull Button realisedLSmsBtn, @NonNull TextView textView13, @NonNull TextView textView7,
      @NonNull Button updateDtlESUBtn) {
    this.rootView = rootView;
    this.realisedLSmsBtn = realisedLSmsBtn;
    this.textView13 = textView13;
    this.textView7 = textView7;
    this.updateDtlESUBtn = updateDtlESUBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginSmsNotApproveBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attachment; the caller is then responsible for adding getRoot
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginSmsNotApproveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by addView below rather than by the inflater, so bind receives the layout
    // root even when attaching. Passing attachToParent true with a null parent throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_login_sms_not_approve, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginSmsNotApproveBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.realisedLSmsBtn;
      Button realisedLSmsBtn = rootView.findViewById(id);
      if (realisedLSmsBtn == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = rootView.findViewById(id);
      if (textView13 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = rootView.findViewById(id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.updateDtlESUBtn;
      Button updateDtlESUBtn = rootView.findViewById(id);
      if (updateDtlESUBtn == null) {
        break missingId;
      }

      return new FragmentLoginSmsNotApproveBinding((FrameLayout) rootView, realisedLSmsBtn,
          textView13, textView7, updateDtlESUBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the ID held when the block was left, e.g. the
    // textView7 entry if only that lookup failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
