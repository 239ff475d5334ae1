/*
 * Gives typed access to the views of the product purchase layout. A screen gets an instance in one
 * of two ways: it inflates the layout through either inflate method, or it passes an already
 * inflated view to bind. Both routes end in bind. There, each required child is looked up by id,
 * and the results are handed to the private constructor. The public fields then refer to views
 * inside the tree returned by getRoot.
 */
package no.evralia.cardboard.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import no.evralia.cardboard.R;
import no.evralia.cardboard.view.ParkoAppBar;
import no.evralia.cardboard.view.action_button.ActionContentContainer;

public final class ProductPurchaseBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ActionContentContainer actionContentContainer;

  @NonNull
  public final LinearLayout beaconWelcomeInformationContainer;

  @NonNull
  public final ImageView closeBeaconWelcomeMessageButton;

  @NonNull
  public final LinearLayout loadingScreen;

  @NonNull
  public final FrameLayout productPurchaseVariantDetailsFragmentContainer;

  @NonNull
  public final ParkoAppBar toolbar;

  private ProductPurchaseBinding(@NonNull RelativeLayout rootView,
      @NonNull ActionContentContainer actionContentContainer,
      @NonNull LinearLayout beaconWelcomeInformationContainer,
      @NonNull ImageView closeBeaconWelcomeMessageButton, @NonNull LinearLayout loadingScreen,
      @NonNull FrameLayout productPurchaseVariantDetailsFragmentContainer,
      @NonNull ParkoAppBar toolbar) {
    this.rootView = rootView;
    this.actionContentContainer = actionContentContainer;
    this.beaconWelcomeInformationContainer = beaconWelcomeInformationContainer;
    this.closeBeaconWelcomeMessageButton = closeBeaconWelcomeMessageButton;
    this.loadingScreen = loadingScreen;
    this.productPurchaseVariantDetailsFragmentContainer = productPurchaseVariantDetailsFragmentContainer;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attachment, so the root comes back unattached and its layout
    // parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because inflating with true would
    // return the parent rather than the new root. The parent, when given, then only supplies
    // layout parameters, and attaching is done explicitly below.
    View root = inflater.inflate(R.layout.product_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductPurchaseBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Labelled block: any failed lookup breaks out of it, skipping the return. The id variable
    // still holds the id that was not found, and the code after the block reports it.
    missingId: {
      id = no.evralia.parko.varberg.R.id.actionContentContainer;
      ActionContentContainer actionContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContentContainer == null) {
        break missingId;
      }

      id = no.evralia.parko.varberg.R.id.beacon_welcome_information_container;
      LinearLayout beaconWelcomeInformationContainer = ViewBindings.findChildViewById(rootView, id);
      if (beaconWelcomeInformationContainer == null) {
        break missingId;
      }

      id = no.evralia.parko.varberg.R.id.close_beacon_welcome_message_button;
      ImageView closeBeaconWelcomeMessageButton = ViewBindings.findChildViewById(rootView, id);
      if (closeBeaconWelcomeMessageButton == null) {
        break missingId;
      }

      id = no.evralia.parko.varberg.R.id.loading_screen;
      LinearLayout loadingScreen = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreen == null) {
        break missingId;
      }

      id = no.evralia.parko.varberg.R.id.product_purchase_variant_details_fragment_container;
      FrameLayout productPurchaseVariantDetailsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (productPurchaseVariantDetailsFragmentContainer == null) {
        break missingId;
      }

      id = no.evralia.parko.varberg.R.id.toolbar;
      ParkoAppBar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all six lookups returned a view; the cast requires the layout's root
      // element to be a RelativeLayout.
      return new ProductPurchaseBinding((RelativeLayout) rootView, actionContentContainer,
          beaconWelcomeInformationContainer, closeBeaconWelcomeMessageButton, loadingScreen,
          productPurchaseVariantDetailsFragmentContainer, toolbar);
    }
    // Turns the numeric id of the failed lookup into its full resource name, in the form
    // package:id/name, so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
