/*
 * Builds the live view's split-mode popup. It inflates the layout, wires its four buttons to the
 * fragment's click listener and passes them to the fragment through setLiveView, then sizes the
 * popup. The width is the caller's, or wraps the content when it is zero or less. The height is
 * measured from the content up front, with no constraints.
 */
package com.velleno.q_100.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.velleno.q_100.R;
import com.velleno.q_100.fragment.LiveViewFragment;

/**
 * Popup of the live view's split modes (1, 4, 9, 16 panes); its buttons go to the fragment's
 * click listener.
 */
public class PopLiveview extends PopupWindow {
    private View mainView;

    @SuppressLint("InflateParams")
    public PopLiveview(LiveViewFragment context, View.OnClickListener itemsOnClick, int width, int type) {
        super(context.getActivity());
        mainView = LayoutInflater.from(context.getActivity()).inflate(R.layout.layout_pop_liveview, null);
        ImageView one = (ImageView) mainView.findViewById(R.id.liveview_page_one_img);
        ImageView four = (ImageView) mainView.findViewById(R.id.liveview_page_four_img);
        ImageView nine = (ImageView) mainView.findViewById(R.id.liveview_page_nine_img);
        ImageView hex = (ImageView) mainView.findViewById(R.id.liveview_page_hex_img);
        // With a null listener the buttons get no handler and the fragment never receives them.
        if (itemsOnClick != null) {
            one.setOnClickListener(itemsOnClick);
            four.setOnClickListener(itemsOnClick);
            nine.setOnClickListener(itemsOnClick);
            hex.setOnClickListener(itemsOnClick);
            context.setLiveView(one, four, nine, hex);
        }
        this.setContentView(mainView);
        // The caller places the popup by its height, so the height is the measured one.
        mainView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A width of 480 gives a 480 px popup; 0, or a negative value such as -1 (the MATCH_PARENT
        // constant), becomes WRAP_CONTENT instead.
        this.setWidth(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(mainView.getMeasuredHeight());
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
