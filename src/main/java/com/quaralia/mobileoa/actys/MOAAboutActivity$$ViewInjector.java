/*
 * ButterKnife injector for MOAAboutActivity. inject looks up both views in source, and
 * findRequiredView fails when either view is absent. reset clears only tvAppname.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

/**
 * Binds MOAAboutActivity's tvAppname and routes taps on tv_version to onClickInitpage.
 */
public class MOAAboutActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAAboutActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_appname, "field 'tvAppname'");
    target.tvAppname = finder.castView(view, R.id.tv_appname, "field 'tvAppname'");
    // The description string names onClickInitpage in the error raised when tv_version is missing.
    view = finder.findRequiredView(source, R.id.tv_version, "method 'onClickInitpage'");
    // The debouncing listener ignores further taps until the current click has been handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClickInitpage(p0);
        }
      });
  }

  @Override public void reset(T target) {
    target.tvAppname = null;
  }
}
