/*
 * ButterKnife injector for IMChatFragment. inject finds three required views by id in the given
 * source and casts each into the matching package-visible field of the target. reset nulls those
 * same fields. Each id and field-name pair here has to agree with the @InjectView annotations on
 * the fragment.
 */
package com.quaralia.mobileim.frgs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.quaralia.frame.R;
import com.swipemenulistview.SwipeMenuListView;

public class IMChatFragment$$ViewInjector<T extends IMChatFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.ll_reconncet, "field 'llReconncet'");
    target.llReconncet = finder.castView(view, R.id.ll_reconncet, "field 'llReconncet'");
    view = finder.findRequiredView(source, R.id.im_lv, "field 'listView'");
    target.listView = finder.castView(view, R.id.im_lv, "field 'listView'");
  }

  /**
   * Clears exactly the three fields that inject fills, so the fragment no longer holds references
   * to the views after reset.
   */
  @Override public void reset(T target) {
    target.mSwipeLayout = null;
    target.llReconncet = null;
    target.listView = null;
  }
}
