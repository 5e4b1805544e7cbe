/*
 * Puts three views of the feedback screen into its fields: inject looks up each id through the
 * ButterKnife finder, which requires the view to exist, and casts it to the field's type; reset
 * sets the same three fields back to null so the screen no longer holds the views.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

/**
 * Binds MOAFeedBackActivity's notice bar, notice toggle and feedback text field.
 */
public class MOAFeedBackActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAFeedBackActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument names the field, for the message the finder gives when the id is not
    // found.
    view = finder.findRequiredView(source, R.id.rlBottomBar, "field 'rlBottomBar'");
    target.rlBottomBar = finder.castView(view, R.id.rlBottomBar, "field 'rlBottomBar'");
    view = finder.findRequiredView(source, R.id.tbNotice, "field 'tbNotice'");
    target.tbNotice = finder.castView(view, R.id.tbNotice, "field 'tbNotice'");
    view = finder.findRequiredView(source, R.id.etFeedback, "field 'etFeedBack'");
    target.etFeedBack = finder.castView(view, R.id.etFeedback, "field 'etFeedBack'");
  }

  @Override public void reset(T target) {
    target.rlBottomBar = null;
    target.tbNotice = null;
    target.etFeedBack = null;
  }
}
