/*
 * Scans MediaManager.SCREEN_SHOT_PATH, groups its files by a 10-character key cut from each file
 * name (newest file first), and shows the groups in a list where the user can select, delete or
 * share entries. initData runs checkImages to fill mPhotos, gives it to a FileAdapter and
 * registers a receiver that switches edit mode on and off; the isSelected flags on each
 * ImageStateBean are the state shared by the adapter, onClick and the receiver. A share click
 * fills uriList, videoList and isAllImage, which the three ShareDialog callbacks read afterwards,
 * so those callbacks depend on that click having run first. The list is rebuilt when the fragment
 * is shown again, on resume after a pause, and when a video-deleted broadcast arrives.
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
import android.content.pm.PackageManager;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileManagerByTimesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Groups shown by the list, each holding the ImageStateBeans of one key. checkImages clears
     * and refills this same list rather than assigning a new one.
     */
    private List<ImageBean> mPhotos = new ArrayList<ImageBean>();
    private ListView mGroupListView;
    private LinearLayout noImageLayout;
    /**
     * True while the bottom action bar is shown. It is set from the broadcast extra, and cleared
     * when the hidden fragment is shown again or when the last group is deleted.
     */
    private boolean isEditPhoto = false;
    /**
     * Lets onDestroy unregister the receiver only after regFilter has registered it.
     */
    private boolean isRegFilter = false;
    /**
     * Distinct group keys in order of first appearance in the newest-first file list, so the
     * groups come out ordered by their newest file.
     */
    private List<String> times = new ArrayList<String>();
    /**
     * While true, the receiver ignores every broadcast. It is updated at the end of
     * onHiddenChanged.
     */
    private boolean isHide = false;
    private FileAdapter fileAdapter;
    /**
     * Broadcast action names, sent through MyApplication.app. GET is sent after every scan,
     * CHECKED is the one this fragment listens for, DELETED is sent when the last group is
     * deleted, and SELECTALL and INVERSEALL are sent by selectAll and inverseAll.
     */
    public static final String GET_IMAFE_TOTAL_SUCCESS = "FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS";
    public static final String SET_IMAFE_CHECKED_SUCCESS = "FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS";
    public static final String SET_IMAFE_DELETED_SUCCESS = "FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS";
    public static final String SET_IMAGE_SELECTALL_SUCCESS = "FileManagerByTimesFragment_SET_IMAGE_SELECTALL_SUCCESS";
    public static final String SET_IMAGE_INVERSEALL_SUCCESS = "FileManagerByTimesFragment_SET_IMAGE_INVERSEALL_SUCCESS";
    private LinearLayout bottomFrame;
    private LinearLayout ll_share_photo,ll_del_photo,ll_multi_photo;
    private ImageView iv_multi_photo;
    /**
     * Set by the share click: the own path of every selected entry, image or video, in list order.
     * The WeChat callbacks read only its first element.
     */
    private ArrayList<String> videoList;
    /**
     * Built alongside videoList in the same order, but a video entry is replaced by its mp4, and
     * each path is wrapped as a content URI on API 24 and up.
     */
    private ArrayList<Uri> uriList;
    private boolean isAllImage;
    /**
     * Set in onPause so that onResume rescans only when it follows a pause.
     */
    private boolean isPause = false;

    @Override
    protected View initView(LayoutInflater mInflater, ViewGroup parentContent, Bundle savedInstanceState) {
        // Only inflates the layout and looks up views; listeners and data are attached later in
        // initData.
        View view = mInflater.inflate(R.layout.fragment_file_manager_by_times, parentContent, false);
        mGroupListView = (ListView) view.findViewById(R.id.datalist);
        noImageLayout = (LinearLayout) view.findViewById(R.id.no_photo_layout);
        bottomFrame = (LinearLayout) view.findViewById(R.id.fl_bottom);
        ll_share_photo = (LinearLayout) view.findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = (LinearLayout) view.findViewById(R.id.ll_multi_photo);
        iv_multi_photo = (ImageView) view.findViewById(R.id.iv_multi_photo);
        return view;
    }

    @Override
    protected void initData() {
        // The scan runs before the adapter is built so the adapter starts with a filled list. It
        // also sets the visibility of views found in initView, so initView must already have run.
        checkImages();
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        mGroupListView.setAdapter(fileAdapter);
        // Registered on the hosting activity; onDestroy undoes it.
        regFilter();
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks that come too quickly after the previous one are dropped, so a double tap cannot
        // open two dialogs or run two deletions.
        if(DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_share_photo: {
                //分享
                boolean haveSelect = false;
                // First pass only checks whether anything is selected at all. Nothing is shared
                // and no toast shown unless at least one entry is.
                for (ImageBean photoBean : mPhotos) {
                    List<ImageStateBean> ISBs = photoBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : ISBs) {
                        if (imageStateBean.isSelected) {
                            haveSelect = true;
                        }
                    }
                }
                if (!haveSelect) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                // Fresh lists on every share click, so entries from an earlier selection never
                // leak into the callbacks.
                uriList = new ArrayList<>();
                videoList = new ArrayList<>();
                isAllImage = true;
                for (ImageBean photoBean : mPhotos) {
                    List<ImageStateBean> ISBs = photoBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : ISBs) {
                        if (imageStateBean.isSelected) {
                            String path = imageStateBean.imagePath;
                            videoList.add(path);
                            if (path.contains("video")) {
                                // A path containing "video" anywhere, directory included, is taken
                                // as a video entry. It shares the recording's mp4: the text between
                                // the last "video_" and the last "." with ".mp4" for its own last
                                // extension, e.g. "…video_clip.h264.jpg" gives
                                // RECORD_VIDEO_PATH + "clip.mp4".
                                String fileName = path.substring(path.lastIndexOf("video_") + 6, path.lastIndexOf("."));
                                path = MediaManager.RECORD_VIDEO_PATH + fileName.substring(0, fileName.lastIndexOf(".")) + ".mp4";
                                isAllImage = false;
                            }
                            File file = new File(path);
                            Uri imageUri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                imageUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
                            } else {
                                imageUri = Uri.fromFile(new File(path));
                            }
                            uriList.add(imageUri);
                        }
                    }
                }
                if (!isAllImage && videoList.size() == 1) {
                    String path = videoList.get(0);
                    String fileName = path.substring(path.lastIndexOf("video_") + 6, path.lastIndexOf("."));
                    String savePath = fileName.substring(0, fileName.lastIndexOf(".")) + ".mp4";
                }
                // The dialog gets the three sharing callbacks; each of them reads uriList,
                // videoList and isAllImage as just filled in above.
                ShareDialog.showForFiles(getFragmentManager(), isAllImage, videoList, this::ShareImageToWeiXin, this::ShareFileToWeiXin, this::share);
                break;
            }
            case R.id.ll_del_photo: {
                //删除
                boolean haveSelect = false;
                // The break leaves only the current group; the outer loop keeps scanning, but the
                // flag is already set.
                for (ImageBean photoBean : mPhotos) {
                    List<ImageStateBean> ISBs = photoBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : ISBs) {
                        if (imageStateBean.isSelected) {
                            haveSelect = true;
                            break;
                        }
                    }
                }
                if (!haveSelect) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                // Nothing is deleted unless the confirm button is pressed.
                new AlertDialog.Builder(getActivity()).setMessage(R.string.sure_to_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // One scratch list reused for every group. It is cleared at the
                                // start of each group so removeAll drops only that group's
                                // selected entries.
                                List<ImageStateBean> mImageStateBean = new ArrayList<ImageStateBean>();
                                List<ImageBean> mEmptyImageBeans = new ArrayList<ImageBean>();
                                for (ImageBean photoBean : mPhotos) {
                                    mImageStateBean.clear();
                                    List<ImageStateBean> ISBs = photoBean.imageStateBeanLists;
                                    for (ImageStateBean imageStateBean : ISBs) {
                                        if (imageStateBean.isSelected) {
                                            mImageStateBean.add(imageStateBean);
                                            // The listed file is always deleted. For a video entry
                                            // the name between "video_" and the last "." and its
                                            // mp4 form are passed to delSelectVideo as well, e.g.
                                            // "…video_clip.h264.jpg" passes "clip.h264" and
                                            // "clip.mp4".
                                            deleteImageByPath(imageStateBean.imagePath);
                                            if (imageStateBean.imagePath.contains("video")) {
                                                String fileName = imageStateBean.imagePath.substring(imageStateBean.imagePath.lastIndexOf("video_") + 6, imageStateBean.imagePath.lastIndexOf("."));
                                                MediaManager.delSelectVideo(fileName);
                                                MediaManager.delSelectVideo(fileName.substring(0, fileName.lastIndexOf(".")) + ".mp4");
                                            }
                                        }
                                    }
                                    // Entries are removed after the loop over ISBs ends, because
                                    // removing inside a for-each would throw
                                    // ConcurrentModificationException. The same applies to the
                                    // empty groups, which are collected and removed after the
                                    // outer loop.
                                    ISBs.removeAll(mImageStateBean);
                                    if (ISBs.isEmpty()) {
                                        mEmptyImageBeans.add(photoBean);
                                    }
                                }
                                if (!mEmptyImageBeans.isEmpty())
                                    mPhotos.removeAll(mEmptyImageBeans);
                                // The adapter is refreshed, and the select-all icon is reset
                                // because no remaining entry is selected.
                                fileAdapter.setPhotoData(mPhotos);
                                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                // Only when no group is left does the fragment leave edit mode,
                                // hide the bar, broadcast a size of 0 and show the empty layout.
                                // Otherwise edit mode stays on.
                                if (mPhotos.isEmpty()) {
                                    isEditPhoto = false;
                                    bottomFrame.setVisibility(View.GONE);
                                    Intent intent = new Intent();
                                    intent.putExtra("mPhotosSize", mPhotos.size());
                                    intent.setAction(SET_IMAFE_DELETED_SUCCESS);
                                    MyApplication.app.sendBroadcast(intent);
                                    noImageLayout.setVisibility(View.VISIBLE);
                                    mGroupListView.setVisibility(View.GONE);
                                }
                                arg0.dismiss();
                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            }
            case R.id.ll_multi_photo:
                //全选
                boolean isSelectAll = true;
                // Starts true, so an empty list counts as all selected and the click takes the
                // clear branch. The break stops only the current group.
                for (ImageBean photoBean : mPhotos) {
                    List<ImageStateBean> ISBs = photoBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : ISBs) {
                        if (!imageStateBean.isSelected) {
                            isSelectAll = false;
                            break;
                        }
                    }
                }
                // Toggles: if any entry is unselected, every entry gets selected; if all are
                // selected, every entry gets cleared.
                if(!isSelectAll){
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                }else{
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                fileAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void share() {
        // This generic intent is used only to ask the package manager which activities accept the
        // content. The chooser itself gets explicit intents.
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        if(isAllImage) {
            share_intent.setType("image/*");
        }else {
            share_intent.setType("video/*");
        }
        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(share_intent, 0);
        List<Intent> supportIntentList = new ArrayList<>();
        if (!activities.isEmpty()) {
            for (ResolveInfo info : activities) {
                ActivityInfo activityInfo = info.activityInfo;
                // Matching activities are skipped, by text in the activity info or by package
                // name. Each remaining activity gets its own explicit intent with the same type
                // and stream list.
                if(activityInfo.toString().contains("QfavJumpActivity") || activityInfo.toString().contains("QlinkShareJumpActivity") || activityInfo.toString().contains("qfileJumpActivity")
                        || activityInfo.packageName.contains("com.tencent.mm") || activityInfo.packageName.contains("com.huawei.fans")){
                    continue;
                }else {
                    String packageName = info.activityInfo.packageName;
                    Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                    if(isAllImage) {
                        intent.setType("image/*");
                    }else {
                        intent.setType("video/*");
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                    intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    supportIntentList.add(intent);
                }
            }
            // createChooser needs one target intent, so the first explicit intent is removed for
            // that role and the rest are passed as EXTRA_INITIAL_INTENTS. If every activity was
            // filtered out, the method does nothing.
            if (!supportIntentList.isEmpty()) {
                // 呼出可以分享的页面
                Intent chooserIntent = Intent.createChooser(supportIntentList.remove(0), getString(R.string.share));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        supportIntentList.toArray(new Parcelable[] {}));
                getActivity().startActivity(chooserIntent);
            }
        }
    }

    private void ShareImageToWeiXin() {
        // Only the first selected path is sent, as an image, to the chat scene that
        // ShareType.FRIENDS maps to.
        String filePath = videoList.get(0);
        File file = new File(filePath);
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = filePath;

        WXMediaMessage msg = buildMediaMesage(imageObject, "", "");
        Bitmap thumbBmp = getThumbnail(filePath, THUMBNAIL_SIZE);
        msg.setThumbImage(thumbBmp);
        thumbBmp.recycle();
        BaseReq req = buildSendReq(msg, buildTransaction(TRANSACTION_IMAGE), getWxShareType(ShareType.FRIENDS));

        MyApplication.api.sendReq(req);
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, reads only the dimensions; the
     * second decodes subsampled. For a 1920x1080 file: size 1080, 1080/150 = 7. The decoder rounds
     * inSampleSize down to a power of 2, so 4 is used and the result is 480x270.
     */
    private Bitmap getThumbnail(@NonNull String imagePath, int thumbSize) {
        // 获取Bitmap的原始大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Any sample size of 1 or less is treated as 1, so an image whose shorter side is under
        // 300 pixels decodes at full size.
        int size = Math.min(options.outWidth, options.outHeight);
        // 压缩比例
        int sampleSize = size / thumbSize;

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap scaledBitmap = BitmapFactory.decodeFile(imagePath, options);
        return scaledBitmap;
    }
    /**
     * Target length in pixels of the thumbnail's shorter side, used as the divisor above.
     */
    private final int THUMBNAIL_SIZE = 150;
    /**
     * Prefix for the transaction id of image shares.
     */
    private final String TRANSACTION_IMAGE = "image";

    /**
     * Maps the first selected path to its recording mp4 the same way the share click does, and
     * sends it as a file. Anything over 10 * 1024 * 1024 = 10,485,760 bytes is refused with a
     * toast.
     */
    private void ShareFileToWeiXin() {
        String path = videoList.get(0);
        String fileName = path.substring(path.lastIndexOf("video_") + 6, path.lastIndexOf("."));
        String name = fileName.substring(0, fileName.lastIndexOf(".")) + ".mp4";
        if (FileUtils.getFileLength(MediaManager.RECORD_VIDEO_PATH + name) > 1024 * 1024 * 10) {
            ToastUtil.showToast(mActivity, getResources().getString(R.string.video_oversize));
            return;
        }

        BaseReq req = buildSendReq(buildMediaMesage(new WXFileObject(MediaManager.RECORD_VIDEO_PATH + name),"",""), buildTransaction(TRANSACTION_FILE), getWxShareType(ShareType.FRIENDS));
        MyApplication.api.sendReq(req);
    }
    private final String TRANSACTION_FILE = "file";
    /**
     * getWxShareType maps each of the three values to the SDK scene constant of the same meaning.
     */
    public static enum ShareType { FRIENDS, FRIENDSCIRCLE, FAVOURITE }
    private int getWxShareType(ShareType shareType){
        int wxType = 0 ;
        if (shareType == ShareType.FRIENDS) {
            wxType = SendMessageToWX.Req.WXSceneSession;
        } else if (shareType == ShareType.FRIENDSCIRCLE) {
            wxType = SendMessageToWX.Req.WXSceneTimeline;
        } else if (shareType == ShareType.FAVOURITE) {
            wxType = SendMessageToWX.Req.WXSceneFavorite;
        } else {
            throw new IllegalArgumentException("非法参数: 不识别的ShareType -> " + shareType.name());
        }
        return wxType ;
    }
    private String buildTransaction(String type) {
        // The id is the type followed by the current milliseconds, e.g. "image" + millis; an empty
        // or null type gives the milliseconds alone.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    private WXMediaMessage buildMediaMesage(WXMediaMessage.IMediaObject object,String title,String description){
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = object;
        message.title = title;
        message.description = description;
        return message;
    }

    /**
     * Fills in a send request; the caller passes it to MyApplication.api.sendReq.
     */
    private BaseReq buildSendReq(WXMediaMessage message,String transaction,int shareType){
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.transaction = transaction;
        req.scene = shareType;
        return req;
    }

    /**
     * Reads the whole file into memory one byte at a time. Any exception, a missing file included,
     * is printed and gives null.
     */
    public static byte[] inputStreamToByte(String filePath) {
        try (FileInputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read()) != -1) {
                swapStream.write(ch);
            }
            byte[] byte_data = swapStream.toByteArray();
            swapStream.close();
            return byte_data;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each entry path is SCREEN_SHOT_PATH plus the bare name, so that constant must end with a
     * separator.
     */
    private void checkImages() {
        String path = MediaManager.SCREEN_SHOT_PATH;
        File fileAll = new File(path);
        String[] file = fileAll.list();
        // The lists are cleared first, so a folder that cannot be listed leaves both lists empty.
        mPhotos.clear();
        times.clear();
        // File.list returns null when the path is not a directory or cannot be read, which is
        // treated the same as an empty folder.
        if (file != null && file.length > 0) {
            List<ComparatorImageBean> mFiles = new ArrayList<ComparatorImageBean>(file.length);
            for (int i = 0; i < file.length; i++) {
                String imagePath = path + file[i];
                // The group key is the 10 characters after the first underscore in the file
                // name. If there is no underscore this takes the first 10 characters of the name,
                // and a name with fewer than 10 characters after it is skipped.
                if (file[i].length() < file[i].indexOf("_") + 11) {
                    continue;
                }
                String imageTime = file[i].substring(file[i].indexOf("_") + 1, file[i].indexOf("_") + 11);
                // lastModified is 0 for a file that vanished after listing, so such a file sorts
                // last.
                long lastModified = new File(imagePath).lastModified();
                mFiles.add(new ComparatorImageBean(imagePath, imageTime, lastModified));
            }
            // Newest files first, so the first file seen for a key is that group's newest.
            Collections.sort(mFiles, new FileComparatorUp());

            // Example: A (key k1, newest), B (k2), C (k1) gives times [k1, k2]; group k1 holds A
            // and C, and group k2 holds B.
            for (ComparatorImageBean fileTemp : mFiles) {
                String tempTime = fileTemp.imageTimes;
                if (!times.contains(tempTime)) {
                    times.add(tempTime);
                }
            }
            // Each group collects its files by rescanning all of mFiles, so the work grows with
            // groups times files. The order within a group stays newest first.
            for (String time : times) {
                List<ImageStateBean> imageStateBeans = new ArrayList<ImageStateBean>();
                for (ComparatorImageBean fileTemp : mFiles) {
                    if (time.equals(fileTemp.imageTimes)) {
                        imageStateBeans.add(new ImageStateBean(fileTemp.imagePath, false));
                    }
                }
                if (!imageStateBeans.isEmpty())
                    mPhotos.add(new ImageBean(time.replace("_", "/"), imageStateBeans));
            }
        }
        if (!mPhotos.isEmpty()) {
            noImageLayout.setVisibility(View.GONE);
            mGroupListView.setVisibility(View.VISIBLE);
        } else {
            noImageLayout.setVisibility(View.VISIBLE);
            mGroupListView.setVisibility(View.GONE);
        }
        // mPhotosSize counts groups, not files.
        Intent intent = new Intent();
        intent.putExtra("mPhotosSize", mPhotos.size());
        intent.setAction(GET_IMAFE_TOTAL_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Returns a negative value when fileA has the larger lastModified, so sorting puts the newest
     * first. Equal times compare as 0, and the sort keeps their listing order.
     */
    public static class FileComparatorUp implements Comparator<ComparatorImageBean> {
        @Override
        public int compare(ComparatorImageBean fileA, ComparatorImageBean fileB) {
            if (fileA.lastModified < fileB.lastModified) {
                return 1;
            } else if (fileA.lastModified == fileB.lastModified) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Listens for the edit-mode toggle and for the video-deleted action sent under that literal
     * name.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SET_IMAFE_CHECKED_SUCCESS);
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        getActivity().registerReceiver(receiver, filter);
    }

    public static final void deleteImageByPath(String imagePath) {
        new File(imagePath).delete();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHide)
                return;
            String action = intent.getAction();
            if (action.equals(SET_IMAFE_CHECKED_SUCCESS)) {
                // With no groups the toggle is ignored, so the bar never appears over the empty
                // layout.
                if (mPhotos.isEmpty())
                    return;
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                // Turning edit mode off also clears every selection, so entering it again starts
                // with nothing selected.
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                    for (ImageBean photoBean : mPhotos) {
                        List<ImageStateBean> ISBs = photoBean.imageStateBeanLists;
                        for (ImageStateBean imageStateBean : ISBs) {
                            imageStateBean.isSelected = false;
                        }
                    }
                }
                fileAdapter.setEditAble(isEditPhoto);
            }
            // Checked on its own, not as an else: a deleted video means the folder changed, so the
            // whole list is rebuilt.
            if(action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")){
                checkImages();
                fileAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isEditPhoto) {
                isEditPhoto = false;
                bottomFrame.setVisibility(View.GONE);
                if (fileAdapter != null)
                    fileAdapter.setEditAble(isEditPhoto);
            }
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
        isHide = hidden;
    }

    /**
     * Sets every flag to isCheck without refreshing; the caller calls notifyDataSetChanged.
     */
    public void selectOrInverseAll(boolean isCheck) {
        for (ImageBean photoBean : mPhotos) {
            List<ImageStateBean> ISBs = photoBean.imageStateBeanLists;
            for (ImageStateBean imageStateBean : ISBs) {
                imageStateBean.isSelected = isCheck;
            }
        }
    }
    /**
     * Both methods only broadcast their action and change no local state.
     */
    private static void selectAll() {
        Intent intent = new Intent();
        intent.setAction(SET_IMAGE_SELECTALL_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    private static void inverseAll() {
        Intent intent = new Intent();
        intent.setAction(SET_IMAGE_INVERSEALL_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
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
}
