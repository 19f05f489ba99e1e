package com.welvetra.shiamedia.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welvetra.shiamedia.Address;
import com.welvetra.shiamedia.R;
import com.welvetra.shiamedia.VolleySingleton;

/**
 * Shows one image loaded over the network through the shared Volley image loader.
 */
public class ImageFragment extends Fragment {


    public ImageFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         View inflate = inflater.inflate(R.layout.fragment_image, container, false);
        ImageLoader mImageLoader = VolleySingleton.getInstance().getImageLoader();
        // Both "link" and "name" arguments must be set. With no arguments bundle at all,
        // getArguments() returns null and this line throws.
        String link = getArguments().getString("link");
        String songName = getArguments().getString("name");
        NetworkImageView im = (NetworkImageView) inflate.findViewById(R.id.imageViewPlayer);
        // Joined directly with no separator, so any slash must already be part of link; spaces
        // are encoded as %20, as the app's other requests do.
        String url = (Address.getPATH() + link + songName).replaceAll(" ", "%20");
        im.setImageUrl(url, mImageLoader);
        return inflate;
    }
}
