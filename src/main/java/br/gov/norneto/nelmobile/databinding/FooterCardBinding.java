/*
 * Wraps a footer card whose root must be a RelativeLayout, kept as both the private root and the
 * public container. bind looks up eleven descendants one after another and stops at the first one
 * missing, throwing with its resource name. When all are present it passes them to the private
 * constructor. Every field is final, so a binding keeps pointing at the same view objects for its
 * whole life.
 */
package br.gov.norneto.nelmobile.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.gov.norneto.nelmobile.ViewIds;
import br.gov.norneto.view.FontTextView;

/**
 * Binding for the footer card. container refers to the root view rather than a child found by
 * id.
 */
public final class FooterCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  /**
   * Taken from ViewIds.footerItems. HeaderCardBinding has an identical field set but uses
   * ViewIds.headerItems here.
   */
  @NonNull
  public final LinearLayout itemsList;

  @NonNull
  public final FontTextView captionText;

  @NonNull
  public final FontTextView greetingText;

  @NonNull
  public final FontTextView descriptionText;

  /**
   * Separate from detailsText below. The two are found with ViewIds.detailText and
   * ViewIds.detailsText, and using the wrong one compiles but reads the other view.
   */
  @NonNull
  public final FontTextView detailText;

  @NonNull
  public final FontTextView refundInfoText;

  @NonNull
  public final FontTextView endToEndIdText;

  @NonNull
  public final FontTextView messageText;

  /**
   * Found with ViewIds.refundIdText. Unlike the banner and summary cards, this card requires it.
   */
  @NonNull
  public final FontTextView refundIdText;

  @NonNull
  public final FontTextView subtitleText;

  @NonNull
  public final FontTextView detailsText;

  /**
   * bind passes arguments by position. With ten FontTextView parameters in a row, a swapped pair
   * still compiles and assigns the wrong view to a field.
   */
  private FooterCardBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull LinearLayout itemsList,
      @NonNull FontTextView captionText, @NonNull FontTextView greetingText,
      @NonNull FontTextView descriptionText, @NonNull FontTextView detailText,
      @NonNull FontTextView refundInfoText, @NonNull FontTextView endToEndIdText,
      @NonNull FontTextView messageText, @NonNull FontTextView refundIdText,
      @NonNull FontTextView subtitleText, @NonNull FontTextView detailsText) {
    this.rootView = rootView;
    this.container = container;
    this.itemsList = itemsList;
    this.captionText = captionText;
    this.greetingText = greetingText;
    this.descriptionText = descriptionText;
    this.detailText = detailText;
    this.refundInfoText = refundInfoText;
    this.endToEndIdText = endToEndIdText;
    this.messageText = messageText;
    this.refundIdText = refundIdText;
    this.subtitleText = subtitleText;
    this.detailsText = detailsText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The unchecked cast runs before the first lookup. A root that is not a RelativeLayout fails
      // with ClassCastException, not with a missing-id message.
      RelativeLayout container = (RelativeLayout) rootView;

      id = ViewIds.footerItems;
      LinearLayout itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = ViewIds.captionText;
      FontTextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ViewIds.greetingText;
      FontTextView greetingText = ViewBindings.findChildViewById(rootView, id);
      if (greetingText == null) {
        break missingId;
      }

      id = ViewIds.descriptionText;
      FontTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // This lookup and the detailsText lookup below use two distinct ids, so both views must
      // exist in the layout.
      id = ViewIds.detailText;
      FontTextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ViewIds.refundInfoText;
      FontTextView refundInfoText = ViewBindings.findChildViewById(rootView, id);
      if (refundInfoText == null) {
        break missingId;
      }

      id = ViewIds.endToEndIdText;
      FontTextView endToEndIdText = ViewBindings.findChildViewById(rootView, id);
      if (endToEndIdText == null) {
        break missingId;
      }

      id = ViewIds.messageText;
      FontTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = ViewIds.refundIdText;
      FontTextView refundIdText = ViewBindings.findChildViewById(rootView, id);
      if (refundIdText == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      FontTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.detailsText;
      FontTextView detailsText = ViewBindings.findChildViewById(rootView, id);
      if (detailsText == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new FooterCardBinding((RelativeLayout) rootView, container, itemsList,
          captionText, greetingText, descriptionText, detailText, refundInfoText, endToEndIdText,
          messageText, refundIdText, subtitleText, detailsText);
    }
    // id holds the last value assigned before the break, which is the id whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
