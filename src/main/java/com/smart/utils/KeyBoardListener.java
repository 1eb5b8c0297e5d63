/*
 * assistActivity attaches a global layout listener to the first child of the activity's content
 * frame. On each layout pass, resizeContent compares the bottom of the visible frame with the last
 * value it saw and, when it changed, sets the child's height. The listener holds the instance, so
 * the instance lives as long as that view tree.
 */
package com.smart.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏时软键盘弹出不会缩小页面，这里把内容高度调整为可见区域的高度
 */
public class KeyBoardListener {
    private final View content;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new KeyBoardListener(activity);
    }

    private KeyBoardListener(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        // Call this after setContentView; otherwise the frame has no child and content is null.
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    private void resizeContent() {
        Rect rect = new Rect();
        content.getWindowVisibleDisplayFrame(rect);
        int usableHeight = rect.bottom;
        // Comparing with the previous bottom keeps the requestLayout below from causing endless
        // layout passes, because the next pass sees an unchanged value.
        if (usableHeight != usableHeightPrevious) {
            int fullHeight = content.getRootView().getHeight();
            // 可见区域少于四分之三时视为键盘弹出
            ViewGroup.LayoutParams params = content.getLayoutParams();
            // Worked case: with a 1920 px root and a visible bottom of 1100, 820 exceeds 480, so
            // the height becomes 1100. With a bottom of 1800, 120 does not exceed 480, so the view
            // fills its parent again.
            params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            content.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
