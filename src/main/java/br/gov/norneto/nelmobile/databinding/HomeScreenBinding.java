/*
 * Creates or binds the home screen layout and exposes its button, a title text and seven nested
 * bindings for included bars and cards. The inflate methods build the view from
 * LayoutIds.homeScreen and hand it to bind. bind finds each included child by id and passes it to
 * the matching binding class's own bind, so one call checks the whole tree. The first required
 * view that is missing, here or inside a nested binding, ends binding with an exception.
 */
package br.gov.norneto.nelmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.gov.norneto.nelmobile.LayoutIds;
import br.gov.norneto.nelmobile.ViewIds;
import br.gov.norneto.view.FontTextView;

public final class HomeScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  /**
   * Field names and binding types do not pair up by name. pixSuccess holds a BannerCardBinding,
   * pixError a DetailsCardBinding, refundSuccess a FooterCardBinding, refundReceived a
   * HeaderCardBinding, pixReceived a SummaryCardBinding and refundError a ToolbarCardBinding.
   */
  @NonNull
  public final BannerCardBinding pixSuccess;

  @NonNull
  public final DetailsCardBinding pixError;

  @NonNull
  public final FooterCardBinding refundSuccess;

  @NonNull
  public final HeaderCardBinding refundReceived;

  @NonNull
  public final SearchBarBinding toolbar;

  @NonNull
  public final SummaryCardBinding pixReceived;

  @NonNull
  public final FontTextView notificationTitle;

  @NonNull
  public final ToolbarCardBinding refundError;

  /**
   * Parameters come in a different order from the field declarations. bind passes arguments
   * positionally in this order, so the two must be changed together.
   */
  private HomeScreenBinding(@NonNull RelativeLayout rootView, @NonNull Button actionButton,
      @NonNull SearchBarBinding toolbar, @NonNull SummaryCardBinding pixReceived,
      @NonNull DetailsCardBinding pixError, @NonNull HeaderCardBinding refundReceived,
      @NonNull FooterCardBinding refundSuccess, @NonNull ToolbarCardBinding refundError,
      @NonNull BannerCardBinding pixSuccess, @NonNull FontTextView notificationTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.toolbar = toolbar;
    this.pixReceived = pixReceived;
    this.pixError = pixError;
    this.refundReceived = refundReceived;
    this.refundSuccess = refundSuccess;
    this.refundError = refundError;
    this.pixSuccess = pixSuccess;
    this.notificationTitle = notificationTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the returned root is detached and has no
   * parent-supplied layout parameters.
   */
  @NonNull
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. Any parent given only supplies layout parameters, and
    // the view is added explicitly afterwards.
    View root = inflater.inflate(LayoutIds.homeScreen, parent, false);
    // When attachToParent is true, parent must not be null, because parent.addView would otherwise
    // throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeScreenBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = ViewIds.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // A failure inside SearchBarBinding.bind throws its own exception, naming an id inside the
      // search bar. It is not caught here and never reaches the missingId block.
      SearchBarBinding binding_toolbar = SearchBarBinding.bind(toolbar);

      id = ViewIds.pixReceived;
      View pixReceived = ViewBindings.findChildViewById(rootView, id);
      if (pixReceived == null) {
        break missingId;
      }
      // Each nested bind runs right after its include is found. A broken pixReceived card is
      // therefore reported before pixError is even looked up.
      SummaryCardBinding binding_pixReceived = SummaryCardBinding.bind(pixReceived);

      id = ViewIds.pixError;
      View pixError = ViewBindings.findChildViewById(rootView, id);
      if (pixError == null) {
        break missingId;
      }
      DetailsCardBinding binding_pixError = DetailsCardBinding.bind(pixError);

      id = ViewIds.refundReceived;
      View refundReceived = ViewBindings.findChildViewById(rootView, id);
      if (refundReceived == null) {
        break missingId;
      }
      HeaderCardBinding binding_refundReceived = HeaderCardBinding.bind(refundReceived);

      id = ViewIds.refundSuccess;
      View refundSuccess = ViewBindings.findChildViewById(rootView, id);
      if (refundSuccess == null) {
        break missingId;
      }
      FooterCardBinding binding_refundSuccess = FooterCardBinding.bind(refundSuccess);

      id = ViewIds.refundError;
      View refundError = ViewBindings.findChildViewById(rootView, id);
      if (refundError == null) {
        break missingId;
      }
      ToolbarCardBinding binding_refundError = ToolbarCardBinding.bind(refundError);

      id = ViewIds.pixSuccess;
      View pixSuccess = ViewBindings.findChildViewById(rootView, id);
      if (pixSuccess == null) {
        break missingId;
      }
      BannerCardBinding binding_pixSuccess = BannerCardBinding.bind(pixSuccess);

      id = ViewIds.notificationTitle;
      FontTextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup. A root that is not a RelativeLayout throws
      // ClassCastException only once all children were found.
      return new HomeScreenBinding((RelativeLayout) rootView, actionButton, binding_toolbar,
          binding_pixReceived, binding_pixError, binding_refundReceived, binding_refundSuccess, binding_refundError,
          binding_pixSuccess, notificationTitle);
    }
    // Only views looked up directly by this method reach this message. Missing views inside nested
    // cards are reported by those cards' bind methods.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
