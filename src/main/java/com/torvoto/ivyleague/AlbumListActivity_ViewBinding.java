/*
 * Finds R.id.tab_layout in the activity's decor view and stores it in
 * AlbumListActivity.mTabLayout. unbind clears that field again.
 */
package com.torvoto.ivyleague;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.tab.TvTabLayout;

public class AlbumListActivity_ViewBinding implements Unbinder {
	private AlbumListActivity target;

	public AlbumListActivity_ViewBinding(AlbumListActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	public AlbumListActivity_ViewBinding(AlbumListActivity target, View source) {
		this.target = target;

		target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TvTabLayout.class);
	}

	@Override
	public void unbind() {
		AlbumListActivity target = this.target;
		// The target is cleared on the first unbind, so a second unbind throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTabLayout = null;
	}
}
