/*
 * Binds the list view of MOAAttachListActivity and forwards its item click and long-click events
 * to the activity's onItemClick and onItemLongClick. The four listener arguments are passed
 * through unchanged. inject must run before the lv field or those handlers are used, and reset
 * clears the field again.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.swipemenulistview.SwipeMenuListView;

public class MOAAttachListActivity$$ViewInjector<T extends MOAAttachListActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description text appears in the error raised when the required view is not found.
    view = finder.findRequiredView(source, R.id.lv, "field 'lv', method 'onItemClick', and method 'onItemLongClick'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClick(p0, p1, p2, p3);
        }
      });
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The activity's return value is passed back, so the activity decides whether the long
          // press is consumed.
          return target.onItemLongClick(p0, p1, p2, p3);
        }
      });
  }

  @Override public void reset(T target) {
    target.lv = null;
  }
}
