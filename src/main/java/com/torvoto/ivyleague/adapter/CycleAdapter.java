/*
 * Shows a recycler list of Integer week numbers, with each row using the layout id given to the
 * constructor. Each row gets one of six background drawables chosen from its position, so the
 * backgrounds repeat in order down the list.
 */
package com.torvoto.ivyleague.adapter;

import android.content.Context;

import com.torvoto.ivyleague.R;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;

public class CycleAdapter extends CommonRecyclerViewAdapter<Integer> {
    private int[] backgrounds = new int[]{
            R.drawable.bg_cycle_bg1,
            R.drawable.bg_cycle_bg2
            , R.drawable.bg_cycle_bg3, R.drawable.bg_cycle_bg4,
            R.drawable.bg_cycle_bg5, R.drawable.bg_cycle_bg6
    };
    /**
     * Returned as the layout for every item, so the constructor's layoutId argument must be a
     * layout resource id.
     */
    int layoutId;

    public CycleAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return layoutId;
    }

    @Override
    public void onBindItemHolder(CommonRecyclerViewHolder commonRecyclerViewHolder, Integer weekNum, int position) {
        // Appending "" turns the Integer into a String for display, so a null element shows as the
        // text "null".
        commonRecyclerViewHolder.getHolder().setText(R.id.tv_cycle_title, weekNum + "");
        commonRecyclerViewHolder.getHolder().setBackgroundResource(R.id.bg_view, getBackgrounds(position));
    }

    // Cycles through the background drawables by position
    public int getBackgrounds(int i) {
        // Positions 0 to 5 index the array directly. Higher positions wrap around: with six
        // drawables, position 7 gives 7 % 6 = 1, which is bg_cycle_bg2, and position 12 gives 0,
        // which is bg_cycle_bg1.
        if (i <= backgrounds.length - 1) {
            return backgrounds[i];
        } else {
            return backgrounds[i % backgrounds.length];
        }

    }
}
