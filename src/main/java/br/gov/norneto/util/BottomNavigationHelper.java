/*
 * Clears the selection of every item in a BottomNavigationView and makes each item always show its
 * label, by walking the item views inside its menu view.
 */
package br.gov.norneto.util;

import android.util.Log;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public abstract class BottomNavigationHelper {

    public static void resetNavigationItems(BottomNavigationView navView) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navView.getChildAt(0);
        BottomNavigationItemView itemView;

        // Any exception while casting or updating an item is logged and ends the loop early, so
        // the items after it stay unchanged.
        try {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                itemView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
                itemView.setChecked(false);
            }
        } catch (Exception e) {
            Log.e("Exception", e.getLocalizedMessage());
        }
    }
}
