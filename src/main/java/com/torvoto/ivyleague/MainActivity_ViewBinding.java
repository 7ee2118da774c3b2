/*
 * Binds MainActivity's four header views by id, either from the window's decor view or from a
 * given root. unbind nulls them again and may be called only once.
 */
package com.torvoto.ivyleague;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.widget.RoundFrameLayout;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.rfl_account = Utils.findRequiredViewAsType(source, R.id.rfl_account, "field 'rfl_account'", RoundFrameLayout.class);
    target.rfl_login = Utils.findRequiredViewAsType(source, R.id.rfl_login, "field 'rfl_login'", RoundFrameLayout.class);
    target.tv_login = Utils.findRequiredViewAsType(source, R.id.tv_login, "field 'tv_login'", TextView.class);
    target.tv_account = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tv_account'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind fails here because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rfl_account = null;
    target.rfl_login = null;
    target.tv_login = null;
    target.tv_account = null;
  }
}
