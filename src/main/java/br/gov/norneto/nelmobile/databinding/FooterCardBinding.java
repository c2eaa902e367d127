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
 * Binding for the footer card. contentLayout refers to the root view rather than a child found by
 * id.
 */
public final class FooterCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LinearLayout itemsList;

  @NonNull
  public final FontTextView captionText;

  @NonNull
  public final FontTextView headingText;

  @NonNull
  public final FontTextView descriptionText;

  @NonNull
  public final FontTextView detailText;

  @NonNull
  public final FontTextView infoText;

  @NonNull
  public final FontTextView labelText;

  @NonNull
  public final FontTextView messageText;

  @NonNull
  public final FontTextView noteText;

  @NonNull
  public final FontTextView subtitleText;

  @NonNull
  public final FontTextView trailingText;

  private FooterCardBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull LinearLayout itemsList,
      @NonNull FontTextView captionText, @NonNull FontTextView headingText,
      @NonNull FontTextView descriptionText, @NonNull FontTextView detailText,
      @NonNull FontTextView infoText, @NonNull FontTextView labelText,
      @NonNull FontTextView messageText, @NonNull FontTextView noteText,
      @NonNull FontTextView subtitleText, @NonNull FontTextView trailingText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.itemsList = itemsList;
    this.captionText = captionText;
    this.headingText = headingText;
    this.descriptionText = descriptionText;
    this.detailText = detailText;
    this.infoText = infoText;
    this.labelText = labelText;
    this.messageText = messageText;
    this.noteText = noteText;
    this.subtitleText = subtitleText;
    this.trailingText = trailingText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The search starts at this card's root, so the text ids it shares with the header card cannot
   * pick up the header's views.
   */
  @NonNull
  public static FooterCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Done before any lookup. If the root is not a RelativeLayout, ClassCastException is thrown
      // and no id is reported.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      // itemsList is looked up by footerItems, an id specific to this card.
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

      id = ViewIds.headingText;
      FontTextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = ViewIds.descriptionText;
      FontTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = ViewIds.detailText;
      FontTextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ViewIds.infoText;
      FontTextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = ViewIds.labelText;
      FontTextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = ViewIds.messageText;
      FontTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = ViewIds.noteText;
      FontTextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      FontTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // All eleven children must exist. Any null stops the block at that id.
      id = ViewIds.trailingText;
      FontTextView trailingText = ViewBindings.findChildViewById(rootView, id);
      if (trailingText == null) {
        break missingId;
      }

      return new FooterCardBinding((RelativeLayout) rootView, contentLayout, itemsList,
          captionText, headingText, descriptionText, detailText, infoText, labelText,
          messageText, noteText, subtitleText, trailingText);
    }
    // Runs only after a break. id holds the last value assigned, which is the first id not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
