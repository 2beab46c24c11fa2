/*
 * One page of the image pager, showing a local image file through Universal Image Loader.
 * newInstance stores the path in the arguments, onCreate reads it back, and onCreateView hands it
 * to the loader as a file URI.
 */
package com.velleno.q_100.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.velleno.q_100.R;

/**
 * One page of the image pager: the image file at "url", full screen.
 */
public class ImageDetailFragment extends Fragment {
    private String mImageUrl;

    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment f = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        // The arguments are kept when the fragment is recreated, so the path survives where a
        // plain field would not.
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without arguments ends up with a null path.
        mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        ImageView imageView = (ImageView) v.findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(mImageUrl), imageView);
        return v;
    }
}
