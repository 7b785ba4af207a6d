/*
 * Attaches AboutActivity's two policy text views to their @OnClick methods and detaches them in
 * unbind. The constructor finds each view by id with findRequiredView, which fails when the view
 * is missing. It keeps each view in a field so unbind can clear its listener, and wraps the call
 * in a debouncing listener so rapid repeated taps fire once.
 */
package com.evmevik.dataoffice1.ui.my.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evmevik.dataoffice1.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View termOfServiceView;

  private View termOfPrivacyView;

  public AboutActivity_ViewBinding(AboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.term_of_service_tv, "method 'navTermOfService'");
    termOfServiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navTermOfService();
      }
    });
    view = Utils.findRequiredView(source, R.id.term_of_privacy_tv, "method 'navPrivacyAgreement'");
    termOfPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navPrivacyAgreement();
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once; the target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    termOfServiceView.setOnClickListener(null);
    termOfServiceView = null;
    termOfPrivacyView.setOnClickListener(null);
    termOfPrivacyView = null;
  }
}
