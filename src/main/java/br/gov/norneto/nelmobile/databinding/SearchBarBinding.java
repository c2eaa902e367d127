/*
 * Holds the views of a search bar. These are an AutoCompleteTextView input, eight ImageView icons
 * or buttons, a ProgressBar, a hint TextView, a nested results RelativeLayout and the
 * RelativeLayout root. bind looks up twelve children by id in a fixed order and throws at the
 * first one missing, naming it. containerLayout is never looked up, because it is the root cast to
 * RelativeLayout. A complete set goes to the private constructor.
 */
package br.gov.norneto.nelmobile.databinding;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.gov.norneto.nelmobile.ViewIds;

public final class SearchBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as the root. It is set by casting rootView, not by finding a child with an id.
   */
  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView clearIcon;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView filterIcon;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ImageView leadingIcon;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final ImageView micIcon;

  /**
   * A separate child found with ViewIds.resultsContainer, unlike containerLayout, which is the
   * root itself.
   */
  @NonNull
  public final RelativeLayout resultsContainer;

  @NonNull
  public final AutoCompleteTextView searchInput;

  @NonNull
  public final ImageView voiceIcon;

  /**
   * This parameter order, with searchInput first and containerLayout next to last, differs from
   * both the field order and the assignment order. bind passes arguments positionally in this
   * order, and with eight ImageView parameters a swap compiles without any error.
   */
  private SearchBarBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoCompleteTextView searchInput, @NonNull ImageView leadingIcon,
      @NonNull ImageView clearIcon, @NonNull ImageView voiceIcon, @NonNull ImageView micIcon,
      @NonNull ImageView filterIcon, @NonNull ImageView backIcon, @NonNull ImageView menuIcon,
      @NonNull ProgressBar loadingIndicator, @NonNull ImageView closeButton,
      @NonNull RelativeLayout resultsContainer, @NonNull RelativeLayout containerLayout,
      @NonNull TextView hintText) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.clearIcon = clearIcon;
    this.closeButton = closeButton;
    this.containerLayout = containerLayout;
    this.filterIcon = filterIcon;
    this.hintText = hintText;
    this.leadingIcon = leadingIcon;
    this.loadingIndicator = loadingIndicator;
    this.menuIcon = menuIcon;
    this.micIcon = micIcon;
    this.resultsContainer = resultsContainer;
    this.searchInput = searchInput;
    this.voiceIcon = voiceIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Unlike the card bindings, this method does no cast before the lookups. The first thing
      // checked is the input field.
      id = ViewIds.searchInput;
      AutoCompleteTextView searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ViewIds.leadingIcon;
      ImageView leadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (leadingIcon == null) {
        break missingId;
      }

      id = ViewIds.clearIcon;
      ImageView clearIcon = ViewBindings.findChildViewById(rootView, id);
      if (clearIcon == null) {
        break missingId;
      }

      id = ViewIds.voiceIcon;
      ImageView voiceIcon = ViewBindings.findChildViewById(rootView, id);
      if (voiceIcon == null) {
        break missingId;
      }

      id = ViewIds.micIcon;
      ImageView micIcon = ViewBindings.findChildViewById(rootView, id);
      if (micIcon == null) {
        break missingId;
      }

      id = ViewIds.filterIcon;
      ImageView filterIcon = ViewBindings.findChildViewById(rootView, id);
      if (filterIcon == null) {
        break missingId;
      }

      id = ViewIds.backIcon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = ViewIds.menuIcon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      // The one ProgressBar lookup. A view with this id but another type would fail the assignment
      // with ClassCastException rather than break out.
      id = ViewIds.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = ViewIds.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ViewIds.resultsContainer;
      RelativeLayout resultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (resultsContainer == null) {
        break missingId;
      }

      // The cast sits between the lookups, so it runs only after eleven children were found. A
      // missing earlier view is reported by id even when the root has the wrong type.
      RelativeLayout containerLayout = (RelativeLayout) rootView;

      id = ViewIds.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      // Reached once all twelve lookups succeeded and the root cast passed.
      return new SearchBarBinding((RelativeLayout) rootView, searchInput, leadingIcon, clearIcon,
          voiceIcon, micIcon, filterIcon, backIcon, menuIcon, loadingIndicator, closeButton,
          resultsContainer, containerLayout, hintText);
    }
    // Because id was set just before the failing lookup, the name reported is the one that
    // returned null. An id found earlier is never reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
