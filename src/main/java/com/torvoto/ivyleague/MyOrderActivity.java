/*
 * Hosts a MyOrderFragment in the R.id.content container of the activity_collect layout. It also
 * lends hosted fragments a shared focus border through the FocusBorderHelper interface, built on
 * the first request and reused afterwards.
 */
package com.torvoto.ivyleague;

import android.os.Bundle;
import android.util.TypedValue;

import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.focus.FocusBorder;
import com.torvoto.ivyleague.fragment.MyOrderFragment;

public class MyOrderActivity extends BaseActivity implements BaseFragment.FocusBorderHelper{


    private MyOrderFragment myOrderFragment;
    private FocusBorder mFocusBorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        myOrderFragment = MyOrderFragment.newInstance();

        addFragment(R.id.content,myOrderFragment);
    }

    /**
     * 焦点框
     */
    @Override
    public FocusBorder getFocusBorder() {
        // Built once on first call with a 2dp light-blue border, an 18dp blue shadow and no
        // shimmer; every later call returns the same instance.
        if (mFocusBorder == null) {
            mFocusBorder = new FocusBorder.Builder()
                    .asColor()
                    .borderColor(getResources().getColor(R.color.colorBlueLight))
                    .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                    .shadowColor(getResources().getColor(R.color.colorBlue))
                    .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 18)
                    .noShimmer()
                    .build(this);
        }
        return mFocusBorder;
    }
}
