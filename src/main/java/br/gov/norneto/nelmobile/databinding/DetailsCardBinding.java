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
 * Binding for the details card. contentLayout and the root are the same view.
 */
public final class DetailsCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final LinearLayout itemsList;

  @NonNull
  public final FontTextView headingText;

  @NonNull
  public final FontTextView summaryText;

  @NonNull
  public final FontTextView valueText;

  @NonNull
  public final FontTextView trailingText;

  private DetailsCardBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull LinearLayout itemsList,
      @NonNull FontTextView headingText, @NonNull FontTextView summaryText,
      @NonNull FontTextView valueText, @NonNull FontTextView trailingText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.itemsList = itemsList;
    this.headingText = headingText;
    this.summaryText = summaryText;
    this.valueText = valueText;
    this.trailingText = trailingText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Children are searched under this card's root, so ids shared with the toolbar card stay within
   * their own card.
   */
  @NonNull
  public static DetailsCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // A root of another type fails here with ClassCastException, before any id is checked.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      // itemsList maps to the detailsItems id, not to an id named after the field.
      id = ViewIds.detailsItems;
      LinearLayout itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = ViewIds.headingText;
      FontTextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = ViewIds.summaryText;
      FontTextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = ViewIds.valueText;
      FontTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ViewIds.trailingText;
      FontTextView trailingText = ViewBindings.findChildViewById(rootView, id);
      if (trailingText == null) {
        break missingId;
      }

      return new DetailsCardBinding((RelativeLayout) rootView, contentLayout, itemsList,
          headingText, summaryText, valueText, trailingText);
    }
    // id is the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
