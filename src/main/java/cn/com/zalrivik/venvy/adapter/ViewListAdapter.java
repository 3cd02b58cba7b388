/*
 * Pages a list of prebuilt views into a vertical pager. instantiateItem adds the view at a
 * position and returns that same view as its page key, isViewFromObject matches by identity,
 * destroyItem removes it, and a null list counts as zero pages.
 */
package cn.com.zalrivik.venvy.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.com.zalrivik.venvy.view.VerticalViewPager;
import cn.com.zalrivik.venvy.view.VerticalPagerAdapter;

import java.util.ArrayList;

public final class ViewListAdapter extends VerticalPagerAdapter
{
  private ArrayList<View> views;

  public ViewListAdapter(ArrayList<View> views)
  {
    this.views = views;
  }

  @Override
  public final void destroyItem(View container, int position)
  {
    ((VerticalViewPager)container).removeView(this.views.get(position));
  }

  @Override
  public final int getCount()
  {
    return this.views != null ? this.views.size() : 0;
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position)
  {
    // Index 0 inserts the page before the container's existing children.
    container.addView(this.views.get(position), 0);
    return this.views.get(position);
  }

  @Override
  public final boolean isViewFromObject(View view, Object object)
  {
    return view == object;
  }
}
