/*
 * Lists the files in the screenshot folder whose names contain "video", grouped under a date key,
 * and lets the user select, share or delete them. checkImages rebuilds mPhotos from disk: one
 * ImageBean per date key, each holding ImageStateBean entries with a selected flag. The bottom
 * bar's click handler reads those flags. Sharing first fills uriList, videoList and isAllImage,
 * then hands three callbacks to ShareDialog, and those callbacks read the fields. Edit mode is
 * switched on and off by broadcasts from other screens, and the file count is reported back by
 * broadcast after each scan.
 */
package com.velleno.q_100.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.FileUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.adapter.FileAdapter;
import com.velleno.q_100.dialog.ShareDialog;
import com.velleno.q_100.model.ComparatorImageBean;
import com.velleno.q_100.model.ImageBean;
import com.velleno.q_100.model.ImageStateBean;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.MediaManager;
import com.velleno.q_100.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 描述  视频预览与分享的fragment
 */

public class FileVideoFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FileVideoFragment";
    private ListView mGroupListView;
    private LinearLayout noImageLayout;
    private LinearLayout ll_share_photo,ll_del_photo,ll_multi_photo;
    private LinearLayout bottomFrame;//底部编辑的布局
    private ImageView iv_multi_photo;
    private FileAdapter fileAdapter;

    /**
     * Groups in the order their date keys first appear after sorting; the adapter, the click
     * handler and the receiver all read and mutate this same list.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    /**
     * Mirrors the edit flag last received by broadcast; the bottom bar is visible only while it is
     * true.
     */
    private boolean isEditPhoto = false;
    /**
     * Set when the receiver is registered so onDestroy unregisters at most once.
     */
    private boolean isRegFilter = false;
    private List<String> times = new ArrayList<>();//图片或视频的保存时间列表，去除重复相同日期
    /**
     * While true, the receiver ignores every broadcast; it is updated at the end of
     * onHiddenChanged, after any rescan.
     */
    private boolean isHide = false;
    /**
     * Lets onResume tell a return from pause apart from the first resume, which initData already
     * covers with its own scan.
     */
    private boolean isPause =false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_manager_file,container,false);
        mGroupListView = (ListView) view.findViewById(R.id.datalist);
        noImageLayout = (LinearLayout)view.findViewById(R.id.no_photo_layout);
        bottomFrame = (LinearLayout)view.findViewById(R.id.fl_bottom);
        ll_share_photo = (LinearLayout)view.findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout)view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = (LinearLayout)view.findViewById(R.id.ll_multi_photo);
        iv_multi_photo = (ImageView)view.findViewById(R.id.iv_multi_photo);
        return view;
    }

    @Override
    protected void initData() {
        // The scan must run before the adapter is built so the adapter starts with the filled list
        // and the right empty or list layout.
        checkImages();
        fileAdapter = new FileAdapter(getActivity(), mPhotos,false);
        mGroupListView.setAdapter(fileAdapter);
        // Registered only after the adapter exists, because every receiver branch touches
        // fileAdapter.
        regFilter();
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps so a second tap cannot open a second share dialog or delete
        // dialog.
        if (DoubleClickAble.isFastDoubleClick()){
            return;
        }
        // Shared by the share and delete branches; it turns true if any entry in any group is
        // selected.
        boolean hasSelected = false;
        switch (v.getId()){
            case R.id.ll_share_photo:// 底部分享按钮

                for (ImageBean item: mPhotos) {
                    for (ImageStateBean imageStateBean: item.imageStateBeanLists) {
                        if(imageStateBean.isSelected){
                            hasSelected = true;
                        }
                    }
                }
                if(!hasSelected){
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                }else {
                    // These three fields are rebuilt on each share tap and stay as they are until
                    // the next one, because the dialog callbacks read them later.
                    uriList = new ArrayList<>();
                    videoList = new ArrayList<>();
                    isAllImage = true;
                    for (ImageBean item: mPhotos) {
                        for (ImageStateBean imageStateBean: item.imageStateBeanLists) {
                            if (imageStateBean.isSelected) {
                                String url = imageStateBean.imagePath;
                                videoList.add(url);
                                // Paths containing "video" are swapped for the matching recording;
                                // the name is cut between the last "video_" (6 characters, hence
                                // the +6) and the last dot. For "video_clip.mp4.jpg" this gives
                                // "clip.mp4", and the next line turns it into "clip" + ".mp4".
                                if(url.contains("video")){
                                    isAllImage = false;
                                    url = url.substring(url.lastIndexOf("video_")+6,url.lastIndexOf("."));
                                    // The recording is shared as its mp4 in RECORD_VIDEO_PATH.
                                    url = MediaManager.RECORD_VIDEO_PATH + url.substring(0, url.lastIndexOf(".")) + ".mp4";
                                }
                                // For a video this is the rewritten recording path, so uriList and
                                // videoList can point at different files for the same entry.
                                File e = new File(url);
                                Uri imageUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    imageUri = FileProvider.getUriForFile(getActivity(),
                                            getActivity().getPackageName() + ".fileProvider",
                                            e);
                                } else {
                                    imageUri = Uri.fromFile(new File(url));
                                }
                                uriList.add(imageUri);
                            }
                        }
                    }
                    if(!isAllImage && videoList.size() == 1){
                        String tempURL = videoList.get(0);
                        tempURL = tempURL.substring(tempURL.lastIndexOf("video_")+6,tempURL.lastIndexOf("."));
                        String mp4Name = tempURL.substring(0,tempURL.lastIndexOf(".")) + ".mp4";
                    }
                    // The dialog gets the raw selected paths plus three callbacks: image share,
                    // file share and the system chooser. All three rely on the fields just set.
                    ShareDialog.showForFiles(getFragmentManager(), isAllImage, videoList, this::ShareImageToWeiXin, this::ShareFileToWeiXin, this::share);

                }
                break;
            case R.id.ll_del_photo:// 底部删除按钮
                // Same selection check as the share branch; here the branch returns early so no
                // dialog appears without a selection.
                for (ImageBean item: mPhotos) {
                    for (ImageStateBean imageStateBean: item.imageStateBeanLists) {
                        if(imageStateBean.isSelected){
                            hasSelected = true;
                        }
                    }
                }
                if(!hasSelected){
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                AlertDialog deletePhtotDialog = new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.sure_to_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reused for each group: it is cleared at the top of the loop so
                                // removeAll only drops the current group's selected entries.
                                List<ImageStateBean> checkedImageStateBean = new ArrayList<>();
                                List<ImageBean> needRemoved = new ArrayList<>();
                                for (ImageBean imageBean : mPhotos){
                                    checkedImageStateBean.clear();
                                    List<ImageStateBean> imageStateBeanList = imageBean.imageStateBeanLists;
                                    for (ImageStateBean imageStateBean : imageStateBeanList){
                                        if(imageStateBean.isSelected){
                                            checkedImageStateBean.add(imageStateBean);
                                            // The listed file is deleted first, then, for video
                                            // entries, the recording named by the text between the
                                            // last "video_" and the last dot and that name's stem
                                            // with ".mp4".
                                            FileManagerByTimesFragment.deleteImageByPath(imageStateBean.imagePath);
                                            if(imageStateBean.imagePath.contains("video")){
                                                String tempPath = imageStateBean.imagePath;
                                                tempPath = tempPath.substring(tempPath.lastIndexOf("video_")+"video_".length(),tempPath.lastIndexOf("."));
                                                MediaManager.delSelectVideo(tempPath);
                                                tempPath = tempPath.substring(0,tempPath.lastIndexOf(".")) + ".mp4";
                                                MediaManager.delSelectVideo(tempPath);
                                            }
                                        }
                                    }
                                    //这里把选中的循环信息从列表缓存中删除
                                    imageStateBeanList.removeAll(checkedImageStateBean);
                                    if(imageStateBeanList.isEmpty()){//某一日期里面的视频全都删掉了，需要将这个日期移除
                                        // Empty groups are collected and removed after the loop,
                                        // because removing from mPhotos while iterating it with
                                        // for-each would throw ConcurrentModificationException.
                                        needRemoved.add(imageBean);
                                    }
                                }
                                if(!needRemoved.isEmpty()){
                                    mPhotos.removeAll(needRemoved);
                                }
                                fileAdapter.setPhotoData(mPhotos);//刷新数据
                                // The select-all icon is reset because selected entries are gone,
                                // so "all selected" no longer holds.
                                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                // When nothing is left, edit mode ends, the bar hides and a size-0
                                // broadcast tells the listener the list is now empty.
                                if(mPhotos.isEmpty()){//如果全部删完了，恢复初始状态
                                    isEditPhoto = false;
                                    bottomFrame.setVisibility(View.GONE);
                                    Intent intent = new Intent();
                                    intent.putExtra("mPhotosSize", mPhotos.size());
                                    intent.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                    MyApplication.app.sendBroadcast(intent);
                                    noImageLayout.setVisibility(View.VISIBLE);
                                    mGroupListView.setVisibility(View.GONE);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.ll_multi_photo://底部全选操作
                // Starts true and turns false on the first unselected entry. An empty mPhotos
                // therefore counts as all selected and takes the clear path.
                boolean isSelectALL = true;
                for (ImageBean item: mPhotos) {
                    for (ImageStateBean imageStateBean: item.imageStateBeanLists) {
                        if(!imageStateBean.isSelected){
                            isSelectALL = false;
                        }
                    }
                }
                // Acts as a toggle: if every entry is selected, all are cleared; otherwise all are
                // selected, even if only some were unselected.
                if(isSelectALL){
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }else {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                }
                // The flags are changed in place on the same objects the adapter holds, so a plain
                // notify redraws them.
                fileAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 分享的微信类型 朋友  朋友圈  收藏
     */
    public enum ShareType {
        FRIENDS /**朋友*/, FRIENDSCIRCLE /**朋友圈*/, FAVOURITE /**收藏*/;
    }

    /**
     * Sends only the first selected path as an image, even when several are selected, with a
     * 150-pixel thumbnail and the session scene.
     */
    private void ShareImageToWeiXin(){
        String imagePath = videoList.get(0);
        File file = new File(imagePath);
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = imagePath;

        String description = "";
        WXMediaMessage msg = buildMediaMesage(imgObj, "", description);
        int THUMBNAIL_SIZE = 150;
        Bitmap thumbBitmap = getThumbnail(imagePath, THUMBNAIL_SIZE);
        msg.setThumbImage(thumbBitmap);
        // The message has already copied the thumbnail into its own byte data, so the bitmap can
        // be recycled before the request is sent.
        thumbBitmap.recycle();

        final String TRANSACTION_IMAGE = "image";
        String type = TRANSACTION_IMAGE;
        String transaction = buildTransaction(type);
        BaseReq req = buildSendReq(msg, transaction, getWxShareType(FileManagerByTimesFragment.ShareType.FRIENDS));
        MyApplication.api.sendReq(req);
    }
    /**
     * Decodes twice: first only the bounds, to get the size, then the pixels with a sample size of
     * the shorter side divided by thumbnailSize. A 600×800 image gives 600/150 = 4, so it decodes
     * at roughly 150×200.
     */
    private Bitmap getThumbnail(@NonNull String file, int thumbnailSize) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // 只decode出bitmap的尺寸
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, bitmapOptions);
        // 计算缩放比
        int size = Math.min(bitmapOptions.outWidth, bitmapOptions.outHeight);
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inSampleSize = size / thumbnailSize;
        return BitmapFactory.decodeFile(file, bitmapOptions);
    }/**
     * 微信分享文件
     */
    private void ShareFileToWeiXin() {
        // Uses only the first selected path and maps it to the recording in RECORD_VIDEO_PATH with
        // the same cut as the share branch. For "video_clip.mp4.jpg" this is "clip.mp4".
        String url = videoList.get(0);
        url = url.substring(url.lastIndexOf("video_")+6,url.lastIndexOf("."));
        String mp4Name = url.substring(0,url.lastIndexOf(".")) + ".mp4";
        // Recordings longer than 10485760 bytes are not sent and a toast is shown instead.
        if(FileUtils.getFileLength(MediaManager.RECORD_VIDEO_PATH + mp4Name) > 10485760L){
            ToastUtil.showToast(mActivity,getResources().getString(R.string.video_oversize));
            return;
        }

        WXFileObject fileObject = new WXFileObject(MediaManager.RECORD_VIDEO_PATH + mp4Name);
        WXMediaMessage msg = buildMediaMesage(fileObject, "", "");
        final String TRANSACTION_FILE = "file";
        String type = TRANSACTION_FILE;
        String transaction = buildTransaction(type);
        BaseReq req = buildSendReq(msg, transaction, getWxShareType(FileManagerByTimesFragment.ShareType.FRIENDS));
        MyApplication.api.sendReq(req);
    }
    /**
     * Maps the share target to the SDK scene constant; both callers here pass FRIENDS, which gives
     * the session scene.
     */
    private int getWxShareType(FileManagerByTimesFragment.ShareType type) {
        if (type == FileManagerByTimesFragment.ShareType.FRIENDS) {
            return SendMessageToWX.Req.WXSceneSession;
        } else if (type == FileManagerByTimesFragment.ShareType.FRIENDSCIRCLE) {
            return SendMessageToWX.Req.WXSceneTimeline;
        } else if (type == FileManagerByTimesFragment.ShareType.FAVOURITE) {
            return SendMessageToWX.Req.WXSceneFavorite;
        } else {
            throw new IllegalArgumentException("非法参数: 不识别的ShareType -> " + type.name());
        }
    }

    private WXMediaMessage buildMediaMesage(WXMediaMessage.IMediaObject data, String title, String description) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = data;
        msg.title = title;
        msg.description = description;
        return msg;
    }
    private BaseReq buildSendReq(WXMediaMessage msg, String transaction, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = transaction;
        req.scene = scene;
        return req;
    }

    private String buildTransaction(String type)
    {
        // The transaction tag is the type followed by the current millisecond clock, such as
        // "image" plus the digits; an empty type gives just the digits.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Written by the share branch of onClick and read by the dialog callbacks share,
     * ShareImageToWeiXin and ShareFileToWeiXin; they are null until the first share tap.
     */
    private ArrayList<Uri> uriList;
    private ArrayList<String> videoList;
    private boolean isAllImage;
    private void share() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        if(isAllImage){//判断是图片还是音视频
            intent.setType("image/*");
        }else{
            intent.setType("video/*");
        }
        // Looks up every activity that can take this multi-send, so a tailored intent can be built
        // per target.
        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);//解析
        List<Intent> targetedShareIntents = new ArrayList<>();
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // Targets whose activity string or package name matches these filters are left out
                // of the chooser.
                if(activityInfo.toString().contains("QfavJumpActivity")//包名过滤
                        || activityInfo.toString().contains("QlinkShareJumpActivity")//手机QQ互传
                        || activityInfo.toString().contains("qfileJumpActivity")
                        || activityInfo.packageName.contains("com.tencent.mm")//微信
                        || activityInfo.packageName.contains("com.huawei.fans")//华为粉丝
                ){
                    continue;
                }
                String packageName = resolveInfo.activityInfo.packageName;
                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                if(isAllImage){//判断是图片还是音视频
                    targetedShareIntent.setType("image/*");
                }else{
                    targetedShareIntent.setType("video/*");
                }
                targetedShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                targetedShareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                targetedShareIntents.add(targetedShareIntent);
            }
            if (targetedShareIntents.isEmpty()) {
                return;
            }
            // The first tailored intent becomes the chooser's main entry and the rest are passed
            // as initial intents. If all targets were filtered out, nothing is shown.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.share));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
            getActivity().startActivity(chooserIntent);
        }else {
            return;
        }

    }
    private void checkImages() {
        // The file path is built by plain concatenation, so this folder path must already end with
        // a separator.
        String mPath = MediaManager.SCREEN_SHOT_PATH;
        File files = new File(mPath);
        // Yields null if the folder is missing or unreadable; both lists are cleared anyway, so
        // the screen shows the empty layout.
        String[] fileNames = files.list();
        mPhotos.clear();
        times.clear();
        if (null != fileNames && fileNames.length > 0) {
            List<ComparatorImageBean> comparatorImageBeanList = new ArrayList<>(fileNames.length);
            for (String fileName : fileNames) {
                if (fileName.contains("video")) {// 只关注视频
                    String mImagePath = mPath + fileName;
                    int index = fileName.indexOf("_");
                    // The date key is the 10 characters after the first "_" in the file name.
                    // Files with the same key form one group, and the key's "_" become "/" for the
                    // group header.
                    String imageTime = fileName.substring(index + 1, index + 11);
                    long createdTime = new File(mImagePath).lastModified();
                    comparatorImageBeanList.add(new ComparatorImageBean(mImagePath, imageTime, createdTime));
                }
            }
            // After sorting, the first-seen order of date keys below decides the order of the
            // groups.
            Collections.sort(comparatorImageBeanList, new FileManagerByTimesFragment.FileComparatorUp());//按照时间 升序排
            for (ComparatorImageBean comparatorImageBean : comparatorImageBeanList) {
                String imageTime = comparatorImageBean.imageTimes;
                if (!times.contains(imageTime)) {
                    times.add(imageTime);
                }
            }
            // 初始化时，给state定义为false
            for (String time : times) {
                List<ImageStateBean> imageStateBeans = new ArrayList<>();
                for (ComparatorImageBean comparatorImageBean : comparatorImageBeanList) {
                    if (time.equals(comparatorImageBean.imageTimes)) {
                        ImageStateBean imageStateBean = new ImageStateBean(comparatorImageBean.imagePath, false);
                        imageStateBeans.add(imageStateBean);
                    }
                }
                if(!imageStateBeans.isEmpty()){
                    // The header text is the key with each "_" replaced by "/".
                    ImageBean photo = new ImageBean(time.replace("_", "/"), imageStateBeans);
                    mPhotos.add(photo);
                }
            }
        }
        if (!mPhotos.isEmpty()) {
            noImageLayout.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.VISIBLE);
        } else {
            noImageLayout.setVisibility(View.VISIBLE);
            mGroupListView.setVisibility(View.GONE);
        }
        // The count is broadcast after every scan so the listener can update its total.
        Intent intent = new Intent();
        intent.putExtra("mPhotosSize", mPhotos.size());
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHide) {
                return;
            }
            String action = intent.getAction();
            // Switches edit mode on or off. With no files the broadcast is ignored, so the bottom
            // bar never appears over an empty list.
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                if (mPhotos.isEmpty()) {
                    return;
                }
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                if (isEditPhoto) {// 显示底部界面
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {// 取消底部图片编辑操作的布局
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                    // Leaving edit mode clears every selection so the next edit starts with
                    // nothing selected.
                    for (ImageBean item : mPhotos) {
                        for (ImageStateBean imageStateBean : item.imageStateBeanLists) {
                            imageStateBean.isSelected = false;
                        }
                    }
                }
                fileAdapter.setEditAble(isEditPhoto);
            }  else if(action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")){
                checkImages();
                fileAdapter.notifyDataSetChanged();
            } else if(action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO")){
                if(isEditPhoto){
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    if(fileAdapter!=null){
                        fileAdapter.setEditAble(isEditPhoto);
                    }
                }
                checkImages();
                fileAdapter.notifyDataSetChanged();
                setImageSize();
            }
        }
    };
    public void regFilter() {
        isRegFilter = true;
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        mFilter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        mFilter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO");
        // Registered on the activity, so it must be unregistered in onDestroy while getActivity()
        // is still non-null.
        getActivity().registerReceiver(receiver, mFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);// 注销
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rescans when shown, because files may have changed while the fragment was hidden.
        if (!hidden) {
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
        isHide = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans only when returning from a pause; the first resume after creation skips this
        // because initData already scanned.
        if (isPause) {
            isPause = false;
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    private void setImageSize() {
        // Sends the same count broadcast that checkImages sends at the end of each scan.
        Intent intent = new Intent();
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        intent.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Sets every entry in every group to the given flag; callers must notify the adapter
     * afterwards.
     */
    public void selectOrInverseAll(boolean isSelectAll) {
        for (ImageBean item : mPhotos) {
            for (ImageStateBean imageStateBean : item.imageStateBeanLists) {
                imageStateBean.isSelected = isSelectAll;
            }
        }
    }
}
