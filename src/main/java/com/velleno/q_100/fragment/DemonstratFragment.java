/*
 * Shows a demonstration web page in a WebView under a top bar. The bar's left button toggles the
 * host activity's SlidingMenu secondary menu, and its right button reloads the page. initView
 * inflates and wires the bar, then initData configures the WebView, attaches a progress dialog
 * driven by load progress, and loads the language-specific page. On mobile data that load happens
 * only after the user confirms. The allowMobNet flag on MainActivity is shared state: once OK is
 * pressed, the prompt is skipped afterwards. A load error recorded by webClient triggers one
 * reload the next time the fragment is shown.
 */
package com.velleno.q_100.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velleno.q_100.R;
import com.velleno.q_100.activity.MainActivity;
import com.velleno.q_100.util.DoubleClickAble;
import com.velleno.q_100.util.LanguageTypeUtils;
import com.velleno.q_100.util.NetConnUtil;

public class DemonstratFragment extends BaseFragment implements View.OnClickListener {


    // 顶相关控件
    private ImageView mLeftBtn, mRightBtn;
    private TextView mTitle;
    private WebView webView;
    private ProgressDialog dialog = null;
    private SlidingMenu mSlidingMenu;
    private NetConnUtil netConn;
    /**
     * Stays simplified Chinese until initData replaces it with the detected type; initWebViewData
     * loads nothing for a type other than the three it checks.
     */
    private LanguageTypeUtils.LanguageType languageType = LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE;

    /**
     * Set by webClient on a load error and cleared by onHiddenChanged just before it reloads, so
     * one error gives at most one reload on reshow.
     */
    private boolean isShowErrorPage = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // The layout must contain the back, title, refresh and webview ids looked up below;
        // attachToRoot is false because the fragment host adds the view itself.
        View view = inflater.inflate(R.layout.fragment_demonstart, container,
                false);
        // 顶部相关控件初始化
        mLeftBtn = (ImageView) view.findViewById(R.id.iv_left_back);
        mTitle = (TextView) view.findViewById(R.id.tv_top_title);
        mRightBtn = (ImageView) view.findViewById(R.id.iv_right_back);
        // Selector backgrounds turn the two plain images into menu and refresh buttons; both
        // clicks go to this fragment so onClick can dispatch by view id.
        mLeftBtn.setBackgroundResource(R.drawable.top_menu_left_selector);
        mRightBtn.setBackgroundResource(R.drawable.title_refresh_selector);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        // WebView初始化
        webView = (WebView) view.findViewById(R.id.activity_webview);
        return view;
    }

    @Override
    protected void initData() {
        // 显示顶部栏名称
        mTitle.setText(getString(R.string.demonstrat_center));
        // The language read from the application context decides which page URL initWebViewData
        // picks.
        languageType = LanguageTypeUtils.initLanguageActivity(getActivity()
                .getApplicationContext());
        // 获得左侧菜单对象
        mSlidingMenu = ((MainActivity) mActivity).getmSlidingMenu();
        WebSettings settings = webView.getSettings();
        setSettings(settings);
        // webClient has to be attached before any load so load errors reach isShowErrorPage.
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports progress from 0 to 100; 100 means the page finished, so
                // the dialog closes, and any lower value creates or updates it.
                if (newProgress == 100) {
                    closeDialog(newProgress);
                } else {
                    openDialog(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            private void openDialog(int newProgress) {
                // One dialog serves a whole load: progress 10 creates and shows it, 60 only
                // updates the bar, 100 dismisses and nulls it.
                if (dialog == null) {
                    dialog = new ProgressDialog(getActivity());
                    dialog.setTitle(getString(R.string.loading));
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress(newProgress);
                    dialog.show();
                } else {
                    dialog.setProgress(newProgress);
                }
            }

            private void closeDialog(int newProgress) {
                if (dialog != null) {
                    dialog.dismiss();
                    // Nulling lets openDialog build a fresh dialog on the next load, such as a
                    // refresh.
                    dialog = null;
                }
            }
        });
        // 判断手机网络是否能够连接，是否开启移动数据
        netConn = new NetConnUtil(mActivity);
        // 2：移动数据网络，且尚未允许使用移动数据时先询问
        if (2 == netConn.checkConn() && !((MainActivity) mActivity).allowMobNet) {
            // The dialog cannot be cancelled, so the user must choose; only OK loads the page and
            // records allowMobNet, while Cancel leaves the WebView empty.
            new AlertDialog.Builder(mActivity)
                    .setTitle(getString(R.string.dialog_net_check_title))
                    .setMessage(
                            getString(R.string.dialog_net_check_message))
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    initWebViewData();
                                    ((MainActivity) mActivity).allowMobNet = true;
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).setCancelable(false).show();
        } else {
            // On any connection other than mobile data, or once mobile data was allowed, the page
            // loads straight away.
            initWebViewData();
        }
    }

    //根据手机语言环境加载不同语言的网页
    private void initWebViewData() {
        // English gets its own page, both Chinese variants share the other, and any other language
        // type loads nothing.
        if (languageType == LanguageTypeUtils.LanguageType.ENGLISH_K) {
            webView.loadUrl("http://demo.example/en/zbapp");
        } else if (languageType == LanguageTypeUtils.LanguageType.SIMPLIFIED_CHINESE || languageType == LanguageTypeUtils.LanguageType.TRADITIONAL_CHINESE) {
            webView.loadUrl("http://demo.example/zbapp");
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so the menu is not toggled or the page reloaded twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left_back:
                // Closes the secondary menu when it is open and opens it otherwise.
                if (mSlidingMenu.isSecondaryMenuShowing()) {
                    mSlidingMenu.showContent();
                } else {
                    mSlidingMenu.showSecondaryMenu();
                }
                break;
            case R.id.iv_right_back:
                // Clearing history first stops WebView back navigation from returning to pages
                // seen before the refresh; this reload does not ask about mobile data.
                webView.clearHistory();
                initWebViewData();
                break;

            default:
                break;
        }

    }


    /**
     * The annotation silences lint's API-level check for these setters.
     */
    @SuppressLint("NewApi")
    private void setSettings(WebSettings s) {
        // JavaScript with DOM and database storage lets the page's scripts run and keep local
        // data; pinch zoom works without on-screen controls; wide viewport plus overview mode fit
        // the page to the screen width.
        s.setJavaScriptEnabled(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setSupportZoom(true);
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(true);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);

    }

    /**
     * Only records the error; the reload happens later in onHiddenChanged.
     */
    WebViewClient webClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            isShowErrorPage = true;
        }
    };

    @Override
    public void onDestroyView() {
        // The progress dialog must not outlive the view it was shown over, and nulling it lets a
        // recreated view start fresh.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible after an error, using the same
        // mobile-data check as initData; the flag is cleared first so later shows do not repeat
        // the reload.
        if (!hidden && isShowErrorPage) {
            isShowErrorPage = false;
            if (2 == netConn.checkConn() && !((MainActivity) mActivity).allowMobNet) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.dialog_net_check_title))
                        .setMessage(
                                getString(R.string.dialog_net_check_message))
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        initWebViewData();
                                        ((MainActivity) mActivity).allowMobNet = true;
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).setCancelable(false).show();
            } else {
                initWebViewData();
            }
        }

    }
}
