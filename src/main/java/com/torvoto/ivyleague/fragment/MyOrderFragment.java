package com.torvoto.ivyleague.fragment;

import android.os.Bundle;
import android.view.View;

import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.rxutils.RxHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Paged list of the series the user has bought, shown, paged and opened as CollectFragment does
 * with the favourites.
 */
public class MyOrderFragment extends CollectFragment {

    public static MyOrderFragment newInstance() {
        return new MyOrderFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvEmpty.setText("暂无购买记录");
    }

    @Override
    protected Observable<BaseModel<ArrayList<VideoModel>>> requestPage(HashMap<String, Object> map) {
        return RxHelper.apiService().getMyOrderList(map);
    }
}
