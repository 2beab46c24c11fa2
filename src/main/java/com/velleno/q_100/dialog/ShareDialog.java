/*
 * Shows a share dialog with a cancel row and two action rows. Each action row first dismisses the
 * dialog and then runs the listener given to the constructor, if there is one. showForFiles builds
 * a dialog whose first row either runs the image callback or reorders the shared path list before
 * running the file callback. Its second row runs the system share callback.
 */
package com.velleno.q_100.dialog;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.q_100.R;

import java.util.List;

/**
 * 分享邀请窗
 */
@SuppressLint("ValidFragment")
public class ShareDialog extends BaseFragmentDialog{

    private View.OnClickListener onClickListenerInvite;
    private View.OnClickListener onClickListenerBottom;

    /**
     * Used when the system recreates the dialog; both rows then only close it.
     */
    public ShareDialog() {
    }

    public ShareDialog(View.OnClickListener onClickListenerInvite,View.OnClickListener onClickListenerBottom) {
        this.onClickListenerInvite = onClickListenerInvite;
        this.onClickListenerBottom = onClickListenerBottom;
    }
    /**
     * The files screens' share: WeChat (the first selected file: a snapshot as an image, a
     * recording, moved to the front of paths, as its mp4) or the system's share targets.
     */
    public static void showForFiles(FragmentManager manager, final boolean isAllImage, final List<String> paths,
                                    final Runnable imageToWeiXin, final Runnable fileToWeiXin, final Runnable systemShare) {
        // The two callbacks only read the final parameters captured here, so one call to
        // showForFiles shows one dialog with its own inputs.
        new ShareDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAllImage) {
                    imageToWeiXin.run();
                } else {
                    // WeChat takes one file: the first selected recording.
                    for (String path : paths) {
                        // A path counts as a recording when it contains "video" anywhere. The list
                        // is reordered in place, so the caller's list changes and fileToWeiXin
                        // sees the new order. paths must be a modifiable list; otherwise remove
                        // and add throw UnsupportedOperationException.
                        if (path.contains("video")) {
                            paths.remove(path);
                            paths.add(0, path);
                            // Leaving the loop right after changing the list is needed, because a
                            // for-each that goes on over a just-modified ArrayList throws
                            // ConcurrentModificationException. If no path matches, the order stays
                            // as it was and fileToWeiXin still runs.
                            break;
                        }
                    }
                    fileToWeiXin.run();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemShare.run();
            }
        }).show(manager, "share");
    }

    @Override
    protected void init() {
        // Tapping outside closes the dialog without calling either listener.
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public int initAnimations() {
        return 0;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_share, null);
        TextView close = view.findViewById(R.id.tv_cancel);
        LinearLayout wx_friends = view.findViewById(R.id.ll_wx_friends);
        LinearLayout bottom= view.findViewById(R.id.ll_bottom);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        wx_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before the callback runs, so it is already gone when the
                // callback opens another screen or dialog.
                dismiss();
                if (onClickListenerInvite!=null){
                    onClickListenerInvite.onClick(v);
                }
            }
        });
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickListenerBottom!=null){
                    onClickListenerBottom.onClick(v);
                }
            }
        });
        return view;
    }
}
