/*
 * Builds a layout animation for a LinearLayout in which each child fades in while sliding down
 * from one of its own heights above into place, with the children started one after another.
 */
package com.ul.truckman.Animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class BaseAnimation {

	/**
	 * Both parts run together in one set: the fade takes 50 ms and the slide 100 ms. The 0.5f
	 * delay makes each child start half an animation length after the one before it.
	 */
	public static void LinearLayoutAnimation(LinearLayout linearLayout) {
		AnimationSet set = new AnimationSet(true);
		Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(50);
		set.addAnimation(alphaAnimation);

		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		linearLayout.setLayoutAnimation(controller);
	}

}
