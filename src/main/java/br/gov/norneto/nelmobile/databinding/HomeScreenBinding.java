package br.gov.norneto.nelmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.gov.norneto.nelmobile.LayoutIds;
import br.gov.norneto.nelmobile.ViewIds;
import br.gov.norneto.view.FontTextView;

/**
 * Holds the home screen's views, each resolved once by bind. All fields are final, so a binding
 * never points at a different view later; binding the same root again gives a new object over the
 * same views.
 */
public final class HomeScreenBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final BannerCardBinding banner;

  @NonNull
  public final DetailsCardBinding details;

  @NonNull
  public final FooterCardBinding footer;

  @NonNull
  public final HeaderCardBinding header;

  @NonNull
  public final SearchBarBinding searchBar;

  @NonNull
  public final SummaryCardBinding summary;

  @NonNull
  public final FontTextView title;

  @NonNull
  public final ToolbarCardBinding toolbar;

  private HomeScreenBinding(@NonNull RelativeLayout rootView, @NonNull Button actionButton,
      @NonNull SearchBarBinding searchBar, @NonNull SummaryCardBinding summary,
      @NonNull DetailsCardBinding details, @NonNull HeaderCardBinding header,
      @NonNull FooterCardBinding footer, @NonNull ToolbarCardBinding toolbar,
      @NonNull BannerCardBinding banner, @NonNull FontTextView title) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.searchBar = searchBar;
    this.summary = summary;
    this.details = details;
    this.header = header;
    this.footer = footer;
    this.toolbar = toolbar;
    this.banner = banner;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The root is inflated with no parent, so layout params declared on the layout root have no
   * container to resolve against.
   */
  @NonNull
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added to it
   * directly.
   */
  @NonNull
  public static HomeScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root rather than parent, which bind needs as
    // its search root. Parent still supplies layout params, and the attach is done by hand below.
    View root = inflater.inflate(LayoutIds.homeScreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required view under rootView, or throws NullPointerException naming the first
   * absent id. rootView must be a RelativeLayout; the cast happens only after all lookups succeed.
   */
  @NonNull
  public static HomeScreenBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = ViewIds.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ViewIds.searchBar;
      View searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }
      // The nested bind runs as soon as its root is found. A view missing inside this card is
      // reported by the card's own bind, before the later ids here are checked.
      SearchBarBinding binding_searchBar = SearchBarBinding.bind(searchBar);

      id = ViewIds.summary;
      View summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }
      SummaryCardBinding binding_summary = SummaryCardBinding.bind(summary);

      id = ViewIds.details;
      View details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }
      DetailsCardBinding binding_details = DetailsCardBinding.bind(details);

      id = ViewIds.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      HeaderCardBinding binding_header = HeaderCardBinding.bind(header);

      id = ViewIds.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }
      FooterCardBinding binding_footer = FooterCardBinding.bind(footer);

      id = ViewIds.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarCardBinding binding_toolbar = ToolbarCardBinding.bind(toolbar);

      id = ViewIds.banner;
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      BannerCardBinding binding_banner = BannerCardBinding.bind(banner);

      id = ViewIds.title;
      // Ids reused inside the cards do not clash with this lookup, since each card resolves its
      // children from its own root.
      FontTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new HomeScreenBinding((RelativeLayout) rootView, actionButton, binding_searchBar,
          binding_summary, binding_details, binding_header, binding_footer, binding_toolbar,
          binding_banner, title);
    }
    // Reached only through a break, so id still holds the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
