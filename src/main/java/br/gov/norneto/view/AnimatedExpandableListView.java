/*
 * Expandable list whose animated expand and collapse calls set a fade on the rows before changing
 * the group; the layout animation runs on the next layout pass.
 */
package br.gov.norneto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.ExpandableListView;

/**
 * The side menu's list: its groups open and close with a short fade of the rows that show.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long DURATION = 200;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupAnimated(int groupPos) {
        animateRows();
        return expandGroup(groupPos);
    }

    public boolean collapseGroupAnimated(int groupPos) {
        // Collapsing a closed group returns false and skips the fade; expand has no such check, so
        // it fades even when the group is already open.
        if (!isGroupExpanded(groupPos)) {
            return false;
        }
        animateRows();
        return collapseGroup(groupPos);
    }

    private void animateRows() {
        AlphaAnimation fade = new AlphaAnimation(0.3f, 1f);
        fade.setDuration(DURATION);
        // A zero delay makes every row fade together, from 30 percent to full opacity over 200 ms.
        setLayoutAnimation(new LayoutAnimationController(fade, 0));
        scheduleLayoutAnimation();
    }
}
