/*
 * Inflates the bottom sheet list dialog layout and looks up its two children. inflate creates the
 * view tree and passes the root to bind. bind finds the close button and the list container by id
 * and builds the binding only when it finds both. A missing child ends in a NullPointerException
 * naming the resource of the missing id, so removing or renaming either id in the layout fails at
 * bind time instead of on first use.
 */
package no.evralia.cardboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import no.evralia.cardboard.R;

/**
 * View binding for the bottom sheet list dialog layout, holding the root and each required child
 * view found by id.
 */
public final class BottomSheetListDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dialogListCloseButton;

  @NonNull
  public final LinearLayout dialogListContainer;

  private BottomSheetListDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView dialogListCloseButton, @NonNull LinearLayout dialogListContainer) {
    this.rootView = rootView;
    this.dialogListCloseButton = dialogListCloseButton;
    this.dialogListContainer = dialogListContainer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added by hand, so when attachToParent is true the parent must
    // not be null.
    View root = inflater.inflate(R.layout.bottom_sheet_list_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetListDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break from this block leaves id holding the
    // first child that was not found.
    missingId: {
      id = R.id.dialogListCloseButton;
      ImageView dialogListCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogListCloseButton == null) {
        break missingId;
      }

      id = R.id.dialogListContainer;
      LinearLayout dialogListContainer = ViewBindings.findChildViewById(rootView, id);
      if (dialogListContainer == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout's top element must be one.
      return new BottomSheetListDialogBinding((LinearLayout) rootView, dialogListCloseButton,
          dialogListContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
