/*
 * onCreate either hands off to Home at once or starts the VideoView with both listeners attached.
 * Completion and error both end in openHome, which starts Home and finishes this activity, so Back
 * does not return here. The settings come from the AppConfig singleton and must be loaded before
 * this activity starts.
 */
package com.selsaria.tci.ui.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.VideoView;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;
import com.selsaria.tci.core.data.pojo.TCISettings;
import com.selsaria.tci.ui.home.HomeActivity;

import unnamed.AppConfig;

/**
 * Plays the interstitial video of the loaded settings, then opens Home. Without a video, or when
 * it fails, Home opens at once.
 */
public class InterstitialVideoActivity extends TCIBaseActivity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    @Override
    protected final int getLayoutId() {
        return R.layout.interstitial_video_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TCISettings settings = AppConfig.getInstance().settings;
        // A null settings object and an empty video string are treated alike: no video.
        if (settings == null || TextUtils.isEmpty(settings.interstitialVideo)) {
            openHome();
            return;
        }

        VideoView videoView = (VideoView) findViewById(R.id.interstitial_video);
        // The listeners are set before start, so even an immediate failure reaches onError.
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setVideoURI(Uri.parse(settings.interstitialVideo));
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        openHome();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        openHome();
        // Returning true marks the error as handled. VideoView then shows no error dialog of its
        // own, and openHome is not reached a second time through completion.
        return true;
    }

    protected final void openHome() {
        HomeActivity.start(this);
        finish();
    }

    public static void start(@NonNull Context context) {
        context.startActivity(new Intent(context, InterstitialVideoActivity.class));
    }
}
