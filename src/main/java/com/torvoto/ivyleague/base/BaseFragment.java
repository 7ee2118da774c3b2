/*
 * Base for the app's fragments: onCreateView inflates the layout from getLayoutId and binds its
 * views with ButterKnife, and onDestroyView unbinds them. On attach it takes the hosting
 * BaseActivity and, if the host implements FocusBorderHelper, that host's FocusBorder, which
 * onMoveFocusBorder moves onto a focused view with a scale and an optional corner radius. It also
 * provides toast, empty-check and activity-start helpers that mirror the activity's, checking the
 * host before starting anything. It can also keep one scroll listener attached to one RecyclerView
 * at a time.
 */
package com.torvoto.ivyleague.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.torvoto.ivyleague.focus.FocusBorder;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.ixdatia.datasdk.model.VideoModel;

import java.util.List;

public abstract class BaseFragment extends Fragment {

    /**
     * Set by a cast in onAttach and again in onViewCreated, so a host that is not a BaseActivity
     * fails with a ClassCastException.
     */
    protected BaseActivity mActivity;
    /**
     * Null when the host does not implement FocusBorderHelper, and then both onMoveFocusBorder
     * overloads do nothing.
     */
    protected FocusBorder mFocusBorder;
    private Unbinder unbinder;
    protected Toast mToast;
    /**
     * Request code that onActivityResult matches together with RESULT_OK.
     */
    public final int PAY_CODE = 1001;
    private VideoModel mVideoModel;
    private RecyclerView mRecyclerView;

    protected void onMoveFocusBorder(View focusedView, float scale) {
        if (mFocusBorder != null) {
            // The same factor is passed for both the horizontal and the vertical scale.
            mFocusBorder.onFocus(focusedView, FocusBorder.OptionsFactory.get(scale, scale));
        }
    }

    protected void onMoveFocusBorder(View focusedView, float scale, float roundRadius) {
        if (mFocusBorder != null) {
            mFocusBorder.onFocus(focusedView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) getActivity();

        if (getActivity() instanceof FocusBorderHelper) {
            mFocusBorder = ((FocusBorderHelper) getActivity()).getFocusBorder();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container only supplies layout parameters; the
        // FragmentManager adds the view itself.
        View root = inflater.inflate(getLayoutId(), container, false);
        // The returned Unbinder is kept so the bound view references can be released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    /**
     * 是否需要恢复到不是全屏图片的状态，如果true是全屏图片的状态，返回false则是不是全屏状态
     */
    public abstract boolean isNeedScrollTop();

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        // Unbinding before super clears the bound view fields while the view is being torn down,
        // so no stale views are held afterwards.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = (BaseActivity) getActivity();
        // This prepared toast is replaced whenever either showToast overload runs.
        mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        updateState(0);
    }

    public void showToast(String text) {
        try {
            mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            try {
                LinearLayout layout = (LinearLayout) mToast.getView();
                TextView tv = (TextView) layout.getChildAt(0);
                // Same layout assumption as the activity's toast: a view that is not a
                // LinearLayout with a TextView first is caught and left at default size.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 58);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mToast.setText(text);
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showToast(int id) {
        // Unlike the activity's int overload, this always builds a fresh toast and has no outer
        // try around creation.
        mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        try {
            LinearLayout layout = (LinearLayout) mToast.getView();
            TextView tv = (TextView) layout.getChildAt(0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 58);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mToast.setText(id);
        mToast.show();
    }

    protected abstract int getLayoutId();

    /**
     * Implemented by host activities that own a FocusBorder, so their fragments can reach it in
     * onAttach.
     */
    public interface FocusBorderHelper {
        FocusBorder getFocusBorder();
    }

    protected void setScrollListener(RecyclerView recyclerview) {
        // Passing the same RecyclerView again is a no-op, so the listener is never added twice; a
        // new one takes the single listener over from the old one.
        if (mRecyclerView != recyclerview) {
            if (mRecyclerView != null) {
                mRecyclerView.removeOnScrollListener(mOnScrollListener);
            }
            recyclerview.addOnScrollListener(mOnScrollListener);
            mRecyclerView = recyclerview;
        }
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            updateState(newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // The cast assumes the listener is only attached to TvRecyclerView instances; any
            // other RecyclerView throws here.
            updatePosition((TvRecyclerView) recyclerView);
        }
    };

    private void updateState(int newState) {
    }

    private void updatePosition(RecyclerView recyclerView) {
    }

    protected boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    protected boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    protected boolean isNullList(List list) {
        return list == null || list.isEmpty();
    }

    protected boolean isNotNullList(List list) {
        return list != null && !list.isEmpty();
    }

    /**
     * 启动activity
     *
     * @param clazz 启动的activity字节码
     */
    protected void jump2Activity(Class clazz) {
        // This overload checks only for a missing host; the other three also refuse when the host
        // is finishing.
        if (mActivity == null) {
            showToast("mActivity is null");
            return;
        }
        startActivity(new Intent(mActivity, clazz));
    }

    /**
     * 启动activity
     *
     * @param clazz       启动的activity字节码
     * @param requestCode 请求码
     */
    protected void jump2Activity(Class clazz, int requestCode) {
        if (mActivity == null || mActivity.isFinishing()) {
            showToast("mActivity is null");
            return;
        }
        // Started through the fragment, so the result comes back to this fragment's
        // onActivityResult.
        startActivityForResult(new Intent(mActivity, clazz), requestCode);
    }

    /**
     * 启动activity
     *
     * @param intent 启动的activity的intent
     */
    protected void jump2Activity(Intent intent) {
        if (mActivity == null || mActivity.isFinishing()) {
            showToast("mActivity is null");
            return;
        }
        startActivity(intent);
    }

    /**
     * 启动activity
     *
     * @param intent      启动的activity的intent
     * @param requestCode 请求码
     */
    protected void jump2Activity(Intent intent, int requestCode) {
        if (mActivity == null || mActivity.isFinishing()) {
            showToast("mActivity is null");
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAY_CODE && resultCode == Activity.RESULT_OK) {
            //支付界面返回
        }
    }
}
