/*
 * Stand-in for androidx.viewbinding.ViewBinding (the view binding runtime, not served here): the
 * one member the hand-written bindings in br.gov.norneto.nelmobile.databinding implement.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    /** The root view of the bound layout. */
    @NonNull
    View getRoot();
}
