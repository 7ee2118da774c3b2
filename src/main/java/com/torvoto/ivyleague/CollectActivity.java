/*
 * Hosts a CollectFragment in R.id.content and acts as its FocusBorderHelper. Fragments that ask
 * for a focus border get one shared, color-style border: light-blue edge, blue shadow, no shimmer.
 */
package com.torvoto.ivyleague;

import android.os.Bundle;
import android.util.TypedValue;

import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.focus.FocusBorder;
import com.torvoto.ivyleague.fragment.CollectFragment;

public class CollectActivity extends BaseActivity implements BaseFragment.FocusBorderHelper {

    private FocusBorder mFocusBorder;
    private CollectFragment collectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        collectFragment=CollectFragment.newInstance();
        // The fragment is created and added on every onCreate, with no check for one that was
        // restored from saved state.
        addFragment(R.id.content,collectFragment);
    }

    @Override
    public FocusBorder getFocusBorder() {
        // Built on the first request and then reused, so every caller shares the same border
        // instance.
        if (mFocusBorder == null) {
            mFocusBorder = new FocusBorder.Builder()
                    .asColor()
                    .borderColor(getResources().getColor(R.color.colorBlueLight))
                    .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                    .shadowColor(getResources().getColor(R.color.colorBlue))
                    .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18f)
                    .noShimmer()
                    .build(this);
        }
        return mFocusBorder;
    }
}
