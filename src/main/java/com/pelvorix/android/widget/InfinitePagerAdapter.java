/*
 * Wraps another PagerAdapter so a ViewPager can page without end: it reports Integer.MAX_VALUE
 * pages and maps positions for instantiating, destroying and titling pages onto the delegate with
 * a modulo. All other calls, including data set observers and saved state, go to the delegate
 * unchanged.
 */
package com.pelvorix.android.widget;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class InfinitePagerAdapter extends PagerAdapter {

    private PagerAdapter delegate;

    public InfinitePagerAdapter(PagerAdapter delegate) {
        this.delegate = delegate;
    }

    // Reports an effectively endless count; positions wrap around the delegate's items
    @Override
    public int getCount() {
        // An empty delegate reports zero pages, so no position reaches the modulo with a divisor
        // of zero.
        if (getRealCount() == 0) {
            return 0;
        }
        return Integer.MAX_VALUE;
    }

    public int getRealCount() {
        return delegate.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 real pages, position 7 becomes 7 % 3 = 1; destroyItem maps the same way, so both
        // reach the same delegate item.
        position = position % getRealCount();
        return delegate.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        position = position % getRealCount();
        delegate.destroyItem(container, position, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        delegate.startUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return delegate.isViewFromObject(view, object);
    }

    @Override
    public void restoreState(Parcelable bundle, ClassLoader classLoader) {
        delegate.restoreState(bundle, classLoader);
    }

    @Override
    public Parcelable saveState() {
        return delegate.saveState();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        delegate.finishUpdate(container);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        position = position % getRealCount();
        return delegate.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        // Unlike instantiateItem, getPageWidth and setPrimaryItem pass the raw position on.
        return delegate.getPageWidth(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        delegate.setPrimaryItem(container, position, object);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        delegate.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return delegate.getItemPosition(object);
    }
}
