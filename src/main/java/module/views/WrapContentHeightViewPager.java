package module.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager as tall as its decor (the tab strip) and its tallest page.
 */
public class WrapContentHeightViewPager extends ViewPager {

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ViewPager adds its pages while it measures, so they are there only after a first pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int decor = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (((LayoutParams) child.getLayoutParams()).isDecor) {
                decor += child.getMeasuredHeight();
            } else {
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(decor + height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
