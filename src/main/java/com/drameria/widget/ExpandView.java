/*
 * Toggles the second child (content) between shown and hidden, with animations, whenever the first
 * child (header) is clicked. onFinishInflate calls initViews, which finds the two children, hides
 * the content and loads both animations. The expanded flag is shared by expand, collapse and the
 * click handler, and it flips when an animation starts, not when it ends. Visibility follows the
 * animations: expand shows the content before its animation runs, and collapse hides it only when
 * its animation ends.
 */
package com.drameria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class ExpandView extends LinearLayout {

    public ViewGroup header;

    public ViewGroup content;

    /**
     * Holds the state being moved toward, so isExpanded returns false while a collapse animation
     * is still showing the content.
     */
    public boolean expanded = false;
    public Animation expandAnimation;
    public Animation collapseAnimation;

    public ExpandView(Context context) {
        this(context, null);
    }

    public ExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing if already collapsed; needs initViews to have set content and
     * collapseAnimation.
     */
    public void collapse() {
        if (expanded) {
            expanded = false;
            // Cancels an expand animation still running, so a quick second click starts the
            // collapse at once.
            content.clearAnimation();
            content.startAnimation(collapseAnimation);
        }
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            content.clearAnimation();
            // A GONE view is not drawn, so its animation would never run: the content is shown first.
            content.setVisibility(VISIBLE);
            content.startAnimation(expandAnimation);
        }
    }

    // Expects exactly two children: the clickable header and the collapsible content.
    public final void initViews() {

        // With any other child count, header, content and both animations stay null and no click
        // handling is attached.
        if (getChildCount() != 2) {
            return;
        }
        header = (ViewGroup) getChildAt(0);
        content = (ViewGroup) getChildAt(1);
        // Matches the initial expanded value of false.
        content.setVisibility(View.GONE);
        // Toggles first, then reports the new state: a click while collapsed calls expand(), and
        // the listener receives true.
        header.setOnClickListener(view -> {
            if (expanded) {
                collapse();
            } else {
                expand();
            }

            if (expandClickListener != null) {
                expandClickListener.onExpandStateChanged(expanded);
            }
        });

        expandAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.expand);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // expand() has already shown the content; this keeps it shown at the end of the animation.
                content.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        collapseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.collapse);
        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // GONE also frees the content's space in the layout once it has slid away.
                content.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public interface OnExpandClickListener {
        void onExpandStateChanged(boolean isExpanded);
    }

    public OnExpandClickListener expandClickListener;

    public void setOnExpandClickListener(OnExpandClickListener onExpandClickListener) {
        this.expandClickListener = onExpandClickListener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Runs after the XML children have been added, so initViews can count them.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
