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
 * Binding for the summary card. contentLayout is the same object as the root.
 */
public final class SummaryCardBinding implements ViewBinding {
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
  public final FontTextView extraText;

  @NonNull
  public final FontTextView infoText;

  @NonNull
  public final FontTextView labelText;

  @NonNull
  public final FontTextView statusText;

  @NonNull
  public final FontTextView subtitleText;

  @NonNull
  public final FontTextView trailingText;

  private SummaryCardBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull LinearLayout itemsList,
      @NonNull FontTextView captionText, @NonNull FontTextView headingText,
      @NonNull FontTextView extraText, @NonNull FontTextView infoText,
      @NonNull FontTextView labelText, @NonNull FontTextView statusText,
      @NonNull FontTextView subtitleText, @NonNull FontTextView trailingText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.itemsList = itemsList;
    this.captionText = captionText;
    this.headingText = headingText;
    this.extraText = extraText;
    this.infoText = infoText;
    this.labelText = labelText;
    this.statusText = statusText;
    this.subtitleText = subtitleText;
    this.trailingText = trailingText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups start at this card's root, so ids shared with other cards (captionText, headingText,
   * infoText and others) resolve only inside this card.
   */
  @NonNull
  public static SummaryCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Cast before any lookup. A root that is not a RelativeLayout throws ClassCastException
      // instead of the missing-view message.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      // The itemsList field is bound to the summaryItems id; the field name does not match the id
      // searched for in the layout.
      id = ViewIds.summaryItems;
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

      id = ViewIds.extraText;
      FontTextView extraText = ViewBindings.findChildViewById(rootView, id);
      if (extraText == null) {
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

      id = ViewIds.statusText;
      FontTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      FontTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.trailingText;
      FontTextView trailingText = ViewBindings.findChildViewById(rootView, id);
      if (trailingText == null) {
        break missingId;
      }

      return new SummaryCardBinding((RelativeLayout) rootView, contentLayout, itemsList,
          captionText, headingText, extraText, infoText, labelText, statusText, subtitleText,
          trailingText);
    }
    // Reached only by a break, so id is the first one not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
