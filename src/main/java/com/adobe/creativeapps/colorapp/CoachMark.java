package com.adobe.creativeapps.colorapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Tutorial overlays laid over an activity's content: a full-screen one with a dismiss callback,
 * and a bubble with a title and a message placed below an anchor view. A tap removes either.
 */
public class CoachMark {

    public interface CoachMarkCallback {
        void onDismiss();
    }

    private final Activity mActivity;
    private View mShownView;

    public CoachMark(Activity activity) {
        mActivity = activity;
    }

    private ViewGroup getContentView() {
        return (ViewGroup) mActivity.findViewById(android.R.id.content);
    }

    public void showFullScreenCoachMark(final CoachMarkCallback cb, FrameLayout content) {
        removeMe();
        mShownView = content;
        // Clickable, so the overlay takes the touches meant for the screen beneath it.
        content.setClickable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMe();
                if (cb != null) {
                    cb.onDismiss();
                }
            }
        });
        getContentView().addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The bubble is centred under the anchor, gapPx below its bottom edge, and kept inside the
     * content view. The flag is part of the callers' signature; no caller sets it and it changes
     * nothing here.
     */
    public void showCoachMarks(String title, String message, View anchor, boolean flag, int gapPx) {
        removeMe();
        ViewGroup contentView = getContentView();
        View bubble = mActivity.getLayoutInflater().inflate(R.layout.coach_mark, contentView, false);
        ((TextView) bubble.findViewById(R.id.coach_mark_title)).setText(title);
        ((TextView) bubble.findViewById(R.id.coach_mark_message)).setText(message);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMe();
            }
        });

        // The anchor's position relative to the content view, both taken in window coordinates.
        int[] anchorPos = new int[2];
        int[] contentPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        contentView.getLocationInWindow(contentPos);
        int width = contentView.getWidth();
        bubble.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int left = anchorPos[0] - contentPos[0] + (anchor.getWidth() - bubble.getMeasuredWidth()) / 2;
        left = Math.max(0, Math.min(left, width - bubble.getMeasuredWidth()));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = left;
        lp.topMargin = anchorPos[1] - contentPos[1] + anchor.getHeight() + gapPx;
        mShownView = bubble;
        contentView.addView(bubble, lp);
    }

    public void removeMe() {
        if (mShownView != null && mShownView.getParent() != null) {
            ((ViewGroup) mShownView.getParent()).removeView(mShownView);
        }
        mShownView = null;
    }
}
