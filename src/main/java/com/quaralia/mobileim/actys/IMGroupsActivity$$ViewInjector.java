/*
 * Fills the target activity's two ListView fields from the im_group_lv and im_room_lv views found
 * through the ButterKnife finder, and sets both fields back to null in reset.
 */
package com.quaralia.mobileim.actys;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

/**
 * Binds IMGroupsActivity's two lists: the groups and the discussion groups.
 */
public class IMGroupsActivity$$ViewInjector<T extends com.quaralia.mobileim.actys.IMGroupsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the id is absent, so the layout must
    // hold both views.
    view = finder.findRequiredView(source, R.id.im_group_lv, "field 'lv_groups'");
    target.lv_groups = (ListView) finder.castView(view, R.id.im_group_lv, "field 'lv_groups'");
    view = finder.findRequiredView(source, R.id.im_room_lv, "field 'lv_rooms'");
    target.lv_rooms = (ListView) finder.castView(view, R.id.im_room_lv, "field 'lv_rooms'");
  }

  @Override public void reset(T target) {
    target.lv_groups = null;
    target.lv_rooms = null;
  }
}
