/*
 * Shows one local mp4 in a VideoView and offers to delete it. The BaseActivity hooks inflate the
 * layout, then setUpView reads the path, sets the title and starts playback, and setUpListeners
 * wires the back and delete buttons. Deleting runs only after the confirm dialog: playback stops,
 * the video and its thumbnail are removed, and a broadcast tells the file lists to reload. onPause
 * pauses playback whenever the screen leaves the foreground.
 */
package com.velleno.q_100.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.velleno.q_100.MyApplication;
import com.velleno.q_100.R;
import com.velleno.q_100.util.ToastUtil;

import java.io.File;

/**
 * Plays a local recording (the mp4 at EXTRA_PATH). Delete removes it with its thumbnail
 * (EXTRA_THUMB) and tells the file lists by "MP4PlayActivity_DEL_VIDEO_SUCCESS".
 */
public class MP4PlayActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_PATH = "video_path";
    public static final String EXTRA_THUMB = "video_thumb";
    private VideoView mVideoView;
    private ImageView mLeftBtn;
    private TextView mTitle;
    private View mDelete;
    /**
     * Comes from EXTRA_PATH and must be present, since new File(null) throws before any check
     * runs.
     */
    private String path;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mp4_play);
    }

    @Override
    public void setUpView() {
        mLeftBtn = (ImageView) findViewById(R.id.iv_left_back);
        mTitle = (TextView) findViewById(R.id.tv_top_title);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mDelete = findViewById(R.id.ll_del_video);
        mLeftBtn.setBackgroundResource(R.drawable.top_back_left_selector);
        path = getIntent().getStringExtra(EXTRA_PATH);
        mTitle.setText(new File(path).getName());
        // A missing file only shows a toast and skips playback; the title and both buttons are
        // still set up, so the entry can still be deleted.
        if (!new File(path).exists()) {
            ToastUtil.showToast(this, getString(R.string.video_not_found));
            return;
        }
        // The MediaController gives the user play, pause and a seek bar over the VideoView.
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    @Override
    public void setUpListeners() {
        mLeftBtn.setOnClickListener(this);
        mDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left_back) {
            finish();
        } else if (v.getId() == R.id.ll_del_video) {
            new AlertDialog.Builder(this).setMessage(R.string.sure_to_delete)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Playback is stopped before the file is removed, so the player is no
                            // longer reading it.
                            mVideoView.stopPlayback();
                            new File(path).delete();
                            // The thumbnail extra is optional; without it only the mp4 is removed.
                            String thumb = getIntent().getStringExtra(EXTRA_THUMB);
                            if (thumb != null) {
                                new File(thumb).delete();
                            }
                            // Sent through the application context with a plain action string; any
                            // list registered for that action refreshes itself.
                            MyApplication.app.sendBroadcast(new Intent("MP4PlayActivity_DEL_VIDEO_SUCCESS"));
                            finish();
                        }
                    }).setNegativeButton(R.string.btnCancel, null).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback does not resume on return; the user restarts it with the controller.
        mVideoView.pause();
    }
}
