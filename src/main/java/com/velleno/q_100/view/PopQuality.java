/*
 * Builds a full-width popup offering three quality choices (low, mid and high) from an inflated
 * layout. When a click listener is given, all three views share it and are also handed to the
 * fragment through setView so the fragment can act on them. The popup itself keeps no selection
 * state.
 */
package com.velleno.q_100.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.fragment.LiveViewFragment;

public class PopQuality extends PopupWindow {
    private View mainView;
    private TextView tv_quality_low;
    private TextView tv_quality_mid;
    private TextView tv_quality_high;

    @SuppressLint("InflateParams")
    public PopQuality(LiveViewFragment context, View.OnClickListener itemsOnClick, int mTypeItems, int type) {
        super(context.getActivity());
        // The layout is inflated with a null root, so the layout's own root size attributes are
        // not applied. The popup's size comes from setWidth and setHeight below.
        mainView = LayoutInflater.from(context.getActivity()).inflate(R.layout.layout_pop_quality, null);
        tv_quality_low = (TextView) mainView.findViewById(R.id.tv_quality_low);
        tv_quality_mid = (TextView) mainView.findViewById(R.id.tv_quality_mid);
        tv_quality_high = (TextView) mainView.findViewById(R.id.tv_quality_high);
        if (itemsOnClick != null) {
            tv_quality_low.setOnClickListener(itemsOnClick);
            tv_quality_mid.setOnClickListener(itemsOnClick);
            tv_quality_high.setOnClickListener(itemsOnClick);
            context.setView(tv_quality_low, tv_quality_mid, tv_quality_high);
        }
        this.setContentView(mainView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
