/*
 * Wires a CycleCoursesActivity to its layout. The constructor looks up each required view by id
 * and assigns it to the activity's fields. It also attaches click listeners to the four frame
 * views, and all of them forward to the activity's single onClick. Those four clickable views are
 * kept in private fields so unbind can detach their listeners later. unbind clears the activity's
 * view fields and listeners, and it may be called only once per binding.
 */
package com.torvoto.ivyleague;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torvoto.ivyleague.widget.CycleViewPager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

public class CycleCoursesActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private CycleCoursesActivity target;

  /**
   * Kept only so unbind can remove the click listener; the same object is also stored in the
   * activity's rlReadyVip field.
   */
  private View rlReadyVipView;

  private View rlReadyBuyView;

  private View rlReadyCollectView;

  private View rlReadyLoopModeView;

  /**
   * Binds against the window's decor view, so every id is searched across the whole activity
   * hierarchy and the content must already be set.
   */
  public CycleCoursesActivity_ViewBinding(CycleCoursesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CycleCoursesActivity_ViewBinding(final CycleCoursesActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.cycleTvrecyclerview = Utils.findRequiredViewAsType(source, R.id.cycle_tvrecyclerview, "field 'cycleTvrecyclerview'", TvRecyclerView.class);
    target.viewpagerClasss = Utils.findRequiredViewAsType(source, R.id.viewpager_classs, "field 'viewpagerClasss'", CycleViewPager.class);
    View view;
    // Looked up as a plain View first so the same reference can be both cast into the field and
    // kept for listener removal.
    view = Utils.findRequiredView(source, R.id.rl_ready_vip, "field 'rlReadyVip' and method 'onClick'");
    target.rlReadyVip = Utils.castView(view, R.id.rl_ready_vip, "field 'rlReadyVip'", FrameLayout.class);
    rlReadyVipView = view;
    // All four listeners call the same target.onClick, so the activity must tell the views apart
    // by the clicked view's id; the debouncing base class filters out rapid repeated clicks before
    // forwarding.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_ready_buy, "field 'rlReadyBuy' and method 'onClick'");
    target.rlReadyBuy = Utils.castView(view, R.id.rl_ready_buy, "field 'rlReadyBuy'", FrameLayout.class);
    rlReadyBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_ready_collect, "field 'rlReadyCollect' and method 'onClick'");
    target.rlReadyCollect = Utils.castView(view, R.id.rl_ready_collect, "field 'rlReadyCollect'", FrameLayout.class);
    rlReadyCollectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_ready_loop_mode, "field 'rlReadyLoopMode' and method 'onClick'");
    target.rlReadyLoopMode = Utils.castView(view, R.id.rl_ready_loop_mode, "field 'rlReadyLoopMode'", FrameLayout.class);
    rlReadyLoopModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvReadyCollect = Utils.findRequiredViewAsType(source, R.id.tv_ready_collect, "field 'tvReadyCollect'", TextView.class);
    target.tvReadyLoopMode = Utils.findRequiredViewAsType(source, R.id.tv_ready_loop_mode, "field 'tvReadyLoopMode'", TextView.class);
    target.tvReadySubtitle = Utils.findRequiredViewAsType(source, R.id.tv_ready_subtitle, "field 'tvReadySubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    CycleCoursesActivity target = this.target;
    // A second call fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cycleTvrecyclerview = null;
    target.viewpagerClasss = null;
    target.rlReadyVip = null;
    target.rlReadyBuy = null;
    target.rlReadyCollect = null;
    target.rlReadyLoopMode = null;
    target.tvReadyCollect = null;
    target.tvReadyLoopMode = null;
    target.tvReadySubtitle = null;

    // Removing each listener drops the view's reference to the anonymous listener, which in turn
    // holds the activity.
    rlReadyVipView.setOnClickListener(null);
    rlReadyVipView = null;
    rlReadyBuyView.setOnClickListener(null);
    rlReadyBuyView = null;
    rlReadyCollectView.setOnClickListener(null);
    rlReadyCollectView = null;
    rlReadyLoopModeView.setOnClickListener(null);
    rlReadyLoopModeView = null;
  }
}
