/*
 * Binds the views of IMGroupsMemberActivity: im_lv goes to the lv field and forwards its item
 * clicks to the activity's onItemClick, and swipeRefreshLayout goes to refreshLayout.
 * findRequiredView fails if either view is missing, using the given description in its error.
 */
package com.quaralia.mobileim.actys;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class IMGroupsMemberActivity$$ViewInjector<T extends com.quaralia.mobileim.actys.IMGroupsMemberActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.im_lv, "field 'lv' and method 'onItemClick'");
    target.lv = (ListView) finder.castView(view, R.id.im_lv, "field 'lv'");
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
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'refreshLayout'");
    target.refreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshLayout, "field 'refreshLayout'");
  }

  /**
   * Clears both bound fields so the target keeps no view references after unbinding.
   */
  @Override public void reset(T target) {
    target.lv = null;
    target.refreshLayout = null;
  }
}
