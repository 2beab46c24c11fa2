/*
 * Shows the screenshot files in MediaManager.SCREEN_SHOT_PATH grouped by the device id parsed from
 * each file name, and lets the user open one device to browse, select, delete or share its images
 * grouped by a time key. Two layouts swap visibility: relative_video holds the device list backed
 * by videoFileModels, and relative_videoDetails holds the per-device list backed by mPhotos.
 * Broadcasts keep the host in step: the fragment sends title-back, image-mode and image-count
 * intents and reacts to four actions through its receiver. Each share path fills uriList,
 * videoList and isAllImage before ShareDialog runs the callbacks that read them.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.FileUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.adapter.FileAdapter;
import com.velleno.q_100.adapter.VideoFileByDeviceAdapter;
import com.velleno.q_100.dialog.ShareDialog;
import com.velleno.q_100.model.ComparatorImageBean;
import com.velleno.q_100.model.DeviceInfo;
import com.velleno.q_100.model.ImageBean;
import com.velleno.q_100.model.ImageStateBean;
import com.velleno.q_100.model.VideoFileModel;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.MediaManager;
import com.velleno.q_100.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FileManagerByDeviceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Devices whose id appears in DeviceFragment.cloudDevices; checkAllVideos rebuilds this list
     * and then copies it into videoFileModels.
     */
    private List<VideoFileModel> cloudsDevices;
    /**
     * Devices found only in screenshot file names, with no matching cloud entry; they are listed
     * after the cloud ones.
     */
    private List<VideoFileModel> localDevices;
    private ListView mListView;
    private VideoFileByDeviceAdapter mAdapter;
    private LinearLayout editToolBar;
    private LinearLayout mNothingVideo;
    /**
     * True while the device list shows checkboxes and editToolBar; only edit() and a delete that
     * empties the list change it.
     */
    private boolean editMode = false;
    /**
     * Ids of the cloud devices, refreshed on each checkAllVideos call and used to choose each
     * file's bucket.
     */
    private List<String> cloudsDev;
    /**
     * The list the device ListView shows: cloud entries first, then local ones. Click positions
     * index straight into it.
     */
    private List<VideoFileModel> videoFileModels;
    private RelativeLayout relative_video, relative_videoDetails;
    private static final String TAG = "FileManagerByDeviceFragment";
    private ListView mGroupListView;
    /**
     * Image groups for the open device. The same instance is handed to FileAdapter, so checkImages
     * clears and refills it in place.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    /**
     * Mirrors the isEditPhoto extra of the last checked-state broadcast while the detail view is
     * visible.
     */
    private boolean isEditPhoto = false;
    public static final String SET_TITLE_MENU_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_MENU_SUCCESS";
    public static final String SET_TITLE_BACK_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS";
    public LinearLayout bottomFrame;
    private FileAdapter fileAdapter;
    /**
     * Guards onDestroy so the receiver is unregistered only once, and only after regFilter has
     * registered it.
     */
    private boolean isRegFilter = false;
    private RelativeLayout noImageLayout;
    /**
     * Distinct time keys in sorted order, rebuilt by checkImages and used to split files into
     * groups.
     */
    private List<String> times = new ArrayList<>();
    private List<String> selectedImg = new ArrayList<>();

    private LinearLayout ll_share_photo;
    private LinearLayout ll_del_photo;
    private LinearLayout ll_multi_photo;
    private ImageView iv_multi_photo;
    /**
     * Id of the device opened in the detail view. It is set only after initVideoDetailData has
     * created fileAdapter, so a non-null value means fileAdapter exists.
     */
    private String curSelectDid;
    private LinearLayout ll_share_photo_device;
    private LinearLayout ll_del_photo_device;
    private LinearLayout ll_multi_photo_device;
    private ImageView iv_multi_photo_device;
    /**
     * Set last in onHiddenChanged; while true, the receiver ignores every broadcast.
     */
    private boolean isHide = false;
    /**
     * Content or file URIs of the items picked for sharing, read by share2 when the user chooses
     * the system share sheet.
     */
    private ArrayList<Uri> uriList;
    /**
     * Stays true only while no selected path contains "video"; it sets the MIME type in share2 and
     * the option in ShareDialog.
     */
    private boolean isAllImage;
    /**
     * Raw screenshot paths of the selected items. Both WX share callbacks read only its first
     * entry.
     */
    private ArrayList<String> videoList;
    private final String TRANSACTION_IMAGE = "image";
    /**
     * Target edge in pixels for the WX thumbnail, used as the divisor in getThumbnail.
     */
    private final int THUMBNAIL_SIZE = 150;
    private final String TRANSACTION_FILE = "file";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both the device-list view and the device-detail view, so every view
        // looked up below comes from this one inflate.
        View view = inflater.inflate(R.layout.fragment_file_manager_by_device, container, false);
        mListView = view.findViewById(R.id.list_view_video);
        mNothingVideo = view.findViewById(R.id.ll_nothing);
        editToolBar = view.findViewById(R.id.ll_edit_tool_bar);
        relative_video = view.findViewById(R.id.relative_video);
        relative_videoDetails = view.findViewById(R.id.relative_videoDetails);
        mGroupListView = view.findViewById(R.id.datalist);
        noImageLayout = view.findViewById(R.id.no_photo_layout);
        bottomFrame = view.findViewById(R.id.fl_bottom);

        ll_share_photo = view.findViewById(R.id.ll_share_photo);
        ll_del_photo = view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = view.findViewById(R.id.ll_multi_photo);

        ll_share_photo_device = view.findViewById(R.id.ll_share_photo_device);
        ll_del_photo_device = view.findViewById(R.id.ll_del_photo_device);
        ll_multi_photo_device = view.findViewById(R.id.ll_multi_photo_device);

        iv_multi_photo = view.findViewById(R.id.iv_multi_photo);
        iv_multi_photo_device = view.findViewById(R.id.iv_multi_photo_device);
        return view;
    }


    @Override
    protected void initData() {
        // The lists are created before checkAllVideos, because that method clears them before it
        // fills them.
        cloudsDev = new ArrayList<>();
        cloudsDevices = new ArrayList<>();
        localDevices = new ArrayList<>();
        videoFileModels = new ArrayList<>();
        checkAllVideos();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into videoFileModels, which is the same list the
                // adapter was built from in checkAllVideos.
                VideoFileModel videoFileModel = videoFileModels.get(position);
                // In edit mode a tap only flips that device's selection. Outside edit mode the tap
                // opens the device's detail view.
                if (editMode) {
                    videoFileModel.setSelected(!videoFileModel.isSelected());
                    mAdapter.notifyDataSetChanged();
                } else {
                    relative_video.setVisibility(View.GONE);
                    relative_videoDetails.setVisibility(View.VISIBLE);
                    // These two broadcasts tell the host to show a back control and to switch to
                    // image mode while the detail view is open.
                    setTitleBack(true);
                    setImageTrue(true);
                    initVideoDetailData(videoFileModel.getDid());
                    // Stored after the adapter is created, so onResume and the delete-video
                    // broadcast can rescan this device without a null fileAdapter.
                    curSelectDid = videoFileModel.getDid();
                }
            }
        });
        // The receiver is registered here because getActivity is available at this point;
        // onDestroy removes it.
        regFilter();
        ll_share_photo_device.setOnClickListener(this);
        ll_del_photo_device.setOnClickListener(this);
        ll_multi_photo_device.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rescanned when the fragment returns, because files may have been deleted
        // elsewhere (for example, from a player screen). checkImages refills mPhotos in place, so
        // a notify is enough.
        if (curSelectDid != null) {
            checkImages(curSelectDid);
            fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void checkAllVideos() {
        // All four lists are cleared first, so repeated calls rebuild from the directory and don't
        // append.
        cloudsDevices.clear();
        localDevices.clear();
        cloudsDev.clear();
        videoFileModels.clear();
        // The cloud device ids decide whether each parsed file counts as a cloud or a local
        // device.
        for (DeviceInfo info : DeviceFragment.cloudDevices) {
            cloudsDev.add(info.getDid());
        }
        String screenShotPath = MediaManager.SCREEN_SHOT_PATH;
        File file = new File(screenShotPath);
        // File.list returns null when the path is missing or isn't a directory. The null check
        // then leaves every list empty and shows the empty layout.
        String[] files = file.list();
        String start_flag = "p6s---";
        int start_flag_length = start_flag.length();
        if (files != null && files.length > 0) {
            for (String string : files) {
                VideoFileModel videoFile = new VideoFileModel();
                String message = screenShotPath + string;
                videoFile.setLastModified(new File(message).lastModified());
                // The device id is the text before the first underscore, after an optional
                // "p6s---" prefix. For example, "p6s---AB12_x.jpg" gives "AB12", and "AB12_x.jpg"
                // also gives "AB12". A name with no underscore makes indexOf return -1, and
                // substring throws.
                if (string.startsWith(start_flag)) {
                    String did = string.substring(start_flag_length, string.indexOf("_"));
                    videoFile.setDid(did);
                } else {
                    String did = string.substring(0, string.indexOf("_"));
                    videoFile.setDid(did);
                }
                // The display name follows the marker, up to the last dot for "_imageName" or up
                // to the last ".prv" for "_deviceName". For example, "AB12_imageNameCam.jpg" gives
                // "Cam". A name with neither marker leaves the device name unset.
                if (string.contains("_imageName")) {
                    String deviceName = string.substring(string.indexOf("_imageName") + "_imageName".length(), string.lastIndexOf("."));
                    videoFile.setDeviceName(deviceName);
                } else if (string.contains("_deviceName")) {
                    String deviceName = string.substring(string.indexOf("_deviceName") + "_deviceName".length(), string.lastIndexOf(".prv"));
                    videoFile.setDeviceName(deviceName);
                }
                // The duplicate check depends on VideoFileModel's equals. Many files from one
                // device collapse to one entry only if equals compares on the device fields.
                if (cloudsDev.contains(videoFile.getDid())) {
                    if (!cloudsDevices.contains(videoFile)) {
                        cloudsDevices.add(videoFile);
                    }
                } else {
                    if (!localDevices.contains(videoFile)) {
                        localDevices.add(videoFile);
                    }
                }
            }
        }
        // Each bucket is sorted on its own with MediaManager.FileComparatorUp, so the result is
        // all cloud devices in order, followed by all local devices in order.
        if (!cloudsDevices.isEmpty()) {
            Collections.sort(cloudsDevices, new MediaManager.FileComparatorUp());
            videoFileModels.addAll(cloudsDevices);
        }
        if (!localDevices.isEmpty()) {
            Collections.sort(localDevices, new MediaManager.FileComparatorUp());
            videoFileModels.addAll(localDevices);
        }
        if (videoFileModels.isEmpty()) {
            mNothingVideo.setVisibility(View.VISIBLE);
        } else {
            mNothingVideo.setVisibility(View.GONE);
        }
        // A new adapter is built on every call, so callers that rely on adapter settings such as
        // edit mode must apply them again afterwards.
        mAdapter = new VideoFileByDeviceAdapter(mActivity, videoFileModels);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown, edit() is called in edit mode; since it toggles, this turns
        // edit mode off and clears selections before the rescan.
        if (!hidden) {
            if (editMode) {
                edit();
            }
            checkAllVideos();
        } else {
            // When the fragment is hidden from the detail view, it falls back to the device list
            // and tells the host to drop the back control.
            if (relative_video.getVisibility() == View.GONE) {
                relative_video.setVisibility(View.VISIBLE);
                relative_videoDetails.setVisibility(View.GONE);
                setTitleBack(false);
            }
            setImageTrue(false);
        }
        isHide = hidden;
    }

    @Override
    public void onClick(View view) {
        // Taps that come too fast after the previous one are dropped, which keeps dialogs and
        // shares from opening twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.ll_del_photo_device) {// 删除
            del();
        } else if (i == R.id.ll_multi_photo_device) {// 多选
            // isAll becomes true when at least one device is still unselected. In that case
            // everything is selected; otherwise every device is already selected, and the tap
            // clears all of them.
            boolean isAll = false;
            for (VideoFileModel modal : videoFileModels) {
                if (!modal.isSelected()) {
                    isAll = true;
                    break;
                }
            }
            if (isAll) {
                iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_press);
                selectOrInverseAll(true);
            } else {
                selectOrInverseAll(false);
                iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
            }
        } else if (i == R.id.ll_share_photo_device) {
            share();
        } else {// 设备详情中的图片操作
            if (i == R.id.ll_del_photo) {
                // The break leaves only the inner loop, but the flag stays true, so the result is
                // the same: any selected image in any group lets the delete go on.
                boolean isSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            isSelected = true;
                            break;
                        }
                    }
                }
                if (!isSelected) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                new AlertDialog.Builder(getActivity()).setMessage(R.string.sure_to_delete)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // tempList is reused for each group and cleared at the start of
                                // each pass. Removal happens after the inner loop, so no list is
                                // changed while it is being iterated.
                                List<ImageStateBean> tempList = new ArrayList<>();
                                List<ImageBean> tempImageBeanLists = new ArrayList<>();
                                for (ImageBean imageBean : mPhotos) {
                                    tempList.clear();
                                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                                    for (ImageStateBean imageStateBean : imageStateBeanLists) {
                                        if (imageStateBean.isSelected) {
                                            tempList.add(imageStateBean);
                                            FileManagerByTimesFragment.deleteImageByPath(imageStateBean.imagePath);
                                            // A video capture's preview name carries the recording
                                            // name between the last "video_" and the last dot. For
                                            // example, ".../x_video_clip.raw.jpg" gives
                                            // "clip.raw", and both "clip.raw" and "clip.mp4" are
                                            // deleted. The recording name must itself contain a
                                            // dot, or the second substring throws.
                                            if (imageStateBean.imagePath.contains("video")) {
                                                String videoName = imageStateBean.imagePath.substring(
                                                        imageStateBean.imagePath.lastIndexOf("video_") + "video_".length(),
                                                        imageStateBean.imagePath.lastIndexOf(".")
                                                );
                                                MediaManager.delSelectVideo(videoName);
                                                MediaManager.delSelectVideo(
                                                        videoName.substring(0, videoName.lastIndexOf(".")) +
                                                                ".mp4"
                                                );
                                            }
                                        }
                                    }
                                    imageStateBeanLists.removeAll(tempList);
                                    // A group with no images left is collected and removed after
                                    // the loop, so empty date headers don't remain.
                                    if (imageStateBeanLists.isEmpty()) {
                                        tempImageBeanLists.add(imageBean);
                                    }
                                }
                                if (!tempImageBeanLists.isEmpty()) {
                                    mPhotos.removeAll(tempImageBeanLists);
                                }
                                fileAdapter.setPhotoData(mPhotos);
                                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                // When nothing is left, edit mode ends, the toolbar hides, and the
                                // host gets a count of zero through the deleted-image broadcast.
                                if (mPhotos.isEmpty()) {
                                    isEditPhoto = false;
                                    bottomFrame.setVisibility(View.GONE);
                                    Intent intentToMainActivity = new Intent();
                                    intentToMainActivity.putExtra("mPhotosSize", mPhotos.size());
                                    intentToMainActivity.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                    MyApplication.app.sendBroadcast(intentToMainActivity);
                                    noImageLayout.setVisibility(View.VISIBLE);
                                    mGroupListView.setVisibility(View.GONE);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else if (i == R.id.ll_share_photo) {
                boolean isSelected = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeanLists) {
                        // No break here, so the loops always run to the end; the outcome is only
                        // whether any image is selected.
                        if (imageStateBean.isSelected) {
                            isSelected = true;
                        }
                    }
                }
                if (!isSelected) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                // The fields are replaced, not cleared, so a callback from an earlier dialog keeps
                // no stale entries mixed with the new ones.
                uriList = new ArrayList<>();
                videoList = new ArrayList<>();
                isAllImage = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeanLists) {
                        if (imageStateBean.isSelected) {
                            String imagePath = imageStateBean.imagePath;
                            // The original preview path goes into videoList, while uriList gets
                            // the path of the file that is actually shared: the mp4 for a video,
                            // or the image itself.
                            videoList.add(imagePath);
                            if (imagePath.contains("video")) {
                                imagePath = imagePath.substring(
                                        imagePath.lastIndexOf("video_") + "video_".length(),
                                        imagePath.lastIndexOf(".")
                                );
                                // The recording is shared as its mp4 in RECORD_VIDEO_PATH.
                                imagePath = MediaManager.RECORD_VIDEO_PATH + imagePath.substring(0, imagePath.lastIndexOf(".")) + ".mp4";
                                isAllImage = false;
                            }
                            File file = new File(imagePath);
                            Uri uri;
                            // From API 24 on, file URIs can't be passed to other apps, so a
                            // FileProvider URI is used. Its authority, the package name plus
                            // ".fileProvider", must match the provider declared in the manifest.
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file);
                            } else {
                                uri = Uri.fromFile(new File(imagePath));
                            }
                            uriList.add(uri);
                        }
                    }
                }
                if (!isAllImage && (videoList.size() == 1)) {
                    String path = videoList.get(0);
                    String videoName = path.substring(
                            path.lastIndexOf("video_") + "video_".length(),
                            path.lastIndexOf(".")
                    );
                    String new_videoName = videoName.substring(0, videoName.lastIndexOf(".")) + ".mp4";
                }
                // The dialog receives three callbacks: an image send and a file send through the
                // WX SDK, and share2 for the system share sheet. All of them read uriList,
                // videoList and isAllImage, which are filled above.
                ShareDialog.showForFiles(getFragmentManager(), isAllImage, videoList, this::ShareImageToWeiXin, this::ShareFileToWeiXin, this::share2);
            } else if (i == R.id.ll_multi_photo) {
                // isAll stays true only when every image in every group is selected; then the tap
                // clears them all, and otherwise it selects them all.
                boolean isAll = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeanLists) {
                        if (!imageStateBean.isSelected) {
                            isAll = false;
                            break;
                        }
                    }
                }
                if (!isAll) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAllByDetail(true);
                } else {
                    selectOrInverseAllByDetail(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // selectOrInverseAllByDetail changes only the model flags, so the list needs this
                // notify to redraw its checkboxes.
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void initVideoDetailData(String did) {
        // checkImages must run first: it fills mPhotos and sets the empty and list visibility
        // before the adapter is bound to that list.
        checkImages(did);
        /** 初始化适配器 **/
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        fileAdapter.setShowDeviceName(true);
        mGroupListView.setAdapter(fileAdapter);

        // The detail toolbar listeners are attached here, when a device is opened, and not in
        // initData.
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    private void share2() {
        // 创建intent
        Intent intent = new Intent();
        // 设置intent行为
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // put intent Uri
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        // 设置不同的mimetype
        if (isAllImage) {
            intent.setType("image/*");
        } else {
            intent.setType("video/*");
        }
        PackageManager packageManager = getActivity().getPackageManager();
        // 获取可分享列表
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(
                intent, 0);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                ActivityInfo activityInfo = info.activityInfo;
                // Targets are skipped when their activity description or package name contains one
                // of the listed strings, so those entries never appear in the chooser.
                if (activityInfo.toString()
                        .contains("QfavJumpActivity")) {
                    continue;
                }
                if (activityInfo.toString()
                        .contains("QlinkShareJumpActivity")) {
                    continue;
                }
                if (activityInfo.toString().contains("qfileJumpActivity")) {
                    continue;
                }
                if (activityInfo.packageName.contains("com.tencent.mm")) {
                    continue;
                }
                if (activityInfo.packageName.contains("com.huawei.fans")) {
                    continue;
                }
                String packageName = info.activityInfo.packageName;
                Intent targetedShareIntent = new Intent(
                        android.content.Intent.ACTION_SEND_MULTIPLE);
                if (isAllImage) {
                    targetedShareIntent.setType("image/*");
                } else {
                    targetedShareIntent.setType("video/*");
                }
                targetedShareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
                targetedShareIntent.setComponent(new ComponentName(
                        packageName, info.activityInfo.name));
                targetedShareIntents.add(targetedShareIntent);
            }
            if (!targetedShareIntents.isEmpty()) {
                // The first remaining intent becomes the chooser's base and the rest go in as
                // extra initial intents. When every target was filtered out, nothing is launched.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.share));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                getActivity().startActivity(chooserIntent);
            }
        }
    }

    private void ShareImageToWeiXin() {
        // Only the first selected path is sent. The File made on the next line is never used.
        String path = videoList.get(0);
        new File(path);
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = path;
        WXMediaMessage msg = buildMediaMesage(imageObject, "", "");
        // A downscaled thumbnail is attached to the message; the full image goes by its path in
        // WXImageObject.
        Bitmap bmp = getThumbnail(path, THUMBNAIL_SIZE);
        msg.setThumbImage(bmp);
        bmp.recycle();
        // The transaction id is "image" followed by the current time in milliseconds, and the
        // scene is the chat session chosen for FRIENDS.
        BaseReq req = buildSendReq(msg, buildTransaction(TRANSACTION_IMAGE), getWxShareType(FileManagerByTimesFragment.ShareType.FRIENDS));
        MyApplication.api.sendReq(req);
    }

    private Bitmap getThumbnail(@NonNull String imagePath, int thumbnailSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size and allocates no pixels, so the sample factor
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        // The factor is the shorter edge divided by the target size. For 4000x3000 and 150, it is
        // 3000/150 = 20; the decoder rounds it down to a power of two, 16, which gives about
        // 250x187. An image shorter than 150 px gets 0, which BitmapFactory treats as 1 (full
        // size).
        int scale = Math.min(options.outWidth, options.outHeight) / thumbnailSize;
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    private void ShareFileToWeiXin() {
        // The first preview path is mapped to its recording: ".../x_video_clip.raw.jpg" becomes
        // "clip.mp4" in RECORD_VIDEO_PATH.
        String path = videoList.get(0);
        String videoName = path.substring(
                path.lastIndexOf("video_") + "video_".length(),
                path.lastIndexOf(".")
        );
        String new_videoName = videoName.substring(0, videoName.lastIndexOf(".")) + ".mp4";
        long fileLength = FileUtils.getFileLength(MediaManager.RECORD_VIDEO_PATH + new_videoName);
        // The limit is 10 * 1024 * 1024 = 10485760 bytes. A larger recording only shows a toast
        // and sends nothing.
        if (fileLength > 10 * 1024 * 1024) {// 10m
            ToastUtil.showToast(mActivity, getResources().getString(R.string.video_oversize));
            return;
        }
        // The recording goes as a file attachment and not as a video link; its transaction id
        // starts with "file".
        WXFileObject fileObj = new WXFileObject(MediaManager.RECORD_VIDEO_PATH + new_videoName);
        WXMediaMessage msg = buildMediaMesage(fileObj, "", "");
        BaseReq req = buildSendReq(msg, buildTransaction(TRANSACTION_FILE), getWxShareType(FileManagerByTimesFragment.ShareType.FRIENDS));
        MyApplication.api.sendReq(req);
    }

    /**
     * Maps FileManagerByTimesFragment.ShareType to the SDK scene constants: FRIENDS to a session,
     * FRIENDSCIRCLE to the timeline, FAVOURITE to favorites. Any other value throws
     * IllegalArgumentException. A null argument throws NullPointerException, since no branch
     * matches and name() is then called on it.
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

    private String buildTransaction(String prefix) {
        // Adds the current time in milliseconds to the prefix so each request gets a distinct
        // transaction id. An empty or null prefix gives just the millisecond digits.
        return TextUtils.isEmpty(prefix) ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }

    private WXMediaMessage buildMediaMesage(WXMediaMessage.IMediaObject mediaObject, String title, String desc) {
        // Wraps the media object with a title and description. Both callers here pass empty
        // strings.
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = mediaObject;
        msg.description = desc;
        msg.title = title;
        return msg;
    }

    private BaseReq buildSendReq(WXMediaMessage mediaMessage, String transaction, int wxSceneType) {
        // Builds a SendMessageToWX request carrying the message, the transaction id and the target
        // scene, ready for api.sendReq.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = mediaMessage;
        req.transaction = transaction;
        req.scene = wxSceneType;
        return req;
    }

    /**
     * Lists the same three names as the ShareType that getWxShareType reads from
     * FileManagerByTimesFragment; the methods shown here take that other type.
     */
    public enum ShareType {
        FRIENDS, FRIENDSCIRCLE, FAVOURITE,
    }

    private void checkImages(String did) {
        String screenShotPath = MediaManager.SCREEN_SHOT_PATH;
        File file = new File(screenShotPath);
        String[] files = file.list();
        // mPhotos and times are cleared even when the directory can't be listed. The adapter then
        // shows nothing, and the empty layout is selected below.
        mPhotos.clear();
        times.clear();
        if (files != null && files.length > 0) {
            List<ComparatorImageBean> list = new ArrayList<>(files.length);
            for (String string : files) {
                // A file belongs to the device when its name contains the id anywhere, not only as
                // a prefix. An id that is part of another device's id would also match that
                // device's files.
                if (string.contains(did)) {
                    String message = screenShotPath + string;
                    int cursor = string.indexOf("_");
                    // The time key is the 10 characters right after the first underscore of the
                    // bare file name. Every matching name needs at least 10 characters after it,
                    // or substring throws. For example, "aaaa_bb_cc" is taken as the key and shown
                    // later as "aaaa/bb/cc".
                    String time = string.substring(cursor + 1, cursor + 11);
                    long lastModified = new File(message).lastModified();
                    list.add(new ComparatorImageBean(message, time, lastModified));
                }
            }
            // The sort with FileManagerByTimesFragment.FileComparatorUp runs before keys are
            // collected, so the groups follow the order in which their keys first appear in the
            // sorted list.
            Collections.sort(list, new FileManagerByTimesFragment.FileComparatorUp());
            for (ComparatorImageBean bean : list) {
                String imageTimes = bean.imageTimes;
                // Each time key is kept once. For example, files keyed "aaaa_bb_cc", "aaaa_bb_cc"
                // and "aaaa_bb_dd" give two keys, and so two groups of two and one images.
                if (!times.contains(imageTimes)) {
                    times.add(imageTimes);
                }
            }
            // Each group scans the whole list again, so the cost grows with keys times files.
            // Every image starts unselected, which also clears earlier selections on each rescan.
            for (String timeString : times) {
                List<ImageStateBean> listStates = new ArrayList<>();
                for (ComparatorImageBean bean : list) {
                    if (timeString.equals(bean.imageTimes)) {
                        listStates.add(new ImageStateBean(bean.imagePath, false));
                    }
                }
                if (!listStates.isEmpty()) {
                    mPhotos.add(new ImageBean(timeString.replace("_", "/"), listStates));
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
        // The host is sent the number of groups in mPhotos (not the number of images) under the
        // total-count action, on every scan, empty or not.
        Intent intentToMainActivity = new Intent();
        intentToMainActivity.putExtra("mPhotosSize", mPhotos.size());
        intentToMainActivity.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(intentToMainActivity);
    }

    /**
     * Handles the four actions added in regFilter. Since the filter passes only those actions,
     * getAction is expected to be non-null here.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            if (isHide) {
                return;
            }
            String action = intent.getAction();
            // The same checked-state action drives both views. In the detail view it follows the
            // isEditPhoto extra; in the device list it only toggles edit mode through edit().
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                if (relative_videoDetails.getVisibility() == View.VISIBLE) {
                    // With no images there is nothing to edit, so the toolbar and the adapter mode
                    // stay as they are.
                    if (mPhotos.isEmpty()) {
                        return;
                    }
                    isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                    if (isEditPhoto) {
                        bottomFrame.setVisibility(View.VISIBLE);
                    } else {
                        // When image edit mode ends, every selection is cleared, so a later share
                        // or delete can't pick up stale choices.
                        bottomFrame.setVisibility(View.GONE);
                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                        for (ImageBean imageBean : mPhotos) {
                            List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                            for (ImageStateBean imageStateBean : imageStateBeanLists) {
                                imageStateBean.isSelected = false;
                            }
                        }
                    }
                    fileAdapter.setEditAble(isEditPhoto);
                } else {
                    // edit() toggles rather than reading the extra, so each broadcast flips list
                    // edit mode and clears device selections.
                    edit();
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
                }
            } else if (action.equals("MainActivity_SET_IMAGE_BY_DEVICE_CLOSE")) {
                // A close request always returns to the device list and rescans, even when the
                // list is already showing.
                if (relative_video.getVisibility() == View.GONE) {
                    relative_video.setVisibility(View.VISIBLE);
                    relative_videoDetails.setVisibility(View.GONE);
                    setTitleBack(false);
                }
                checkAllVideos();
            } else if (action.equals(SET_TITLE_MENU_SUCCESS)) {
                // The menu action rescans only when the detail view was open. Unlike the close
                // action, it sends no title-back broadcast.
                if (relative_video.getVisibility() == View.GONE) {
                    relative_video.setVisibility(View.VISIBLE);
                    relative_videoDetails.setVisibility(View.GONE);
                    checkAllVideos();
                }
            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                // After a video is deleted elsewhere, the open device's images are rescanned in
                // place and redrawn.
                if (curSelectDid != null) {
                    checkImages(curSelectDid);
                    fileAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    public void regFilter() {
        // The flag is set before registration so onDestroy knows to unregister; calling this twice
        // would register the same receiver again.
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        filter.addAction("MainActivity_SET_IMAGE_BY_DEVICE_CLOSE");
        filter.addAction(SET_TITLE_MENU_SUCCESS);
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // The receiver was registered on the activity, so it is removed from there, before the
        // fragment is gone for good.
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Tells the host, through an application-wide broadcast, whether the per-device image view is
     * showing; it is sent true on opening a device and false on hiding.
     */
    private static void setImageTrue(boolean isImageTrue) {
        Intent intent = new Intent();
        intent.putExtra("isImageTrue", isImageTrue);
        intent.setAction("FileManagerByDeviceFragment_SET_IMAGE_BY_DEVICE_TRUE");
        MyApplication.app.sendBroadcast(intent);
    }

    private void edit() {
        // With no devices, edit mode can't be entered, and a pending toggle is dropped.
        if (videoFileModels.size() == 0) {
            return;
        }
        editMode = !editMode;
        if (editMode) {
            editToolBar.setVisibility(View.VISIBLE);
        } else {
            editToolBar.setVisibility(View.GONE);
        }
        // Every model is deselected on entering and on leaving edit mode, so each edit session
        // starts with nothing selected.
        mAdapter.setEditMode(editMode);
        for (VideoFileModel videoFileModel : videoFileModels) {
            videoFileModel.setSelected(false);
        }
        mAdapter.update(videoFileModels);
        mAdapter.notifyDataSetChanged();
    }

    private void del() {
        // The flag is true when at least one device is selected; without one, only a toast is
        // shown.
        boolean isSingle = false;
        for (VideoFileModel videoFileModel : videoFileModels) {
            if (videoFileModel.isSelected()) {
                isSingle = true;
                break;
            }
        }
        if (!isSingle) {
            ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
            return;
        }
        new android.app.AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_name)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.confirm_delete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For each selected device, every file whose name contains its id is
                        // deleted, along with the paired raw recording and mp4 when the path
                        // contains "video". The directory is listed again for each selected
                        // device.
                        for (VideoFileModel videoFileModel : videoFileModels) {
                            if (videoFileModel.isSelected()) {
                                String screenShotPath = MediaManager.SCREEN_SHOT_PATH;
                                File file = new File(screenShotPath);
                                String[] files = file.list();
                                String did = videoFileModel.getDid();
                                if (files != null && files.length > 0) {
                                    for (String string : files) {
                                        if (string.contains(did)) {
                                            String message = screenShotPath + string;
                                            FileManagerByTimesFragment.deleteImageByPath(message);
                                            if (message.contains("video")) {
                                                String videoName = message.substring(
                                                        message.lastIndexOf("video_") + "video_".length(),
                                                        message.lastIndexOf(".")
                                                );
                                                MediaManager.delSelectVideo(videoName);
                                                MediaManager.delSelectVideo(
                                                        videoName.substring(0, videoName.lastIndexOf(".")) +
                                                                ".mp4"
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // checkAllVideos builds a new adapter, so the current edit mode is applied
                        // to it again on the next line.
                        checkAllVideos();
                        mAdapter.setEditMode(editMode);
                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                        // When the last device is gone, edit mode ends, the toolbar hides and the
                        // empty layout shows.
                        if (videoFileModels.size() == 0) {
                            editToolBar.setVisibility(View.GONE);
                            editMode = false;
                            mNothingVideo.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void selectOrInverseAll(boolean flag) {
        // Both branches end up setting the flag itself: true selects every device, false clears
        // them all.
        for (VideoFileModel videoFileModel : videoFileModels) {
            if (flag) {
                videoFileModel.setSelected(flag);
            } else {
                videoFileModel.setSelected(false);
            }
        }
        // The adapter is given the updated list so its checkboxes match the new flags.
        mAdapter.update(videoFileModels);
    }

    private void selectOrInverseAllByDetail(boolean flag) {
        // Only the model flags change here; the caller calls notifyDataSetChanged afterwards.
        for (ImageBean imageBean : mPhotos) {
            List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
            for (ImageStateBean imageStateBean : imageStateBeanLists) {
                imageStateBean.isSelected = flag;
            }
        }
    }

    private void share() {
        // Sharing needs at least one selected device; without one, only a toast is shown.
        boolean isSelected = false;
        for (VideoFileModel file : videoFileModels) {
            if (file.isSelected()) {
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {
            ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
            return;
        }
        uriList = new ArrayList<>();
        videoList = new ArrayList<>();
        isAllImage = true;
        String screenShotPath = MediaManager.SCREEN_SHOT_PATH;
        File file = new File(screenShotPath);
        String[] files = file.list();
        // Every screenshot whose name contains a selected device's id is shared. A video preview
        // is replaced by its mp4 in RECORD_VIDEO_PATH, and isAllImage becomes false.
        for (VideoFileModel videoFileModel : videoFileModels) {
            if (videoFileModel.isSelected()) {
                String did = videoFileModel.getDid();
                if (files != null && files.length > 0) {
                    for (String string : files) {
                        if (string.contains(did)) {
                            String message = screenShotPath + string;
                            videoList.add(message);
                            if (message.contains("video")) {
                                message = message.substring(
                                        message.lastIndexOf("video_") + "video_".length(),
                                        message.lastIndexOf(".")
                                );
                                message = MediaManager.RECORD_VIDEO_PATH + message.substring(0, message.lastIndexOf(".")) + ".mp4";
                                isAllImage = false;
                            }
                            File file2 = new File(message);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileProvider", file2);
                            } else {
                                uri = Uri.fromFile(new File(message));
                            }
                            uriList.add(uri);
                        }
                    }
                }
            }
        }
        if (!isAllImage && (videoList.size() == 1)) {
            String path = videoList.get(0);
            String videoName = path.substring(
                    path.lastIndexOf("video_") + "video_".length(),
                    path.lastIndexOf(".")
            );
            String new_videoName = videoName.substring(0, videoName.lastIndexOf(".")) + ".mp4";
        }
        // The callbacks use only the first entry of videoList for the WX sends, while share2 sends
        // every URI gathered above.
        ShareDialog.showForFiles(getFragmentManager(), isAllImage, videoList, this::ShareImageToWeiXin, this::ShareFileToWeiXin, this::share2);
    }

    /**
     * Sends the host an application-wide broadcast saying whether to show the title back control:
     * true when a device is opened, false when the list returns.
     */
    private static void setTitleBack(boolean isShow) {
        Intent intent = new Intent();
        intent.putExtra("isShow", isShow);
        intent.setAction(SET_TITLE_BACK_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }
}
