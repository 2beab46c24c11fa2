/*
 * Stand-in for the camera SDK's live-view grid builder (com.echosoft, not served by any
 * registry). It fills a vertical LinearLayout with rows of panes, 2, 3 or 4 a row (four, nine,
 * sixteen a page). Each pane is a RelativeLayout (view code 13000) holding a Monitor (id 14000 +
 * position), an empty-pane mark (15000), a loading spinner (16000), a title, a recording mark
 * (18000) and a reconnect overlay (19000); tapping the overlay broadcasts
 * MonitorView_RECORD_DEVICE_SUCCESS with the pane's position.
 */
package com.echosoft.gcd10000.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.echosoft.gcd10000.core.device.custom.Monitor;
import com.velleno.q_100.model.MonitorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorView {

    public static final int PANE = 13000;
    public static final int MONITOR = 14000;
    public static final int EMPTY = 15000;
    public static final int LOADING = 16000;
    public static final int TITLE = 17000;
    public static final int RECORDING = 18000;
    public static final int OFFLINE = 19000;

    private static final int SELECTED_COLOR = 0xffff8800;
    private static final int PANE_COLOR = 0xff303030;

    private final Context context;
    private final List<LinearLayout> rows = new ArrayList<>();
    private final List<Map<Integer, View>> panes = new ArrayList<>();
    private int columns = 2;

    public MonitorView(Context context) {
        this.context = context;
    }

    // ------------------------------------------------------------------------- building

    public List<Monitor> createFourMonitor(LinearLayout container, ArrayList<MonitorInfo> devices, int selected, int total) {
        return create(container, devices, selected, total, 2);
    }

    public List<Monitor> createNineMonitor(LinearLayout container, ArrayList<MonitorInfo> devices, int selected, int total) {
        return create(container, devices, selected, total, 3);
    }

    public List<Monitor> createHexMonitor(LinearLayout container, ArrayList<MonitorInfo> devices, int selected, int total) {
        return create(container, devices, selected, total, 4);
    }

    private List<Monitor> create(LinearLayout container, List<MonitorInfo> devices, int selected, int total, int cols) {
        columns = cols;
        rows.clear();
        panes.clear();
        container.removeAllViews();
        container.setOrientation(LinearLayout.VERTICAL);
        List<Monitor> monitors = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            if (i % cols == 0) {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                rows.add(row);
            }
            monitors.add(pane(rows.get(rows.size() - 1), devices.get(i), i));
        }
        viewPage(selected, total, cols * cols);
        isSelected(selected);
        return monitors;
    }

    private Monitor pane(LinearLayout row, MonitorInfo info, final int position) {
        RelativeLayout pane = new RelativeLayout(context);
        pane.setId(PANE + position);
        pane.setPadding(2, 2, 2, 2);
        pane.setBackgroundColor(PANE_COLOR);
        row.addView(pane, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        Map<Integer, View> views = new HashMap<>();
        views.put(PANE, pane);

        Monitor monitor = new Monitor(context);
        monitor.setId(MONITOR + position);
        monitor.setDID(info.getDid());
        monitor.setMchannel(info.getChannel());
        pane.addView(monitor, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        views.put(MONITOR, monitor);

        TextView empty = label("+", 28, Color.LTGRAY);
        views.put(EMPTY, centered(pane, empty, EMPTY + position));
        empty.setVisibility(info.getDid() == null || info.getDid().length() == 0 ? View.VISIBLE : View.GONE);

        ProgressBar loading = new ProgressBar(context);
        loading.setVisibility(View.GONE);
        views.put(LOADING, centered(pane, loading, LOADING + position));

        TextView title = label("", 12, Color.WHITE);
        title.setId(TITLE + position);
        RelativeLayout.LayoutParams lp = wrap();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pane.addView(title, lp);
        views.put(TITLE, title);

        TextView recording = label("REC", 12, Color.RED);
        recording.setId(RECORDING + position);
        recording.setVisibility(View.GONE);
        lp = wrap();
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pane.addView(recording, lp);
        views.put(RECORDING, recording);

        TextView offline = label("\u21bb Reconnect", 14, Color.YELLOW);
        offline.setVisibility(View.GONE);
        offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("MonitorView_RECORD_DEVICE_SUCCESS");
                intent.setPackage(context.getPackageName());
                intent.putExtra("position", position);
                context.sendBroadcast(intent);
            }
        });
        views.put(OFFLINE, centered(pane, offline, OFFLINE + position));
        panes.add(views);
        return monitor;
    }

    private TextView label(String text, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private View centered(RelativeLayout pane, View v, int id) {
        v.setId(id);
        RelativeLayout.LayoutParams lp = wrap();
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        pane.addView(v, lp);
        return v;
    }

    private static RelativeLayout.LayoutParams wrap() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // ------------------------------------------------------------------------- pane views

    public View findView(int viewCode, int position) {
        if (position < 0 || position >= panes.size()) return null;
        return panes.get(position).get(viewCode);
    }

    public void setViewVisibility(int viewCode, int visibility, int position) {
        View v = findView(viewCode, position);
        if (v != null) v.setVisibility(visibility);
    }

    public int getViewVisibility(int viewCode, int position) {
        View v = findView(viewCode, position);
        return v == null ? View.GONE : v.getVisibility();
    }

    public void setTextTitle(int position, String title) {
        View v = findView(TITLE, position);
        if (v != null) ((TextView) v).setText(title);
    }

    /** Shows the PTZ overlay on top of the pane, or takes it off. */
    public void ptzPointer(int position, RelativeLayout overlay, boolean show) {
        if (overlay.getParent() != null) ((ViewGroup) overlay.getParent()).removeView(overlay);
        View pane = findView(PANE, position);
        if (show && pane != null) {
            ((RelativeLayout) pane).addView(overlay, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    // ------------------------------------------------------------------------- layouts

    /** Shows the page (perPage panes) that holds selected. */
    private void viewPage(int selected, int total, int perPage) {
        int first = Math.max(0, selected) / perPage * perPage;
        for (int r = 0; r < rows.size(); r++) {
            boolean onPage = r * columns >= first && r * columns < first + perPage;
            rows.get(r).setVisibility(onPage ? View.VISIBLE : View.GONE);
            for (int c = 0; c < columns; c++) {
                View pane = findView(PANE, r * columns + c);
                if (pane != null) pane.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Shows only the selected pane, filling the grid. */
    private void single(int selected) {
        for (int r = 0; r < rows.size(); r++) {
            rows.get(r).setVisibility(r == selected / columns ? View.VISIBLE : View.GONE);
            for (int c = 0; c < columns; c++) {
                View pane = findView(PANE, r * columns + c);
                if (pane != null) pane.setVisibility(r * columns + c == selected ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void isSelected(int position) {
        for (int i = 0; i < panes.size(); i++) {
            panes.get(i).get(PANE).setBackgroundColor(i == position ? SELECTED_COLOR : PANE_COLOR);
        }
    }

    public void viewSingle(int selected, int total) {
        single(selected);
    }

    public void viewSingleByNine(int selected, int total) {
        single(selected);
    }

    public void viewSingleByHex(int selected, int total) {
        single(selected);
    }

    public void viewMore(int selected, int total) {
        viewPage(selected, total, 4);
    }

    public void viewMoreByNine(int selected, int total) {
        viewPage(selected, total, 9);
    }

    public void viewMoreByHex(int selected, int total) {
        viewPage(selected, total, 16);
    }

    public void isSelectedChannel(int position) {
        isSelected(position);
    }

    public void isSelectedChannelByNine(int position) {
        isSelected(position);
    }

    public void isSelectedChannelByHex(int position) {
        isSelected(position);
    }

    /** Full screen drops the pane borders; the grid itself keeps its page. */
    public void fullScreenView(int total, boolean fullScreen) {
        for (Map<Integer, View> views : panes) {
            int p = fullScreen ? 0 : 2;
            views.get(PANE).setPadding(p, p, p, p);
        }
    }

    public void fullScreenViewByNine(int total, boolean fullScreen) {
        fullScreenView(total, fullScreen);
    }

    public void fullScreenViewByHex(int total, boolean fullScreen) {
        fullScreenView(total, fullScreen);
    }
}
