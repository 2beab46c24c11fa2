/*
 * Adapts VideoFileModel entries, one per device, for a ListView; update swaps in a new list and
 * redraws. A name is chosen in order: the name stored in the files, then the nickname from the
 * in-memory device list, then the did. The check mark follows each model's isSelected flag and is
 * shown only in edit mode.
 */
package com.velleno.q_100.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.gcd10000.global.FList;
import com.velleno.q_100.R;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.VideoFileModel;

import java.util.List;

/**
 * One row per device that has local files: its name (the name in the files, else the known
 * device's nickname, else the did) and, in edit mode, its selection mark.
 */
public class VideoFileByDeviceAdapter extends BaseAdapter {
    private Context mContext;
    private List<VideoFileModel> mList;
    private boolean editMode = false;

    public VideoFileByDeviceAdapter(Context context, List<VideoFileModel> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setEditMode(boolean editMode) {
        // Does not notify the list; the caller redraws it for the change to show.
        this.editMode = editMode;
    }

    public void update(List<VideoFileModel> list) {
        // The new list replaces the old one by reference, and a null list shows an empty list.
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_file_by_device, parent, false);
        }
        VideoFileModel model = mList.get(position);
        String name = model.getDeviceName();
        // An empty or null stored name falls back to the device list, and to the raw did when that
        // list does not know the device.
        if (TextUtils.isEmpty(name)) {
            DeviceInfo info = FList.getInstance().getDeviceInfoById(model.getDid());
            name = info != null ? info.getNickName() : model.getDid();
        }
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_device_did)).setText(model.getDid());
        ImageView check = (ImageView) convertView.findViewById(R.id.iv_device_check);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The selection state is set even while the mark is hidden, so entering edit mode shows it
        // at once.
        check.setSelected(model.isSelected());
        return convertView;
    }
}
