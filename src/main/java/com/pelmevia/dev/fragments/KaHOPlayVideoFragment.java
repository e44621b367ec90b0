/*
 * Builds a video screen whose playback begins as soon as the view is created. The link from the
 * arguments is parsed into a Uri and given to the VideoView, which has a MediaController attached,
 * and then started; onDestroy stops it.
 */
package com.pelmevia.dev.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelmevia.dev.activities.R;

/**
 * Plays the video at the "File_Link" argument, starting at once, with the standard controls.
 */
public class KaHOPlayVideoFragment extends KaHOFragment {

    private VideoView mVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_video, container, false);
        try {
            mVideoView = (VideoView) view.findViewById(R.id.videoView);
            MediaController mediaController = new MediaController(mContext);
            // Anchoring to the video view places the play/pause and seek controls over it.
            mediaController.setAnchorView(mVideoView);
            mVideoView.setMediaController(mediaController);
            mVideoView.setVideoURI(Uri.parse(getArguments().getString("File_Link")));
            mVideoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Releases the player so sound does not go on after the fragment is gone; the null
            // check covers a fragment whose view was never created.
            mVideoView.stopPlayback();
        }
    }
}
