/*
 * Stand-in for the InfiniteIndicator library's DefaultSliderView (not the real library): a slide
 * that is just its image (an ImageView made on first use; see BaseSliderView).
 */
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class DefaultSliderView extends BaseSliderView {

    private ImageView imageView;

    public DefaultSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        if (imageView == null) {
            imageView = new ImageView(getContext());
            bindEventAndShow(imageView);
        }
        return imageView;
    }
}
