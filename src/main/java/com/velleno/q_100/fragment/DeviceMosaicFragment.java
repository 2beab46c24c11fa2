/*
 * Edits one channel's privacy masks. A GET returns the mosaic, which sets the switch. Once the
 * area view has been laid out, each region is scaled from the device's 703 x 575 space to view
 * pixels and handed to CustomRectView. Saving runs the other way: the first four drawn rectangles
 * get their corners put in order, are scaled back to device space and numbered 1 upward, then
 * replace the mosaic's region list, and the whole mosaic is sent with a PUT.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.q_100.R;
import com.velleno.q_100.model.MOSAIC;
import com.velleno.q_100.model.xmlconfig.PutXMLString;
import com.velleno.q_100.util.XmlUtils;
import com.velleno.q_100.view.CustomRectView;

import java.util.ArrayList;
import java.util.List;

/**
 * Privacy masks of the channel: switched on or off, and up to four rectangles drawn on the area
 * view. Regions are kept in the device's 703 x 575 space, as the people detection regions.
 */
public class DeviceMosaicFragment extends BaseDeviceConfigFragment implements View.OnClickListener {

    private static final String MOSAIC_PATH = "/Images/%s/Mosaic";
    /**
     * Integer scaling loses a little. For example, x 351 on a view 1000 pixels wide shows at
     * 351*1000/703 = 499, and saving turns that back into 499*703/1000 = 350.
     */
    private static final int DEVICE_WIDTH = 703;
    private static final int DEVICE_HEIGHT = 575;
    private static final int MAX_REGIONS = 4;
    private Switch switchEnable;
    private CustomRectView rectView;
    private TextView tvClear;
    private Button btnSave;
    private MOSAIC mosaic;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_mosaic, container, false);
        switchEnable = (Switch) view.findViewById(R.id.dev_mosaic_enable);
        rectView = (CustomRectView) view.findViewById(R.id.dev_mosaic_view);
        tvClear = (TextView) view.findViewById(R.id.dev_mosaic_clear);
        btnSave = (Button) view.findViewById(R.id.dev_mosaic_save);
        return view;
    }

    @Override
    protected void initData() {
        tvClear.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        initDevice();
        load();
    }

    @Override
    protected void load() {
        send("GET " + String.format(MOSAIC_PATH, curChannel));
    }

    @Override
    protected void onReply(String root, String xml) {
        if (root.contains("Mosaic")) {
            dismissDialog();
            mosaic = XmlUtils.parseMosaic(xml);
            switchEnable.setChecked("true".equalsIgnoreCase(mosaic.Enable));
            // Scaled once the area view has its size.
            rectView.post(new Runnable() {
                @Override
                public void run() {
                    showRegions();
                }
            });
        }
    }

    private void showRegions() {
        List<CustomRectView.MyRect> rects = new ArrayList<>();
        for (MOSAIC.Mosaic_Region region : mosaic.list) {
            CustomRectView.MyRect rect = new CustomRectView.MyRect();
            // Multiplying before dividing keeps the integer result as exact as possible. A region
            // at 703 lands exactly on the view's right edge.
            rect.x0 = toInt(region.TopLeftX) * rectView.getWidth() / DEVICE_WIDTH;
            rect.y0 = toInt(region.TopLeftY) * rectView.getHeight() / DEVICE_HEIGHT;
            rect.x1 = toInt(region.BottomRightX) * rectView.getWidth() / DEVICE_WIDTH;
            rect.y1 = toInt(region.BottomRightY) * rectView.getHeight() / DEVICE_HEIGHT;
            rects.add(rect);
        }
        // Replaces whatever the view held, including rectangles drawn before the reply came.
        rectView.setList(rects);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dev_mosaic_clear:
                // Clears only the drawing. The device keeps its masks until Save sends the empty
                // list.
                rectView.clearList();
                break;
            case R.id.dev_mosaic_save:
                // `mosaic` is null before the reply. A zero width would make the scaling below
                // divide by zero.
                if (mosaic == null || rectView.getWidth() == 0) {
                    return;
                }
                mosaic.Enable = switchEnable.isChecked() ? "true" : "false";
                // The device's list is rebuilt entirely from the view. Rectangles past MAX_REGIONS
                // are dropped.
                mosaic.list.clear();
                List<CustomRectView.MyRect> rects = rectView.getList();
                for (int i = 0; i < rects.size() && i < MAX_REGIONS; i++) {
                    CustomRectView.MyRect rect = rects.get(i);
                    MOSAIC.Mosaic_Region region = new MOSAIC.Mosaic_Region();
                    // IDs are renumbered 1 to n in drawing order, whatever IDs the device sent.
                    region.ID = "" + (i + 1);
                    // min and max let a rectangle dragged from bottom right to top left still give
                    // a proper top-left and bottom-right. For example, x0=600 and x1=100 on a view
                    // 1000 wide give TopLeftX 100*703/1000 = 70 and BottomRightX 600*703/1000 =
                    // 421.
                    region.TopLeftX = "" + Math.min(rect.x0, rect.x1) * DEVICE_WIDTH / rectView.getWidth();
                    region.TopLeftY = "" + Math.min(rect.y0, rect.y1) * DEVICE_HEIGHT / rectView.getHeight();
                    region.BottomRightX = "" + Math.max(rect.x0, rect.x1) * DEVICE_WIDTH / rectView.getWidth();
                    region.BottomRightY = "" + Math.max(rect.y0, rect.y1) * DEVICE_HEIGHT / rectView.getHeight();
                    mosaic.list.add(region);
                }
                put(String.format(MOSAIC_PATH, curChannel), PutXMLString.getMosaicString(mosaic));
                break;
            default:
                break;
        }
    }
}
