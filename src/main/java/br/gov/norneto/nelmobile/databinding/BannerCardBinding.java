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
 * Binding for the banner card. contentLayout and getRoot() return the same view.
 */
public final class BannerCardBinding implements ViewBinding {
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

  private BannerCardBinding(@NonNull RelativeLayout rootView,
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
   * Searches start from this card's root, so ids it shares with the summary card resolve only to
   * this card's views.
   */
  @NonNull
  public static BannerCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The root is cast rather than looked up, because the child search skips the root. The cast
      // runs first, so a wrong root type throws ClassCastException before any missing-view
      // message.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      // The bannerItems id backs the itemsList field.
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

      return new BannerCardBinding((RelativeLayout) rootView, contentLayout, itemsList,
          captionText, headingText, extraText, infoText, labelText, statusText, subtitleText,
          trailingText);
    }
    // Reached only by a break. id is the first required view absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
