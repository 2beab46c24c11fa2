/*
 * Lists four ways to add a device: manual entry, QR scan, LAN search and a QR code read from a
 * picked image. Each is started with startActivityForResult. Scan, LAN-search and image results
 * produce a device ID string, which goAddEquipment forwards with the launching intent's ch and did
 * to AddChannalByHandActivity. Tapping any list item registers a broadcast receiver that closes
 * this screen when the add screen announces success; onDestroy unregisters it. For images, geturi
 * maps a file URI to a media-store URI, a cursor resolves the file path, and parseQRcodeBitmap
 * decodes it with ZXing.
 */
package com.velleno.q_100.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.echosoft.gcd10000.core.entity.ChannalInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velleno.q_100.R;
import com.velleno.q_100.scan.CaptureActivity;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.RGBLuminanceSource;
import com.velleno.q_100.util.ToastUtil;
import com.velleno.q_100.widget.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class AddChannalActivity extends Activity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        XListView.IXListViewListener, View.OnClickListener {

    private XListView mListView;
    private Context mContext;
    private Activity mActivity;
    /**
     * Channel list from the launching intent's "list" extra, passed unchanged to the LAN search
     * screen. It is null if the extra is absent.
     */
    public List<ChannalInfo> selectList;

    /**
     * 添加方式列表
     */
    public List<String> searchList = Collections
            .synchronizedList(new ArrayList<String>());

    private SearchAdapter searchAdapter;
    private ImageView mLeftBtn;
    private TextView mTitle;
    /**
     * Both come from the launching intent. When ch is null, the add screens are started with no
     * extras at all.
     */
    private String ch, did;
    private ImageView mRightBtn;
    // 手工输入did增加设备
    private static final int REQUEST_CODE_MANUALLY_ADD_DEV = 1000;
    // 扫一扫添加设备
    private static final int REQUEST_CODE_QUCODE_ADD_DEV = 1002;
    // 局域网搜索添加设备
    private static final int REQUEST_CODE_LAN_SEARCH_DEV = 1003;

    /**
     * If this request returns result code 10007, this screen finishes as well.
     */
    private static final int REQUEST_CODE_CAMERA_ADD_BY_HAND = 10002;

    /**
     * 是否注册了广播
     */
    private boolean isRegFilter = false;

    /**
     * 添加设备广播监听
     */
    private String RET_SET_CODEC_CFG_SUCCESS = "AddChannalByHandActivity_RET_SET_CODEC_CFG_SUCCESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channal);
        initList();
        initView();
        initDatas();
    }

    /**
     * Indexed in getView by the same index as searchList, so its order and length must match the
     * titles added in initList.
     */
    private int imageId[] = {R.drawable.add_manual_icon_sel, R.drawable.add_scan_icon_sel,
            R.drawable.add_network_icon_sel, R.drawable.add_qrcode_icon_sel};

    private void initList() {
        String[] titles = {getString(R.string.btnManualAdd), getString(R.string.btnScan), getString(R.string.btnSearch),
                getString(R.string.btnSearchByImage)};
        // The titles' order sets the item indexes that onItemClick switches on.
        Collections.addAll(searchList, titles);
    }

    private void initView() {
        mListView = (XListView) findViewById(R.id.lv_cha_manager);
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mRightBtn = (ImageView) findViewById(R.id.iv_right_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mContext = this;
        searchAdapter = new SearchAdapter(mContext);
        mActivity = this;
    }

    private void initDatas() {
        mTitle.setText(R.string.search_equipment);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.device_add_selector);

        // Pull refresh and load-more are off, which is why onRefresh and onLoadMore are empty.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mListView.setAutoLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CHINA).format(new Date()));

        mListView.setAdapter(searchAdapter);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();

        if (intent != null) {
            ch = intent.getStringExtra("ch");
            did = intent.getStringExtra("did");

            selectList = (List<ChannalInfo>) intent
                    .getSerializableExtra("list");
        }
        // Locks this screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id) {
        // 第0项为列表头
        if (position == 0) {
            return;
        }

        switch (position - 1) {
            case 0:
                Intent intent = new Intent(mContext, AddChannalByHandActivity.class);
                if (ch != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ch", ch);
                    bundle.putString("mydid", did);
                    // ch came from these extras, so they are present whenever this branch runs.
                    // "type" is passed on unchanged.
                    Bundle extras = getIntent().getExtras();
                    String type = extras.getString("type");
                    bundle.putString("type",type);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD_BY_HAND);
                break;
            case 1:
                intent = new Intent(mActivity, CaptureActivity.class);
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent, REQUEST_CODE_QUCODE_ADD_DEV);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            case 2:
                intent = new Intent(mContext, DeviceLanSearchActivity.class);
                intent.putExtra("list", (Serializable) selectList);
                startActivityForResult(intent, REQUEST_CODE_LAN_SEARCH_DEV);
                break;

            case 3:
                intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // A chooser over image pickers. Its result arrives as CHOOSE_PIC, which is 0.
                startActivityForResult(
                        Intent.createChooser(intent, getString(R.string.choose_image)),
                        CHOOSE_PIC);
                mActivity.overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;

            default:
                break;
        }

        // Registers the success receiver after a child screen is launched, including for taps that
        // match no case.
        regFilter();
    }

    @Override
    public void onClick(View v) {
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                finish();
                break;
            default:
                break;
        }

    }

    private static final int CHOOSE_PIC = 0;
    private String imgPath = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CAMERA_ADD_BY_HAND && resultCode == 10007) {
            finish();
        }


        // 扫码添加设备
        if (requestCode == REQUEST_CODE_QUCODE_ADD_DEV && resultCode == 200
                && data != null) {
            String result = data.getStringExtra("content");

            if (!TextUtils.isEmpty(result)) {
                goAddEquipment(result);
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.dev_add_failed));
            }
        }
        // 从局域网搜索列表获取的结果
        if (requestCode == REQUEST_CODE_LAN_SEARCH_DEV && resultCode == RESULT_OK
                && data != null) {
            String did = data.getStringExtra("DID");
            if (!TextUtils.isEmpty(did)) {
                goAddEquipment(did);
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.dev_add_failed));
            }
        }

        // Unlike the other branches, this one does not check resultCode; it only needs data to be
        // non-null.
        if (requestCode == CHOOSE_PIC && data != null) {
            Uri selectedImage = geturi(data);

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // Reset so that a path from an earlier pick is never decoded if this query finds no
            // row.
            imgPath = null;
            Cursor cursor = mActivity.getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imgPath = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
            Result result = parseQRcodeBitmap(imgPath);
            if (result != null) {

                // Keeps the text before the first comma, then accepts only lengths 17, 19 or 20.
                // For example, 17 characters followed by ",x" become those 17 characters and are
                // accepted, while an 18-character result triggers the ID-error toast.
                String resultString = result.toString();
                if (resultString.contains(",")) {
                    String[] splits = resultString.split(",");
                    resultString = splits[0];
                }
                if (resultString.length() == 17 || resultString.length() == 19 || resultString.length() == 20) {
                    goAddEquipment(resultString);
                } else {
                    ToastUtil.showToast(this, getString(R.string.did_error));
                }
            } else {
                ToastUtil.showToast(mActivity, getString(R.string.load_two_dimensional_error));
            }

        }
    }

    /**
     * Only the first argument is used. When ch is null, no bundle is attached, so even the given
     * ID is not passed on.
     */
    private void goAddEquipment(String... did) {
        Intent intent = new Intent(mActivity, AddChannalByHandActivity.class);
        if (ch != null) {
            Bundle bundle = new Bundle();
            bundle.putString("ch", ch);
            if (did != null && did.length != 0) {
                bundle.putString("did", did[0]);
            }

            // this.did is the launching intent's ID, sent as "mydid". It is separate from the
            // parameter, which shadows the field and is sent as "did".
            bundle.putString("mydid", this.did);
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, REQUEST_CODE_MANUALLY_ADD_DEV);
        mActivity.overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    /**
     * Shows each add method with its title from searchList and its icon from imageId at the same
     * index.
     */
    private class SearchAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public SearchAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 4 after initList has run.
            return (null == searchList) ? 0 : searchList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final String resultDev = searchList.get(position);

            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent, and reused through the ViewHolder stored in the
                // view's tag.
                convertView = mInflater.inflate(R.layout.search_item, null);
                holder = new ViewHolder();
                holder.search = (TextView) convertView
                        .findViewById(R.id.tv_ser_title);
                holder.mImageView = (ImageView) convertView
                        .findViewById(R.id.iv_dev_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (null != holder) {
                holder.search.setText(resultDev);
                holder.mImageView.setImageResource(imageId[position]);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView search;
        ImageView mImageView;
    }

    /**
     * 注册广播接收器
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(RET_SET_CODEC_CFG_SUCCESS);
        registerReceiver(receiver, filter);
    }

    /**
     * Closes this screen when the add-device screen broadcasts RET_SET_CODEC_CFG_SUCCESS.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(RET_SET_CODEC_CFG_SUCCESS)) {
                finish();
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * 描述：解析图片二维码
     *
     * @param imgPath 图片路径
     */
    private Result parseQRcodeBitmap(String imgPath) {


        // Asks ZXing to read the QR content as UTF-8.
        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");// 设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two passes: the first reads only the image size, the second decodes a downsampled
        // bitmap. For example, a height of 1600 gives 1600/400 = 4 for inSampleSize, while a
        // height of 300 gives 0, which is raised to 1.
        options.inJustDecodeBounds = true; // 先获取原大小
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        int sampleSize = (int) (options.outHeight / (float) 400);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(imgPath, options);


        if (bitmap == null) {
            return null;
        }
        // Converts the bitmap to luminance, binarises it with HybridBinarizer and decodes it with
        // QRCodeReader. Any decode exception is logged, and the method returns null.
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        QRCodeReader reader = new QRCodeReader();
        Result result = null;

        try {
            result = reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
            Log.e(AddChannalActivity.class.getSimpleName(), "图片解析异常:" + e.toString());
        }
        return result;
    }


    /**
     * A file URI whose type is missing or contains "image/" is looked up in the external media
     * store by its decoded path. For each matching row, its _id is read, and the last one wins.
     * For example, a match with _id 42 returns the media content URI ending in 42. With no match,
     * the index stays 0 and the original URI is returned.
     */
    public Uri geturi(Intent data) {
        Uri uri = data.getData();
        String type = data.getType();
        // file:// 形式的图片转换为媒体库的 content:// 地址
        if (uri.getScheme().equals("file") && (type == null || type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = mActivity.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, buff.toString(), new String[]{path}, null);
                int index = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getInt(cur.getColumnIndex("_id"));
                }
                cur.close();
                if (index != 0) {
                    Uri u = Uri.parse("content://media/external/images/media/" + index);
                    return u;
                }
            }
        }
        return uri;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false so a long press is not consumed and has no effect here.
        return false;
    }
}
