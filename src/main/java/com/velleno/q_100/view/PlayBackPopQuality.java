/*
 * Builds the playback quality popup. It inflates the layout, wires the SD and HD text views to the
 * given click listener and hands both views to the fragment through setView. It then shows the
 * layout at full width over a transparent background.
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
import com.velleno.q_100.fragment.PlayBackFragment;

/**
 * Playback counterpart of PopQuality: the SD/HD choice of the history stream.
 */
public class PlayBackPopQuality extends PopupWindow {
    private View mainView;
    private TextView tv_SD;
    private TextView tv_HD;

    @SuppressLint("InflateParams")
    public PlayBackPopQuality(PlayBackFragment context, View.OnClickListener itemsOnClick, int mTypeItems, int type) {
        super(context.getActivity());
        mainView = LayoutInflater.from(context.getActivity()).inflate(R.layout.layout_pop_playback_quality, null);
        tv_SD = (TextView) mainView.findViewById(R.id.playback_tv_SD);
        tv_HD = (TextView) mainView.findViewById(R.id.playback_tv_HD);
        // With a null listener the views get no click handler and the fragment never receives
        // them.
        if (itemsOnClick != null) {
            tv_SD.setOnClickListener(itemsOnClick);
            tv_HD.setOnClickListener(itemsOnClick);
            context.setView(tv_SD, tv_HD);
        }
        this.setContentView(mainView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent color (alpha 0), so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
