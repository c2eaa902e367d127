/*
 * Gives typed access to the views of one banner card, and only the static bind method builds it.
 * bind requires a RelativeLayout root, which becomes both the private root and the public
 * container field. It then looks up nine children in a fixed order and passes them to the private
 * constructor. The first child it cannot find ends binding with an exception that names that
 * child's id, so every field of a returned instance holds a view.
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
 * Binding for the banner card. container and getRoot() return the same view.
 */
public final class BannerCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  /**
   * Found with ViewIds.bannerItems rather than an id named after the field. SummaryCardBinding
   * declares the same field but fills it from ViewIds.summaryItems.
   */
  @NonNull
  public final LinearLayout itemsList;

  @NonNull
  public final FontTextView captionText;

  @NonNull
  public final FontTextView greetingText;

  @NonNull
  public final FontTextView extraText;

  @NonNull
  public final FontTextView refundInfoText;

  @NonNull
  public final FontTextView endToEndIdText;

  @NonNull
  public final FontTextView messageText;

  @NonNull
  public final FontTextView subtitleText;

  @NonNull
  public final FontTextView detailsText;

  /**
   * bind passes the arguments by position, so it must follow this parameter order exactly. Because
   * most parameters are FontTextView, swapping two of them still compiles and stores the wrong
   * view.
   */
  private BannerCardBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull LinearLayout itemsList,
      @NonNull FontTextView captionText, @NonNull FontTextView greetingText,
      @NonNull FontTextView extraText, @NonNull FontTextView refundInfoText,
      @NonNull FontTextView endToEndIdText, @NonNull FontTextView messageText,
      @NonNull FontTextView subtitleText, @NonNull FontTextView detailsText) {
    this.rootView = rootView;
    this.container = container;
    this.itemsList = itemsList;
    this.captionText = captionText;
    this.greetingText = greetingText;
    this.extraText = extraText;
    this.refundInfoText = refundInfoText;
    this.endToEndIdText = endToEndIdText;
    this.messageText = messageText;
    this.subtitleText = subtitleText;
    this.detailsText = detailsText;
  }

  /**
   * Returns the view given to bind, which is also what container refers to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The cast runs before any lookup. A root that is not a RelativeLayout therefore throws
      // ClassCastException, not the missing-view message.
      RelativeLayout container = (RelativeLayout) rootView;

      // id is set before each lookup so that, after a break, it still holds the failing id. For
      // example, a card with no captionText breaks while id equals ViewIds.captionText.
      id = ViewIds.bannerItems;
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

      id = ViewIds.extraText;
      FontTextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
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

      // Reached only after all nine lookups returned a view.
      return new BannerCardBinding((RelativeLayout) rootView, container, itemsList,
          captionText, greetingText, extraText, refundInfoText, endToEndIdText, messageText, subtitleText,
          detailsText);
    }
    // getResourceName turns the numeric id into its resource name, so the message shows a readable
    // name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
