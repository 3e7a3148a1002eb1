/*
 * A TextView styled as a badge that sits over a corner of another view. The constructor sets the
 * text style and a rounded background, hides the badge and then wraps the target. The setters
 * rebuild either the layout params or the background, and toggle switches visibility using the
 * badgeShown flag rather than the view's actual visibility.
 */
package com.ul.truckman.view.component.hint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：a small rounded label (e.g. a count) drawn over a corner of another view. The target view
 * is moved into a FrameLayout that takes its place in its parent, so the badge can sit on top of
 * it. The badge starts hidden; toggle shows or hides it.
 */
public class BadgeView extends TextView {
    /**
     * This is the only position applyLayoutParams handles; any other value leaves the badge at the
     * FrameLayout default with no margins.
     */
    public static final int POSITION_TOP_LEFT = 1;

    private static final int DEFAULT_MARGIN_DIP = 5;
    private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
    private static final int DEFAULT_PADDING_DIP = 5;
    private static final int DEFAULT_BADGE_COLOR = Color.RED;

    private int badgePosition = POSITION_TOP_LEFT;
    private int badgeMarginH;
    private int badgeMarginV;
    private int badgeColor = DEFAULT_BADGE_COLOR;
    private boolean badgeShown;

    public BadgeView(Context context, View target) {
        super(context);
        // Both margins start at 5dp converted with the screen density, which is 10 px at density
        // 2.0.
        badgeMarginH = dipToPixels(DEFAULT_MARGIN_DIP);
        badgeMarginV = badgeMarginH;
        int padding = dipToPixels(DEFAULT_PADDING_DIP);
        setPadding(padding, 0, padding, 0);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setGravity(Gravity.CENTER);
        setBackgroundDrawable(makeBackground());
        // Starting GONE matches badgeShown being false, so the first toggle shows the badge.
        setVisibility(View.GONE);
        // This must be the last step. It puts the badge into the layout, and it needs the target
        // to already be attached to a ViewGroup parent.
        applyTo(target);
    }

    /**
     * Puts the target and this badge together in a FrameLayout at the target's place.
     */
    private void applyTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index and layout params are read before the target is removed, so the container
        // takes exactly the target's slot and sizing; a LinearLayout child at index 2 with a
        // weight leaves a container at index 2 with the same weight.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        // The target fills the container, and the badge, added after it, is drawn on top of it.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An unknown position is ignored, so lp stays WRAP_CONTENT with the default gravity and no
        // margins.
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
                break;
        }
        setLayoutParams(lp);
    }

    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
        // The params are rebuilt from scratch each time, so the position and the margins are
        // always applied together.
        applyLayoutParams();
    }

    /**
     * 角标距目标边缘的距离（像素）
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        this.badgeMarginH = horizontal;
        this.badgeMarginV = vertical;
        applyLayoutParams();
    }

    public void setBadgeBackgroundColor(int badgeColor) {
        this.badgeColor = badgeColor;
        // A new drawable is built each time, and the corner radius stays at 8dp.
        setBackgroundDrawable(makeBackground());
    }

    /**
     * 显示/隐藏角标，分别播放 animIn / animOut（可为 null）
     */
    public void toggle(Animation animIn, Animation animOut) {
        // The branch follows badgeShown, so setting the visibility from anywhere other than toggle
        // puts the flag and the view out of step.
        if (badgeShown) {
            if (animOut != null) {
                startAnimation(animOut);
            }
            setVisibility(View.GONE);
            badgeShown = false;
        } else {
            // The badge is made visible before the in animation starts, so the animation has
            // something to draw.
            setVisibility(View.VISIBLE);
            if (animIn != null) {
                startAnimation(animIn);
            }
            badgeShown = true;
        }
    }

    private GradientDrawable makeBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dipToPixels(DEFAULT_CORNER_RADIUS_DIP));
        drawable.setColor(badgeColor);
        return drawable;
    }

    private int dipToPixels(int dip) {
        // applyDimension returns a float and the cast truncates it, so 5dp at density 1.5 is 7.5
        // and gives 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
