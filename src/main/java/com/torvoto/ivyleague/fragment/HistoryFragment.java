/*
 * Shows the watch history kept in shared preferences as a focusable TV list, parsing it on an IO
 * thread and updating the views on the main thread. onViewCreated wires the listeners, attaches a
 * CollectAdapter over videoModels and calls getHistoryList, which appends the parsed models.
 * refrshData parses the history again and replaces the adapter's list instead. Both toggle between
 * the list and an empty-text view. A click does not open the stored model directly: it fetches the
 * child list for the model's rid and picks ReadyPlayActivity, CycleCoursesActivity or
 * PlayerActivity from the returned info.
 */
package com.torvoto.ivyleague.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.torvoto.ivyleague.CycleCoursesActivity;
import com.torvoto.ivyleague.PlayerActivity;
import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.ReadyPlayActivity;
import com.torvoto.ivyleague.adapter.CollectAdapter;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.utils.DisplayAdaptive;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.ReadyVideoModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class HistoryFragment extends BaseFragment {
    @BindView(R.id.rv_history_list)
    TvRecyclerView mRecyclerView;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    private CommonRecyclerViewAdapter mAdapter;
    /**
     * This is the first list given to the adapter, and refrshData replaces it with the newly
     * parsed list.
     */
    private ArrayList<VideoModel> videoModels = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public boolean isNeedScrollTop() {
        return false;
    }


    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener();
        // The spacing of 40 is scaled to the screen and then cast to whole pixels.
        mRecyclerView.setSpacingWithMargins((int) DisplayAdaptive.getInstance().toLocalPx(40), (int) DisplayAdaptive.getInstance().toLocalPx(40));
        mAdapter = new CollectAdapter(getContext());
        mAdapter.setDatas(videoModels);
        mRecyclerView.setAdapter(mAdapter);
        // Loads only the stored history; nothing is requested from the network here.
        getHistoryList();

    }

    private void setListener() {
        setScrollListener(mRecyclerView);
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                float roundRadius = DisplayAdaptive.getInstance().toLocalPx(50);
                // Moves the focus border onto the selected item, enlarged 1.1 times with a 50-unit
                // radius scaled to the screen.
                onMoveFocusBorder(itemView, 1.1f, roundRadius);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // 跳转播放界面
                VideoModel model = (VideoModel) mAdapter.getItem(position);
                HashMap<String, Object> map = HashMapFilterNull.getMap();
                map.put("rid", model.rid);
                map.put("uid", UserInfo.getInstance().id);
                // Always asks for page 1 of the child list for this rid.
                map.put("page", 1);
                RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getChildList(map), new RxCallback<ReadyVideoModel>() {
                    @Override
                    public void onSuccess(ReadyVideoModel model, CallbackListener.EntityBody body) {
                        Intent intent  ;
                        // The response's model shadows the clicked one. res_type must not be null,
                        // since switching on a null String throws NullPointerException. Whichever
                        // activity is chosen, model.info is passed under datas.
                        switch (model.info.res_type) {
                            case "album":
                                intent = new Intent(getActivity(), ReadyPlayActivity.class);
                                intent.putExtra("datas", model.info);
                                jump2Activity(intent);
                                break;
                            case "course":
                                // A course with week_num 0 opens ReadyPlayActivity. Any other
                                // value, for example 3, opens CycleCoursesActivity.
                                if(model.info.week_num == 0){
                                    intent = new Intent(getActivity(), ReadyPlayActivity.class);
                                    intent.putExtra("datas", model.info);
                                    jump2Activity(intent);
                                }else{
                                    intent = new Intent(getActivity(), CycleCoursesActivity.class);
                                    intent.putExtra("datas", model.info);
                                    jump2Activity(intent);
                                }
                                break;
                            default:
                                // Any res_type other than album or course ends up in
                                // PlayerActivity.
                                intent = new Intent(getActivity(), PlayerActivity.class);
                                // 跳转播放界面
                                intent.putExtra("datas", model.info);
                                jump2Activity(intent);
                                break;
                        }

                    }

                    @Override
                    public void onFailure(String message, int errorCode) {
                        // A failure only shows the message. Adding it to "" turns a null message
                        // into the text null.
                        Toast.makeText(mActivity, "" + message, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The border shows only while the list holds focus, after checking that
                // mFocusBorder is not null.
                if (mFocusBorder != null) {
                    mFocusBorder.setVisible(hasFocus);
                }
            }
        });


    }

    /**
     * Parses the history off the main thread and appends the result to the adapter on first load.
     */
    private void getHistoryList() {

        Single.fromCallable(new Callable<ArrayList<VideoModel>>() {
            @Override
            public ArrayList<VideoModel> call() throws Exception {
                return initData();
            }
        })
                .subscribeOn(Schedulers.io())// 在子线程处理数据
                .observeOn(AndroidSchedulers.mainThread())// 在主线程处理数据
                .subscribe(new Consumer<ArrayList<VideoModel>>() {
                    @Override
                    public void accept(ArrayList<VideoModel> models) throws Exception {
                        // A non-empty result shows the list and hides the empty text. An empty one
                        // shows the empty text and hides the list.
                        if (!models.isEmpty()) {
                            mAdapter.appendDatas(models);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.GONE);
                        } else {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂无播放历史");
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Parses the history again and swaps the adapter's data for the new result. On an empty result
     * the old items stay in the adapter and only the list is hidden.
     */
    public void refrshData() {
        Single.fromCallable(new Callable<ArrayList<VideoModel>>() {
            @Override
            public ArrayList<VideoModel> call() throws Exception {
                return initData();
            }
        })
                .subscribeOn(Schedulers.io())// 在子线程处理数据
                .observeOn(AndroidSchedulers.mainThread())// 在主线程处理数据
                .subscribe(new Consumer<ArrayList<VideoModel>>() {
                    @Override
                    public void accept(ArrayList<VideoModel> models) throws Exception {
                        if (!models.isEmpty()) {
                            // Replacing rather than appending keeps entries already shown from
                            // appearing twice.
                            videoModels = models;
                            mAdapter.setDatas(videoModels);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            try {
                                // Any exception from notifyDataSetChanged is caught and shown as a
                                // toast instead of reaching the subscriber.
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                            }
                            tvEmpty.setVisibility(View.GONE);
                        } else {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("暂无播放历史");
                            mRecyclerView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    // 解析历史记录

    private ArrayList<VideoModel> initData() {
        // Called before listWatchHistory is read. The list is then copied into temp, so the loop
        // works on its own copy.
        SharedPreferencesUtils.loadWatchHistory(GlobalApplication.getAppContext());
        List<String> temp = new ArrayList<>();

        ArrayList<VideoModel> videoModelsList = new ArrayList<>();
        temp.addAll(SharedPreferencesUtils.listWatchHistory);
        if (temp.size() > 0) {
            for (int i = 0; i < temp.size(); i++) {
                // When exactly 31 entries are stored, the first is skipped. For example, 31
                // entries give 30 models, while 30 or 32 entries give 30 or 32.
                if (temp.size() == 31 && i == 0){
                    continue;
                }
                // Each stored string goes to VideoModel.fromJson, and the models keep their stored
                // order.
                videoModelsList.add(VideoModel.fromJson(temp.get(i)));
            }
        }
        return videoModelsList;
    }
}
