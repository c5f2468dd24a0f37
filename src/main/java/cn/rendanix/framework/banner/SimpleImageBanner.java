/*
 * Shows a sliding banner of BannerItem pages built on BaseBanner. Each page is an ImageView that
 * Glide fills from the item's imgUrl, and the title bar shows the selected item's title. An
 * optional percent ties the height to the measured width in onMeasure, and setPercent asks for a
 * new layout so the change shows at once.
 */
package cn.rendanix.framework.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.flyco.bannersamples.entity.BannerItem;

/**
 * Banner of BannerItem pages: each page shows the item's image, the bar shows its title.
 */
public class SimpleImageBanner extends BaseBanner<BannerItem, SimpleImageBanner> {

    /**
     * Zero or below leaves the parent's height spec untouched.
     */
    private float percent = 0;

    public SimpleImageBanner(Context context) {
        super(context);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes the height this share of the width, e.g. 0.375 gives 375 px for 1000 px width.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        requestLayout();
    }

    /**
     * Stops the auto-scroll and goes back to the first page, before a new source is set or when
     * the banner is taken away.
     */
    public void resetScroll() {
        pauseScroll();
        mViewPager.setCurrentItem(0, false);
    }

    @Override
    public View onCreateItemView(int position) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Every call builds a new view and starts a Glide load tied to the banner's context.
        Glide.with(getContext()).load(mDatas.get(position).imgUrl).into(imageView);
        return imageView;
    }

    @Override
    protected void onTitleSelect(TextView tv, int position) {
        tv.setText(mDatas.get(position).title);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (percent > 0) {
            // Width 1080 with percent 0.5 gives an exact height of 540; the cast truncates the
            // float product.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * percent);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
