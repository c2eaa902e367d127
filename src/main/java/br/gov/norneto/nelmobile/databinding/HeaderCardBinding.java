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
 * Binding for the header card. contentLayout is the root itself, not a separate child.
 */
public final class HeaderCardBinding implements ViewBinding {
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

  private HeaderCardBinding(@NonNull RelativeLayout rootView,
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
   * Every lookup is scoped to this card's root. The footer card uses the same text ids, and each
   * card still gets only its own views.
   */
  @NonNull
  public static HeaderCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The root is cast rather than searched for, since the child search never returns the root.
      // The cast runs first, so a wrong root type throws ClassCastException before any
      // missing-view check.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      // The itemsList field is found by the headerItems id; other cards use their own items id for
      // the same field.
      id = ViewIds.headerItems;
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

      // Last required child. Only when all eleven lookups succeed is the binding built.
      id = ViewIds.trailingText;
      FontTextView trailingText = ViewBindings.findChildViewById(rootView, id);
      if (trailingText == null) {
        break missingId;
      }

      return new HeaderCardBinding((RelativeLayout) rootView, contentLayout, itemsList,
          captionText, headingText, descriptionText, detailText, infoText, labelText,
          messageText, noteText, subtitleText, trailingText);
    }
    // Reached only through a break. id then names the first view absent in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
