/*
 * Binds a header card whose RelativeLayout root serves as both the private root and the public
 * container. bind searches under the root for eleven required children, keeping the current id in
 * one local so a failed lookup can be reported by name. With every child found, it builds the
 * binding through the private constructor. The field set matches FooterCardBinding; only the
 * list's id differs.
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
 * Binding for the header card. container is the root itself, not a separate child.
 */
public final class HeaderCardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  /**
   * Read from ViewIds.headerItems. The other fields use ids that other cards share.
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
   * detailText and detailsText below are different fields, found with different ids. Both must be
   * present for bind to succeed.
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
   * Found with ViewIds.refundIdText. A layout without that view makes bind throw.
   */
  @NonNull
  public final FontTextView refundIdText;

  @NonNull
  public final FontTextView subtitleText;

  @NonNull
  public final FontTextView detailsText;

  /**
   * The argument order in bind must match these parameters one for one. Type checking cannot catch
   * a swap among the ten FontTextView parameters.
   */
  private HeaderCardBinding(@NonNull RelativeLayout rootView,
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

  /**
   * Returns the same RelativeLayout that container holds.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderCardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The cast runs ahead of the lookups, so a root of the wrong type fails at once with
      // ClassCastException.
      RelativeLayout container = (RelativeLayout) rootView;

      // Assigning id before the lookup means a break here leaves id equal to ViewIds.headerItems.
      // The code after the block relies on this to name the missing view.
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

      // Runs only if all eleven lookups found a view. The root is cast again here for the private
      // root field.
      return new HeaderCardBinding((RelativeLayout) rootView, container, itemsList,
          captionText, greetingText, descriptionText, detailText, refundInfoText, endToEndIdText,
          messageText, refundIdText, subtitleText, detailsText);
    }
    // The resource name comes from the same Resources as the root. The exception message joins it
    // to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
