/*
 * Slides a view from one of three offsets into its resting place over 500 ms, then makes it
 * visible at once or, when hiding, gone after a 500 ms delay. One lazily made instance holds a
 * builder that makes a new TranslateAnimation on each call, so setting the duration on one never
 * touches another.
 */
package com.ul.truckman.util;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    private AnimationBuilder animationBuilder;

    /**
     * Pull codes for getAnimation; any other value makes it return null.
     */
    public static final int PULL_DOWN = 0x01;
    public static final int PULL_UP = 0x02;
    public static final int PULL_RIGHT = 0x03;

    private static AnimationHelper instance;

    /**
     * Creates the instance and its builder on the first call and returns that same one afterwards.
     */
    public static final AnimationHelper getInstance() {
        if (instance == null) {
            instance = new AnimationHelper();
            instance.animationBuilder = new AnimationBuilder();
        }
        return instance;
    }

    /**
     * 显示一个需要动画显示的View,调用该方法意味着该view之前已经设置了Visibility，并且已经为Gone
     *
     * @param view          需要显示的view
     * @param animationCode 需要显示的动画效果
     */

    public void showViewWithAnimation(View view, int animationCode) {
        Animation animation = animationBuilder.getAnimation(animationCode);
        if (animation != null) {
            animation.setDuration(500);
            view.startAnimation(animation);
        } else {
            Log.d("anim", "animationCode error,can't find this animation");
        }
        // Runs even when no animation matched, so an unknown code still shows the view, just
        // without motion.
        view.setVisibility(View.VISIBLE);
    }


    public void hideViewWithAnimation(final View view, int animationCode) {
        Animation animation = animationBuilder.getAnimation(animationCode);
        if (animation != null) {
            animation.setDuration(500);
            view.startAnimation(animation);
        } else {
            Log.d("anim", "animationCode error,can't find this animation");
        }
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        };
        // The 500 ms delay matches the animation duration, so the view goes GONE when the slide
        // ends.
        handler.postDelayed(runnable, 500);
    }

    private static class AnimationBuilder {

        public Animation getAnimation(int animationCode) {
            Animation result = null;
            switch (animationCode) {
                case PULL_DOWN:
                    // Offsets are fractions of the view's own size: Y from -1.0 to 0 starts one
                    // full height above and moves down into place.
                    result = getPullAnimation(0.0F, 0.0F, -1.0F, 0.0F);
                    break;

                case PULL_UP:
                    result = getPullAnimation(0.0F, 0.0F, 1.0F, 0.0F);
                    break;

                case PULL_RIGHT:
                    result = getPullAnimation(-1.0f, 0.0f, 0.0f, 0.0f);
                    break;
            }
            return result;
        }


        public Animation getPullAnimation(float startX, float pullX, float startY,
                                          float pullY) {
            Animation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, startX, Animation.RELATIVE_TO_SELF,
                    pullX, Animation.RELATIVE_TO_SELF, startY,
                    Animation.RELATIVE_TO_SELF, pullY);
            return animation;
        }
    }
}
