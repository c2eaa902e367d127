/*
 * Collects a toolbar card's views: its RelativeLayout root, also exposed as container, a
 * LinearLayout list and four text views. bind checks the five children in a fixed order and throws
 * on the first one missing, reporting its id by name. Otherwise it passes them to the private
 * constructor. The fields match DetailsCardBinding apart from the list's id.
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
 * Binding for the toolbar card. container is the same object as the root.
 */
public final class ToolbarCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  /**
   * Looked up with ViewIds.toolbarItems. DetailsCardBinding reads the same field from
   * ViewIds.detailsItems.
   */
  @NonNull
  public final LinearLayout itemsList;

  @NonNull
  public final FontTextView greetingText;

  @NonNull
  public final FontTextView errorText;

  @NonNull
  public final FontTextView valueText;

  @NonNull
  public final FontTextView detailsText;

  /**
   * Parameters must line up with the positional call in bind. Four of them are FontTextView, so a
   * mismatch compiles unnoticed.
   */
  private ToolbarCardBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull LinearLayout itemsList,
      @NonNull FontTextView greetingText, @NonNull FontTextView errorText,
      @NonNull FontTextView valueText, @NonNull FontTextView detailsText) {
    this.rootView = rootView;
    this.container = container;
    this.itemsList = itemsList;
    this.greetingText = greetingText;
    this.errorText = errorText;
    this.valueText = valueText;
    this.detailsText = detailsText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The cast comes before every lookup, so a root of another type ends in ClassCastException
      // with no id reported.
      RelativeLayout container = (RelativeLayout) rootView;

      id = ViewIds.toolbarItems;
      LinearLayout itemsList = ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = ViewIds.greetingText;
      FontTextView greetingText = ViewBindings.findChildViewById(rootView, id);
      if (greetingText == null) {
        break missingId;
      }

      id = ViewIds.errorText;
      FontTextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = ViewIds.valueText;
      FontTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = ViewIds.detailsText;
      FontTextView detailsText = ViewBindings.findChildViewById(rootView, id);
      if (detailsText == null) {
        break missingId;
      }

      return new ToolbarCardBinding((RelativeLayout) rootView, container, itemsList,
          greetingText, errorText, valueText, detailsText);
    }
    // Example: if valueText is missing, id was last set to ViewIds.valueText. That id's resource
    // name is what the message shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
