/*
 * Gives the pager prebuilt ImageViews from the list. A page's view is added to the container when
 * the pager asks for that position and removed when the pager drops it.
 */
package com.alletix.icouse.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * The first-run guide's pages, one image each.
 */
public class GuideViewPagerAdapter extends PagerAdapter {
    private final List<ImageView> pages;

    public GuideViewPagerAdapter(List<ImageView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the item, so a plain identity comparison
        // matches them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = pages.get(position);
        // A view can have only one parent, so the pager must remove it through destroyItem before
        // the same position is instantiated again.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
