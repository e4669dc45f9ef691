/*
 * Wires the scan screen's views into a scanbookFrag: bind looks up three required views by id in
 * the source, stores them in the target's public fields, and attaches debounced click listeners
 * that call the target's scanbtnback and transparent1 methods. unbind clears the same three fields
 * so the target stops holding the views.
 */
package com.elvaren.dimo_story.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zdimo_story.R;

public class scanbookFrag$$ViewBinder<T extends scanbookFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is missing, so a layout without
    // any of these ids fails here at bind time.
    view = finder.findRequiredView(source, R.id.scanbackview, "field 'scanbackview'");
    target.scanbackview = finder.castView(view, R.id.scanbackview, "field 'scanbackview'");
    view = finder.findRequiredView(source, R.id.scanbtnback, "field 'scanbtnback' and method 'scanbtnback'");
    target.scanbtnback = finder.castView(view, R.id.scanbtnback, "field 'scanbtnback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.scanbtnback();
      }
    });
    view = finder.findRequiredView(source, R.id.transparent1, "field 'transparent1' and method 'transparent1'");
    target.transparent1 = finder.castView(view, R.id.transparent1, "field 'transparent1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.transparent1();
      }
    });
  }

  @Override public void unbind(T target) {
    target.scanbackview = null;
    target.scanbtnback = null;
    target.transparent1 = null;
  }
}
