/*
 * Shows a row of tabs, each opening an AlbumListFragment for one HomeModel.TabBean, with the tab
 * list taken either from the launching intent or, when opened through the app's URI scheme, from a
 * home-data request. onCreate reads the intent and runs pareScheme. It calls initData directly
 * only for a normal launch. For a scheme launch, getHomeData calls initData once the response
 * arrives. initData fills subTags and the tab bar together, so a tab's position indexes subTags.
 * TabSelectedListener then swaps the fragment in R.id.content, and onFinish decides whether
 * MainActivity is opened on exit.
 */
package com.torvoto.ivyleague;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.fragment.AlbumListFragment;
import com.owen.tab.TvTabLayout;
import com.owen.tvrecyclerview.utils.Loger;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.HomeModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumListActivity extends BaseActivity {

	/**
	 * Holds the same TabBeans as the tab bar, in the same order. TabSelectedListener looks entries
	 * up by tab position.
	 */
	private ArrayList<HomeModel.TabBean> subTags = new ArrayList<>();
	private AlbumListFragment mFragment;
	/**
	 * Index of the tab selected when the tabs are built. It comes from the "position" extra, or
	 * from the scheme URI's position parameter, and falls back to 0 if that parameter does not
	 * parse.
	 */
	private int mCurrentPosition = 0;
	@BindView(R.id.tab_layout)
	TvTabLayout mTabLayout;
	/**
	 * True only when the intent's scheme equals R.string.tangdouscheme and the intent carries a
	 * data URI.
	 */
	private boolean isScheme;
	/**
	 * Parsed from the scheme URI's "type" parameter and 0 if it does not parse. A value of 1 makes
	 * onFinish open MainActivity before closing.
	 */
	private int schemeType;
	private ArrayList<HomeModel.TabBean> tabModels = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		ButterKnife.bind(this);
		// Without the tabs extra, tabModels stays the empty list, so initData adds no tabs.
		if (getIntent() != null && getIntent().hasExtra("tabs")) {
			tabModels = (ArrayList<HomeModel.TabBean>) getIntent().getExtras().get("tabs");
		}
		mCurrentPosition = getIntent().getIntExtra("position", 0);
		// pareScheme must run before the isScheme check, because it is the only place isScheme is
		// set.
		pareScheme();
		if (!isScheme) {
			initData();
		}
	}


	private void initData() {
		// Cleared so that a repeated build does not keep entries from an earlier tab list.
		subTags.clear();
		// The listener holds this same subTags list, so tab positions index the entries added
		// below. It comes first, so it hears of the tab added as selected.
		mTabLayout.addOnTabSelectedListener(new TabSelectedListener(subTags));
		// For example, three tab models with mCurrentPosition 1 give three tabs, and the second is
		// added as selected. A position outside the list selects none here.
		for (int i = 0; i < tabModels.size(); i++) {
			HomeModel.TabBean category = tabModels.get(i);
			subTags.add(category);
			if (i == mCurrentPosition) {
				mTabLayout.addTab(mTabLayout.newTab().setText(category.getTitle()), true);
			} else {
				mTabLayout.addTab(mTabLayout.newTab().setText(category.getTitle()));
			}
		}
		mTabLayout.setTabScrollMode(1);
	}


	/**
	 * Every launch resets GlobalApplication.isNewMainTask to false. getHomeData runs whenever the
	 * scheme matches, even if the URI is null. Any exception during parsing is printed and
	 * ignored.
	 */
	private void pareScheme() {
		try {
			GlobalApplication.isNewMainTask = false;
			String scheme = getIntent().getScheme();
			String schemedes = getResources().getString(R.string.tangdouscheme);
			if (!TextUtils.isEmpty(scheme) && scheme.equals(schemedes)) {
				Uri uri = getIntent().getData();
				if (uri != null) {
					isScheme = true;
					String position = uri.getQueryParameter("position");
					String typeStr = uri.getQueryParameter("type");
					try {
						schemeType = Integer.valueOf(typeStr);
					} catch (Exception e) {
						schemeType = 0;
						e.printStackTrace();
					}
					try {
						mCurrentPosition = Integer.valueOf(position);
					} catch (Exception e) {
						mCurrentPosition = 0;
						e.printStackTrace();
					}
				}
				getHomeData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onFinish(){
		if (isScheme && schemeType==1){
			jump2Activity(MainActivity.class);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		onFinish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to the current fragment first. If the fragment returns true, the key
		// counts as handled without the default handling.
		if (mFragment != null && KeyEvent.KEYCODE_BACK == keyCode) {
			boolean state = mFragment.onKeyDown(keyCode, event);
			Loger.d("keyDown:" + state);
			return state || super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On success, tabModels is replaced by the server's tab list and the tabs are built. On
	 * failure nothing happens, and the tab bar stays as it was.
	 */
	private void getHomeData() {
		HashMap<String, Object> query = HashMapFilterNull.getMap();
		RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getHomeData(query),
				new RxCallback<HomeModel>() {
					@Override
					public void onSuccess(HomeModel bean, CallbackListener.EntityBody body) {
						List<HomeModel.TabBean> tab = bean.getTab();
						tabModels.clear();
						tabModels.addAll(tab);
						initData();
					}

					@Override
					public void onFailure(String msg, int code) {

					}
				});
	}

	/**
	 * Switches the content area to a fragment for whichever tab is selected. It reads subTags and
	 * writes the activity's mFragment.
	 */
	public class TabSelectedListener implements TvTabLayout.OnTabSelectedListener {

		ArrayList<HomeModel.TabBean> subTags;

		public TabSelectedListener(ArrayList<HomeModel.TabBean> subTags) {
			this.subTags = subTags;
		}

		@Override
		public void onTabSelected(TvTabLayout.Tab tab) {
			final int position = tab.getPosition();
			Loger.i("onTabSelected : " + position);
			mFragment = (AlbumListFragment) getSupportFragmentManager().findFragmentByTag(position + "");
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Loger.i("onTabSelected mFragment == null  ");
			// A new fragment is built on each selection, from the TabBean at that position. It is
			// tagged with the position as a string, so replace drops whatever was shown before.
			mFragment = AlbumListFragment.newInstance(subTags.get(position));
			transaction.replace(R.id.content, mFragment, String.valueOf(position));
			// commitAllowingStateLoss lets a selection that comes after the state is saved go
			// through instead of throwing.
			transaction.commitAllowingStateLoss();
		}

		@Override
		public void onTabUnselected(TvTabLayout.Tab tab) {
			// Detaches the fragment recorded in mFragment, which is the one shown for the last
			// selected tab.
			if (mFragment != null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.detach(mFragment);
				transaction.commit();
			}
		}

		@Override
		public void onTabReselected(TvTabLayout.Tab tab) {

		}

	}

}
