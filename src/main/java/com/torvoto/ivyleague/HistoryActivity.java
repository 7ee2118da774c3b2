/*
 * Hosts a HistoryFragment in the content container and supplies a lazily built focus border; each
 * time the activity is restarted it asks the fragment to reload its data.
 */
package com.torvoto.ivyleague;

import android.os.Bundle;
import android.util.TypedValue;

import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.focus.FocusBorder;
import com.torvoto.ivyleague.fragment.HistoryFragment;

public class HistoryActivity extends BaseActivity implements BaseFragment.FocusBorderHelper {
    private FocusBorder mFocusBorder;
    private HistoryFragment historyFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        historyFragment = HistoryFragment.newInstance();
        addFragment(R.id.content, historyFragment);
    }

    @Override
    public FocusBorder getFocusBorder() {
        // Built on first request and reused afterwards, so every caller gets the same border: a 2
        // dp light-blue outline with an 18 dp blue shadow and no shimmer.
        if(mFocusBorder == null){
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the stopped activity comes back to the front, so the list is
        // reloaded after the user returns from another screen; the guard covers a fragment not yet
        // created.
        if(historyFragment != null){
            historyFragment.refrshData();
        }
    }
}
