/*
 * Binds MOAJJMainActivity's seven view fields by resource id and sends clicks on the area row to
 * the activity's click method through ButterKnife's debouncing listener. reset clears every field
 * it set.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class MOAJJMainActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAJJMainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout; the description string names
    // the field and method for that error message.
    view = finder.findRequiredView(source, R.id.main_area_ll, "field 'areaLayout' and method 'click'");
    target.areaLayout = finder.castView(view, R.id.main_area_ll, "field 'areaLayout'");
    // The debouncing listener drops quick repeat taps before they reach target.click.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.click(p0);
        }
      });
    target.areaTv = finder.castView(finder.findRequiredView(source, R.id.main_area_text, "field 'areaTv'"), R.id.main_area_text, "field 'areaTv'");
    target.dateTv = finder.castView(finder.findRequiredView(source, R.id.date_tv, "field 'dateTv'"), R.id.date_tv, "field 'dateTv'");
    target.weekTv = finder.castView(finder.findRequiredView(source, R.id.week_tv, "field 'weekTv'"), R.id.week_tv, "field 'weekTv'");
    target.viewStub = finder.castView(finder.findRequiredView(source, R.id.stub, "field 'viewStub'"), R.id.stub, "field 'viewStub'");
    target.areaArrow = finder.castView(finder.findRequiredView(source, R.id.main_area_arrow, "field 'areaArrow'"), R.id.main_area_arrow, "field 'areaArrow'");
    target.tzListView = finder.castView(finder.findRequiredView(source, R.id.tz_lv, "field 'tzListView'"), R.id.tz_lv, "field 'tzListView'");
  }

  /**
   * Nulls each bound field so the views can be released; the click listener stays on the view
   * itself.
   */
  @Override public void reset(T target) {
    target.areaLayout = null;
    target.areaTv = null;
    target.dateTv = null;
    target.weekTv = null;
    target.viewStub = null;
    target.areaArrow = null;
    target.tzListView = null;
  }
}
