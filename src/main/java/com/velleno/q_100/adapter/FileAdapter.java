/*
 * Backs a ListView of ImageBean rows, each a date and a GridLayout of ImageStateBean cells. Every
 * getView call rebuilds its row's grid from the beans. The selection lives in the beans
 * themselves: a tap in edit mode flips isSelected in place, and callers read the choice back from
 * their own list. Outside edit mode, open chooses where a tap leads from the path alone:
 * recordings go to MP4PlayActivity, and photos go to the single viewer in the device view or to a
 * pager over all photos in this adapter.
 */
package com.velleno.q_100.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.ImagePagerActivity;
import com.velleno.q_100.activity.MP4PlayActivity;
import com.velleno.q_100.activity.PhotoViewerActivity;
import com.velleno.q_100.model.ImageBean;
import com.velleno.q_100.model.ImageStateBean;
import com.velleno.q_100.util.MediaManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per date: the date and a grid of its snapshots and recording thumbnails. In edit mode
 * a tap toggles the selection; otherwise a snapshot opens the image pager (in the device view the
 * single photo viewer) and a recording thumbnail plays its mp4. The caller's list is kept, since
 * the callers clear and refill it in place.
 */
public class FileAdapter extends BaseAdapter {
    private static final int COLUMNS = 4;
    private Context mContext;
    private List<ImageBean> mPhotos;
    /**
     * Shows the check marks, and makes taps select instead of open.
     */
    private boolean editAble;
    /**
     * The device view: captions with the device name, and photos open one at a time.
     */
    private boolean showDeviceName = false;

    public FileAdapter(Context context, List<ImageBean> photos, boolean editAble) {
        this.mContext = context;
        this.mPhotos = photos;
        this.editAble = editAble;
    }

    public void setPhotoData(List<ImageBean> photos) {
        this.mPhotos = photos;
        notifyDataSetChanged();
    }

    public void setEditAble(boolean editAble) {
        this.editAble = editAble;
        notifyDataSetChanged();
    }

    public void setShowDeviceName(boolean showDeviceName) {
        // Does not call notifyDataSetChanged, so only rows drawn afterwards change.
        this.showDeviceName = showDeviceName;
    }

    @Override
    public int getCount() {
        return mPhotos == null ? 0 : mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_group, parent, false);
        }
        ImageBean imageBean = mPhotos.get(position);
        ((TextView) convertView.findViewById(R.id.tv_file_time)).setText(imageBean.time);
        GridLayout grid = (GridLayout) convertView.findViewById(R.id.grid_file);
        // A recycled row still holds the cells of its last date, so they are removed before the
        // new ones are added.
        grid.removeAllViews();
        grid.setColumnCount(COLUMNS);
        // The parent has width 0 before its first layout, so the screen width is used then; with
        // 1080 px each square cell is 1080 / 4 = 270 px.
        int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS : mContext.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        for (final ImageStateBean bean : imageBean.imageStateBeanLists) {
            View cell = LayoutInflater.from(mContext).inflate(R.layout.item_file_image, grid, false);
            cell.getLayoutParams().width = size;
            cell.getLayoutParams().height = size;
            ImageView thumb = (ImageView) cell.findViewById(R.id.iv_file_thumb);
            // ImageLoader needs a URI, so the local path is wrapped as a file URI.
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(bean.imagePath), thumb);
            final ImageView check = (ImageView) cell.findViewById(R.id.iv_file_check);
            check.setVisibility(editAble ? View.VISIBLE : View.GONE);
            check.setSelected(bean.isSelected);
            // Any path with "video" anywhere in it counts as a recording thumbnail and gets the
            // play badge.
            cell.findViewById(R.id.iv_file_video).setVisibility(bean.imagePath.contains("video") ? View.VISIBLE : View.GONE);
            TextView name = (TextView) cell.findViewById(R.id.tv_file_device);
            name.setVisibility(showDeviceName ? View.VISIBLE : View.GONE);
            name.setText(deviceName(bean.imagePath));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editAble) {
                        // Only this bean and its check mark change; the rest of the list is not
                        // redrawn.
                        bean.isSelected = !bean.isSelected;
                        check.setSelected(bean.isSelected);
                    } else {
                        open(bean.imagePath);
                    }
                }
            });
            grid.addView(cell);
        }
        return convertView;
    }

    private void open(String path) {
        Intent intent;
        if (path.contains("video")) {
            // The thumbnail name must look like video_<name>.<ext>.<ext>; for
            // ".../video_cam1.mp4.jpg", inner is "cam1.mp4".
            String inner = path.substring(path.lastIndexOf("video_") + "video_".length(), path.lastIndexOf("."));
            intent = new Intent(mContext, MP4PlayActivity.class);
            // Cutting inner at its last dot gives "cam1", so the player gets RECORD_VIDEO_PATH +
            // "cam1.mp4". An inner with no dot makes substring throw.
            intent.putExtra(MP4PlayActivity.EXTRA_PATH, MediaManager.RECORD_VIDEO_PATH + inner.substring(0, inner.lastIndexOf(".")) + ".mp4");
            // The thumbnail path goes along so that deleting the recording also removes its
            // thumbnail.
            intent.putExtra(MP4PlayActivity.EXTRA_THUMB, path);
        } else if (showDeviceName) {
            intent = new Intent(mContext, PhotoViewerActivity.class);
            intent.putExtra("filename", path);
        } else {
            // Every photo of every row goes into the pager in row order, with recordings skipped,
            // so the user can swipe through all dates.
            ArrayList<String> urls = new ArrayList<String>();
            for (ImageBean imageBean : mPhotos) {
                for (ImageStateBean bean : imageBean.imageStateBeanLists) {
                    if (!bean.imagePath.contains("video")) {
                        urls.add(bean.imagePath);
                    }
                }
            }
            intent = new Intent(mContext, ImagePagerActivity.class);
            intent.putStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
            // indexOf gives the first match, so the pager opens at the tapped photo.
            intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, urls.indexOf(path));
        }
        mContext.startActivity(intent);
    }

    /** The device name a snapshot carries after "_imageName", or "" when it has none. */
    private static String deviceName(String path) {
        // Only the file name is searched, so folder names cannot match.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int i = name.indexOf("_imageName");
        // For "snap_imageNameGarage.jpg", i is 4 and the text from after the marker up to the last
        // dot, "Garage", is returned.
        return i < 0 ? "" : name.substring(i + "_imageName".length(), name.lastIndexOf('.'));
    }
}
