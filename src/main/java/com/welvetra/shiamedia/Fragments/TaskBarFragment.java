/*
 * A bottom bar with Likes, Playlist and Home labels. Each click starts HubActivity and then
 * finishes the current activity, so the hub takes its place instead of stacking above it. Likes
 * and Playlist each set a boolean extra of that name to true. Home sets no extra but first resets
 * PlayList.test.
 */
package com.welvetra.shiamedia.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvetra.shiamedia.Activity.HubActivity;
import com.welvetra.shiamedia.PlayList;
import com.welvetra.shiamedia.R;

import java.util.ArrayList;

public class TaskBarFragment extends Fragment {


    public TaskBarFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_task_bar, container, false);

        TextView Likes = (TextView) inflate.findViewById(R.id.LikesTaskBar);
        TextView Playlist = (TextView) inflate.findViewById(R.id.PlaylistTaskBar);
        TextView Home = (TextView) inflate.findViewById(R.id.HomeTaskBar);


        Likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity().getApplicationContext(), HubActivity.class);
                i.putExtra("Likes", true);
                startActivity(i);
                // Finishing right after starting means Back from the hub does not lead back to
                // this activity.
                getActivity().finish();

            }
        });

        Playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity().getApplicationContext(), HubActivity.class);
                i.putExtra("Playlist", true);
                startActivity(i);
                getActivity().finish();

            }
        });

        Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent i = new Intent(getActivity().getApplicationContext(), HubActivity.class);
                // Home replaces PlayList.test with a new empty list before starting the hub; the
                // other two labels leave it untouched.
                PlayList.test = new ArrayList<>();
                startActivity(i);
                getActivity().finish();

            }
        });

        return inflate;
    }


}
