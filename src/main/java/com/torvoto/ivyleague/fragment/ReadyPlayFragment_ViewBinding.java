/*
 * Fills ReadyPlayFragment's view fields from an inflated layout and clears them again. The
 * constructor looks up each id under the source view, checking its type, and stores it in the
 * matching fragment field, so it must run after the layout is inflated. unbind() sets the same
 * fields back to null and drops the fragment reference, so the fragment no longer holds views once
 * they are gone.
 */
package com.torvoto.ivyleague.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.widget.TDTextView;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.owen.widget.RoundFrameLayout;

/**
 * Binds ReadyPlayFragment's cover, video, item list, buttons and texts from the inflated layout.
 * findRequiredViewAsType throws if an id is missing or has another type.
 */
public class ReadyPlayFragment_ViewBinding implements Unbinder {
  /**
   * Null once unbind() has run; that null is what makes a second unbind() throw.
   */
  private ReadyPlayFragment target;

  /**
   * source is the root of the inflated layout; every lookup below searches under it.
   */
  public ReadyPlayFragment_ViewBinding(ReadyPlayFragment target, View source) {
    this.target = target;

    // The quoted "field '...'" text is used in the exception message when a lookup fails.
    target.iv_ready_pic = Utils.findRequiredViewAsType(source, R.id.iv_ready_pic, "field 'iv_ready_pic'", ImageView.class);
    // The field name and the id differ here: mRecyclerView is bound to rv_ready_list.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_ready_list, "field 'mRecyclerView'", TvRecyclerView.class);
    target.tv_ready_current = Utils.findRequiredViewAsType(source, R.id.tv_ready_current, "field 'tv_ready_current'", TextView.class);
    target.tv_ready_title = Utils.findRequiredViewAsType(source, R.id.tv_ready_title, "field 'tv_ready_title'", TextView.class);
    target.tv_ready_subtitle = Utils.findRequiredViewAsType(source, R.id.tv_ready_subtitle, "field 'tv_ready_subtitle'", TextView.class);
    target.tv_ready_list = Utils.findRequiredViewAsType(source, R.id.tv_ready_list, "field 'tv_ready_list'", TextView.class);
    // Both buttons are checked against TDTextView, so the layout must declare that class or a
    // subclass for these ids.
    target.tv_ready_next = Utils.findRequiredViewAsType(source, R.id.tv_ready_next, "field 'tv_ready_next'", TDTextView.class);
    target.tv_ready_previous = Utils.findRequiredViewAsType(source, R.id.tv_ready_previous, "field 'tv_ready_previous'", TDTextView.class);
    // Requires RoundFrameLayout or a subclass for these ids.
    target.rfl_ready_pic = Utils.findRequiredViewAsType(source, R.id.rfl_ready_pic, "field 'rfl_ready_pic'", RoundFrameLayout.class);
    target.rfl_ready_video = Utils.findRequiredViewAsType(source, R.id.rfl_ready_video, "field 'rfl_ready_video'", RoundFrameLayout.class);
    target.ll_cant_play = Utils.findRequiredViewAsType(source, R.id.ll_cant_play, "field 'll_cant_play'", LinearLayout.class);
    target.tv_ready_msg = Utils.findRequiredViewAsType(source, R.id.tv_ready_msg, "field 'tv_ready_msg'", TextView.class);
    target.rfl_ready_play = Utils.findRequiredViewAsType(source, R.id.rfl_ready_play, "field 'rfl_ready_play'", RoundFrameLayout.class);
    // The rl_ ids are checked as FrameLayout, so the layout must use a FrameLayout or a subclass
    // for them.
    target.rl_ready_collect = Utils.findRequiredViewAsType(source, R.id.rl_ready_collect, "field 'rl_ready_collect'", FrameLayout.class);
    target.tv_ready_collect = Utils.findRequiredViewAsType(source, R.id.tv_ready_collect, "field 'tv_ready_collect'", TextView.class);
    target.rfl_collect_all = Utils.findRequiredViewAsType(source, R.id.rfl_collect_all, "field 'rfl_collect_all'", RoundFrameLayout.class);
    target.tv_ready_loop_mode = Utils.findRequiredViewAsType(source, R.id.tv_ready_loop_mode, "field 'tv_ready_loop_mode'", TextView.class);
    target.rl_ready_loop_mode = Utils.findRequiredViewAsType(source, R.id.rl_ready_loop_mode, "field 'rl_ready_loop_mode'", FrameLayout.class);
    target.tv_ready_mp3_title = Utils.findRequiredViewAsType(source, R.id.tv_ready_mp3_title, "field 'tv_ready_mp3_title'", TextView.class);
    // Requires a ProgressBar or a subclass for this id.
    target.pb_ready_play = Utils.findRequiredViewAsType(source, R.id.pb_ready_play, "field 'pb_ready_play'", ProgressBar.class);
    target.rl_ready_buy = Utils.findRequiredViewAsType(source, R.id.rl_ready_buy, "field 'rl_ready_buy'", FrameLayout.class);
    target.rl_ready_vip = Utils.findRequiredViewAsType(source, R.id.rl_ready_vip, "field 'rl_ready_vip'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Local copy, so the fields can still be cleared after the reference is dropped.
    ReadyPlayFragment target = this.target;
    // Bindings can be cleared only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the bindings count as released even if clearing a field fails.
    this.target = null;

    // Each field bound in the constructor is reset here, so none of them still references a view
    // after unbind().
    target.iv_ready_pic = null;
    target.mRecyclerView = null;
    target.tv_ready_current = null;
    target.tv_ready_title = null;
    target.tv_ready_subtitle = null;
    target.tv_ready_list = null;
    target.tv_ready_next = null;
    target.tv_ready_previous = null;
    target.rfl_ready_pic = null;
    target.rfl_ready_video = null;
    target.ll_cant_play = null;
    target.tv_ready_msg = null;
    target.rfl_ready_play = null;
    target.rl_ready_collect = null;
    target.tv_ready_collect = null;
    target.rfl_collect_all = null;
    target.tv_ready_loop_mode = null;
    target.rl_ready_loop_mode = null;
    target.tv_ready_mp3_title = null;
    target.pb_ready_play = null;
    target.rl_ready_buy = null;
    target.rl_ready_vip = null;
  }
}
