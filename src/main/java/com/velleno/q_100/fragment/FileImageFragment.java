/*
 * Loads the image files in the screenshot folder, groups them by a key cut from each file name,
 * and shows the groups in a list whose items can be selected, deleted or shared. Broadcasts switch
 * edit mode on or off and trigger reloads. The click handlers and the receiver work on the same
 * mPhotos list and its per-item selection flags. The share click fills uriList, videoList and
 * isAllImage first, and the three share callbacks passed to ShareDialog read those fields
 * afterwards. Sharing uses either a system chooser with explicit per-app intents or the WeChat SDK
 * through MyApplication.api.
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileImageFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FileImageFragment";
    private ListView mGroupListView;
    /**
     * One ImageBean per distinct group key, in the order keys appear after sorting; checkImages
     * refills this same list object in place, so the adapter built in initData keeps seeing it.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    private LinearLayout noImageLayout;
    private LinearLayout ll_share_photo, ll_del_photo, ll_multi_photo;
    private FileAdapter fileAdapter;
    private LinearLayout bottomFrame;
    private ImageView iv_multi_photo;
    /**
     * True while the bottom action bar is shown; set from the CHECKED_SUCCESS broadcast and
     * cleared when every group is deleted or the type switches to image.
     */
    private boolean isEditPhoto = false;
    /**
     * Guards onDestroy so the receiver is unregistered only if regFilter ran, and only once.
     */
    private boolean isRegFilter = false;
    /**
     * Distinct group keys collected by checkImages, kept in first-seen order of the sorted files.
     */
    private List<String> times = new ArrayList<>();
    /**
     * Mirrors the fragment's hidden state; while true the receiver ignores every broadcast.
     */
    private boolean isHide = false;
    /**
     * Set in onPause so that onResume reloads only after a real pause, not on the first resume
     * after initData.
     */
    private boolean isPause = false;
    private boolean isAllImage;
    /**
     * Filled by the share click and read later by share(), so share() must not run before that
     * click.
     */
    private ArrayList<Uri> uriList;
    private final String TRANSACTION_IMAGE = "image";
    /**
     * Target length in pixels for the shorter edge when sampling a WeChat thumbnail.
     */
    private final int THUMBNAIL_SIZE = 150;
    /**
     * Holds every selected path, images included; both WeChat callbacks use only its first entry.
     */
    private ArrayList<String> videoList;
    private final String TRANSACTION_FILE = "file";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds all views that checkImages and the click handlers later toggle, so this must run
        // before initData.
        View view = inflater.inflate(R.layout.fragment_image_manager_file, container, false);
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

        // Fills mPhotos and sets list/empty visibility before the adapter is given the list.
        checkImages();

        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        mGroupListView.setAdapter(fileAdapter);
        // The receiver is registered here and unregistered in onDestroy.
        regFilter();

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Drops a second tap that comes too soon, so the share or delete dialog does not open
        // twice.
        if (DoubleClickAble.isFastDoubleClick()) { // 添加双击设置避免多次弹出分享筛选框
            return;
        }
        switch (view.getId()) {
            case R.id.ll_del_photo:
                // Scans every item in every group; one selected item is enough to allow deletion.
                boolean isHasSelect = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean isb : imageBean.imageStateBeanLists) {
                        if (isb.isSelected)
                            isHasSelect = true;  //有选中
                    }
                }
                if (isHasSelect == false) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.sure_to_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only after the user confirms; delImageList is reused for
                                // each group and cleared at the start of each pass.
                                List<ImageStateBean> delImageList = new ArrayList<>();
                                List<ImageBean> delImageBeanList = new ArrayList<>();
                                for (ImageBean imageBean : mPhotos) {
                                    delImageList.clear();
                                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                                    for (ImageStateBean imageStateBean : imageStateBeanLists) {
                                        if (imageStateBean.isSelected == true) {
                                            delImageList.add(imageStateBean);
                                            // The file is deleted right away, before the in-memory
                                            // lists are updated below.
                                            FileManagerByTimesFragment.deleteImageByPath(imageStateBean.imagePath);
                                            // For a path like "video_abc.xyz.jpg", the text
                                            // between the last "video_" and the last "." is
                                            // "abc.xyz"; that name and "abc.mp4" are both passed
                                            // to delSelectVideo, so the name needs a second "." or
                                            // the inner substring throws.
                                            if(imageStateBean.imagePath.contains("video")){
                                                String videoName = imageStateBean.imagePath.substring(imageStateBean.imagePath.lastIndexOf("video_")+6, imageStateBean.imagePath.lastIndexOf("."));
                                                MediaManager.delSelectVideo(videoName);
                                                MediaManager.delSelectVideo(videoName.substring(0, videoName.lastIndexOf("."))+".mp4");
                                            }
                                        }
                                    }
                                    // Selected items are removed after the inner loop ends,
                                    // because removing during the for-each would throw
                                    // ConcurrentModificationException; the same holds for empty
                                    // groups, which are removed from mPhotos only after the outer
                                    // loop.
                                    imageStateBeanLists.removeAll(delImageList);// 此处将此列表组合的选中项删除完成
                                    if (imageStateBeanLists.isEmpty()) {  // 最终判断此列表组合是否为空
                                        delImageBeanList.add(imageBean);
                                    }
                                }

                                if (!delImageBeanList.isEmpty()) {
                                    mPhotos.removeAll(delImageBeanList);
                                }

                                // The multi-select icon is reset because nothing is left selected
                                // after deletion.
                                fileAdapter.setPhotoData(mPhotos);
                                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                // Only when every group is gone does the fragment leave edit mode
                                // and broadcast the count, which is then always 0; a partial
                                // delete sends no count.
                                if (mPhotos.isEmpty()) {
                                    isEditPhoto = false;
                                    bottomFrame.setVisibility(View.GONE);
                                    noImageLayout.setVisibility(View.VISIBLE);
                                    mGroupListView.setVisibility(View.GONE);
                                    Intent intent = new Intent();
                                    intent.putExtra("mPhotosSize", mPhotos.size());
                                    intent.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                    MyApplication.app.sendBroadcast(intent);
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.btnCancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                break;
            case R.id.ll_multi_photo:
                // isSelect stays true only if every item is selected, so the tap selects all
                // unless all are already selected, in which case it clears all; with no photos it
                // takes the clear branch.
                boolean isSelect = true;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean isb : imageBean.imageStateBeanLists) {
                        if (!isb.isSelected) {
                            isSelect = false;
                        }
                    }
                }
                if (isSelect == false) {

                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                fileAdapter.notifyDataSetChanged();
                break;

            case R.id.ll_share_photo:
                boolean isHasSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean isb : imageBean.imageStateBeanLists) {
                        if (isb.isSelected)
                            isHasSelected = true;  //有选中
                    }
                }
                if (isHasSelected == false) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                // Both lists and isAllImage are rebuilt on each share tap, so the callbacks below
                // always see the latest selection.
                uriList = new ArrayList<Uri>();
                videoList = new ArrayList<>();
                isAllImage = true;
                for (ImageBean imageBean : mPhotos) {
                    for (ImageStateBean isb : imageBean.imageStateBeanLists) {
                        if (isb.isSelected) {
                            String imagePath = isb.imagePath;
                            videoList.add(imagePath);
                            // A selected path containing "video" is shared as the mp4 named by the
                            // text between "video_" and the last two dots, placed in
                            // RECORD_VIDEO_PATH; e.g. "video_abc.xyz.jpg" maps to
                            // RECORD_VIDEO_PATH + "abc.mp4".
                            if (imagePath.contains("video")) {
                                imagePath = imagePath.substring(imagePath.lastIndexOf("video_")+6, imagePath.lastIndexOf("."));
                                // The recording is shared as its mp4 in RECORD_VIDEO_PATH.
                                imagePath = MediaManager.RECORD_VIDEO_PATH + imagePath.substring(0, imagePath.lastIndexOf(".")) + ".mp4";
                                isAllImage = false;
                            }
                            File file = new File(imagePath);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
                            } else {
                                uri = Uri.fromFile(new File(imagePath));
                            }
                            uriList.add(uri);
                        }
                    }
                }

                if (!isAllImage && videoList.size() == 1) {
                    String videoName = videoList.get(0);
                    videoName = videoName.substring(videoName.lastIndexOf("video_")+6, videoName.lastIndexOf("."));
                    String mp4Name = videoName.substring(0, videoName.lastIndexOf("."))+".mp4";
                }
                // The dialog receives the three share routines as callbacks; each one reads
                // uriList, videoList and isAllImage as set above.
                ShareDialog.showForFiles(getFragmentManager(), isAllImage, videoList, this::ShareImageToWeiXin, this::ShareFileToWeiXin, this::share);
                break;
        }
    }


    /**
     * Builds an explicit ACTION_SEND_MULTIPLE intent for each matching app that is not excluded
     * and shows them in one chooser; nothing happens if no app matches.
     */
    private void share() {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);//设置分享行为
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        if (isAllImage) {
            share_intent.setType("image/*");//设置分享内容的类型
        } else {
            share_intent.setType("video/*");//设置分享内容的类型
        }
        //创建分享的Dialog
        PackageManager pm = getActivity().getPackageManager();
        // The generic intent is used only to find apps that accept this MIME type with multiple
        // streams; it is never started itself.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share_intent, 0);
        List<Intent> targetedShareIntents = new ArrayList<>();
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                ActivityInfo activityInfo = info.activityInfo;
                // Activities whose description contains one of these names, and packages
                // containing "com.tencent.mm" or "com.huawei.fans", are left out of the chooser.
                if (activityInfo.toString().contains("QfavJumpActivity")
                        || activityInfo.toString().contains("QlinkShareJumpActivity")
                        || activityInfo.toString().contains("qfileJumpActivity")
                        || activityInfo.packageName.contains("com.tencent.mm")
                        || activityInfo.packageName.contains("com.huawei.fans")) {
                    continue;
                }
                String packageName = info.activityInfo.packageName;

                // Each target gets its own intent with the same type and stream list, pinned to
                // that activity by setComponent.
                Intent targetedShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                if (isAllImage) {
                    targetedShareIntent.setType("image/*");//设置分享内容的类型
                } else {
                    targetedShareIntent.setType("video/*");//设置分享内容的类型
                }
                targetedShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                targetedShareIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));

                targetedShareIntents.add(targetedShareIntent);
            }

            // The first remaining target becomes the chooser's main intent and the rest go in
            // EXTRA_INITIAL_INTENTS. If every target was filtered out, nothing starts.
            if (targetedShareIntents.isEmpty()) {
                return;
            }
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.share));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            getActivity().startActivity(chooserIntent);
        }
    }

    /**
     * Sends only the first selected path to WeChat as an image, addressed to the chat scene
     * (FRIENDS).
     */
    private void ShareImageToWeiXin() {
        String imagePath = videoList.get(0);
        File imageFile = new File(imagePath);

        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = imagePath;

        // 2. 初始化 WXMediaMessage 对象，填充标题、描述，添加缩略图
        WXMediaMessage msg = this.buildMediaMesage(imageObject, "", "");

        // A down-sampled bitmap keeps the thumbnail small; it is recycled only after setThumbImage
        // has used it.
        Bitmap bmp = this.getThumbnail(imagePath, THUMBNAIL_SIZE);
        msg.setThumbImage(bmp);
        bmp.recycle();

        // 3. 构建发送请求信息 SendMessageToWX
        String transaction = this.buildTransaction(TRANSACTION_IMAGE);
        BaseReq req = this.buildSendReq(msg, transaction, this.getWxShareType(FileManagerByTimesFragment.ShareType.FRIENDS));

        // 4. 发送数据到微信
        MyApplication.api.sendReq(req);
    }

    /**
     * Decodes the file twice: the first pass reads only the size, the second decodes with a sample
     * size from the shorter edge.
     */
    private Bitmap getThumbnail(@NonNull String path, int thumbnailSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int w = options.outWidth;
        int h = options.outHeight;

        int size = Math.min(w, h);

        options.inJustDecodeBounds = false;
        // For 3000x2000 the shorter edge 2000 / 150 gives 13; the decoder rounds down to a power
        // of two, so 8 is used and the result is 375x250. An edge below 150 gives 0, which the
        // decoder treats as 1, i.e. full size.
        options.inSampleSize = size / thumbnailSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Sends the mp4 that matches the first selected path to WeChat as a file, using the same name
     * mapping as the share click.
     */
    private void ShareFileToWeiXin() {
        String videoName = videoList.get(0);
        videoName = videoName.substring(videoName.lastIndexOf("video_")+6, videoName.lastIndexOf("."));
        String mp4Name = videoName.substring(0, videoName.lastIndexOf("."))+".mp4";
        long length = FileUtils.getFileLength(MediaManager.RECORD_VIDEO_PATH+mp4Name);
        // Files over 10 MiB (10,485,760 bytes) are refused with a toast and nothing is sent.
        if(length>1024*1024*10){
            ToastUtil.showToast(mActivity, getResources().getString(R.string.video_oversize));
            return;
        }
        WXFileObject fileObject = new WXFileObject(MediaManager.RECORD_VIDEO_PATH+mp4Name);
        WXMediaMessage msg = this.buildMediaMesage(fileObject, "", "");

        BaseReq req = this.buildSendReq(msg, this.buildTransaction(TRANSACTION_FILE), this.getWxShareType(FileManagerByTimesFragment.ShareType.FRIENDS));
        MyApplication.api.sendReq(req);
    }

    /**
     * Maps the share type to a WeChat scene; any other value throws IllegalArgumentException.
     */
    private int getWxShareType(FileManagerByTimesFragment.ShareType shareType) {
        if (shareType == FileManagerByTimesFragment.ShareType.FRIENDS) {
            return SendMessageToWX.Req.WXSceneSession;
        } else if (shareType == FileManagerByTimesFragment.ShareType.FRIENDSCIRCLE) {
            return SendMessageToWX.Req.WXSceneTimeline;
        } else if (shareType == FileManagerByTimesFragment.ShareType.FAVOURITE) {
            return SendMessageToWX.Req.WXSceneFavorite;
        } else {
            throw new IllegalArgumentException("非法参数: 不识别的ShareType -> " + shareType.name());
        }
    }

    /**
     * The transaction id is the type followed by the current time in milliseconds, e.g. "image"
     * plus the millis; an empty or null type gives the millis alone.
     */
    private String buildTransaction(String type) {
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Wraps the media object with a title and description; both callers pass empty strings.
     */
    private WXMediaMessage buildMediaMesage(WXMediaMessage.IMediaObject ambMediaObj, String title, String description) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = ambMediaObj;
        msg.title = title;
        msg.description = description;
        return msg;
    }

    /**
     * The scene decides where WeChat delivers the message.
     */
    private BaseReq buildSendReq(WXMediaMessage msg, String transaction, int wxShareType) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = transaction;
        req.scene = wxShareType;
        return req;
    }

    /**
     * Rebuilds mPhotos and times from the folder listing, then shows the list or the empty layout
     * and broadcasts the new group count.
     */
    private void checkImages() {
        String path = MediaManager.SCREEN_SHOT_PATH;
        // list() gives null if the folder is missing or unreadable; that case falls through to the
        // empty layout.
        String[] imageNames = new File(path).list();
        mPhotos.clear();
        times.clear();
        if (imageNames != null && imageNames.length > 0) {
            List<ComparatorImageBean> cibs = new ArrayList<>(imageNames.length);
            for (String imageName : imageNames) {
                // Names containing "video" are skipped, so only other files become list items.
                if(imageName.contains("video")){
                    continue;
                }
                // Plain concatenation, so SCREEN_SHOT_PATH must end with a separator.
                String imagePath = path + imageName;
                // Looks for the first "_" in the file name. The ten characters after it become
                // the group key, and a name with fewer than ten is skipped.
                int index = imageName.indexOf("_");
                // For "a_0123456789.jpg" index is 1, the name needs at least 12 characters and the
                // key is "0123456789"; a name without "_" gives index -1, so its first ten
                // characters become the key.
                if (imageName.length() < index + 11) {
                    continue;
                }
                String imageTimes = imageName.substring(index + 1, index + 11);
                File file = new File(imagePath);
                // The last-modified time is stored with each entry for the comparator.
                long size = file.lastModified();
                cibs.add(new ComparatorImageBean(imagePath, imageTimes, size));
            }
            // Sorting first fixes both the order of the group keys and the order of images inside
            // each group.
            Collections.sort(cibs, new FileManagerByTimesFragment.FileComparatorUp());
            // Duplicates are dropped with contains, so times keeps the first position at which
            // each key appears.
            for (ComparatorImageBean cib : cibs) {
                String jpgTimes = cib.imageTimes;
                if (!times.contains(jpgTimes)) {
                    times.add(jpgTimes);
                }
            }

            // Each key scans the whole sorted list, so images keep their sorted order within a
            // group.
            for (String time : times) {
                List<ImageStateBean> isbList = new ArrayList<>();
                for (ComparatorImageBean cib : cibs) {
                    String imageTimes = cib.imageTimes;
                    if (time.equals(imageTimes)) {
                        isbList.add(new ImageStateBean(cib.imagePath, false));
                    }
                }
                if (!isbList.isEmpty()) {
                    // Underscores in the key become slashes in the group title.
                    ImageBean imageBean = new ImageBean(time.replace("_", "/"), isbList);
                    mPhotos.add(imageBean);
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
        // Sent on every reload, including when the count is 0.
        Intent intent = new Intent();
        intent.putExtra("mPhotosSize", mPhotos.size());
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Registers on the activity, so onDestroy must unregister through the same activity.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter labelFilter = new IntentFilter();
        labelFilter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        labelFilter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        labelFilter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE");
        getActivity().registerReceiver(receiver, labelFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while the fragment is hidden are dropped; onHiddenChanged
            // reloads when it is shown again.
            if(isHide){
                return;
            }
            String action = intent.getAction();

            // Edit mode is ignored when there are no photos; leaving edit mode also clears every
            // selection and resets the multi-select icon.
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                if (mPhotos.isEmpty())
                    return;
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);

                    for (Iterator<ImageBean> iterator = mPhotos.iterator(); iterator.hasNext(); ) {
                        ImageBean imageBean = iterator.next();
                        for (ImageStateBean imageStateBean : imageBean.imageStateBeanLists) {
                            imageStateBean.isSelected = false;
                        }
                    }
                }
                fileAdapter.setEditAble(isEditPhoto);
            }else if(action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")){
                checkImages();
                fileAdapter.notifyDataSetChanged();
            }else if(action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE")){
                if (isEditPhoto) {
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    if(fileAdapter!=null){
                        fileAdapter.setEditAble(isEditPhoto);
                    }
                }
                checkImages();
                fileAdapter.notifyDataSetChanged();
                // Sends the group count again after the reload.
                setImageSize();
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads before isHide is cleared, so a change made while hidden shows up when the
        // fragment returns.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
        isHide = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the first resume, since initData has just loaded the list.
        if (isPause) {
            isPause = false;
            checkImages();
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the next onResume should reload.
        isPause = true;
    }

    /**
     * Broadcasts the current group count under the same action checkImages uses.
     */
    private void setImageSize(){
        Intent intent = new Intent();
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        intent.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Sets every item's flag to the given value; callers must refresh the adapter themselves.
     */
    public void selectOrInverseAll(boolean selectOrInverse) {
        for (ImageBean imageBean : mPhotos) {
            for (ImageStateBean isb : imageBean.imageStateBeanLists) {
                isb.isSelected = (selectOrInverse);
            }
        }
    }

    public enum ShareType {
        FRIENDS,
        FRIENDSCIRCLE,
        FAVOURITE
    }

}
