/*
 * A frame that holds a page's panel views. addViewHolder hands the panel to addToParent together
 * with its owner, and getLastViewHolderContentView finds the panel view on top.
 */
package com.book.bo.weird.talk.ground.views.abs_view_panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The container a page stacks its panels in; the last panel view added is the one on top.
 */
public class ViewPanelRootView extends FrameLayout {

    public ViewPanelRootView(Context context) {
        super(context);
    }

    public ViewPanelRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows panel as the first one, owned by owner: removing it calls owner.removeAllFromParent. */
    public void addViewHolder(ViewPanelProxy owner, ViewPanelProxy panel) {
        panel.addToParent(owner);
    }

    public ViewPanelView getLastViewHolderContentView() {
        // Walks from the last child down because later children of a FrameLayout draw on top.
        // Other kinds of child are skipped, and null means no panel view is present.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ViewPanelView) return (ViewPanelView) child;
        }
        return null;
    }
}
