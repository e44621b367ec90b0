/*
 * Plays an audio file from the File_Link argument and shows its progress. onCreateView creates a
 * MediaPlayer for that URI and wires play, pause, and five-second forward and rewind buttons. It
 * then clicks play at once, so playback starts as soon as the view is built. Play starts a Handler
 * chain: UpdateSongTime shows the position once, then posts run, which calls seekUpdation every
 * second to move the seek bar and the time text. startTime and finalTime are shared by the buttons
 * and the updaters, and onDestroy releases the player.
 */
package com.pelmevia.dev.fragments;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.helpers.KaHOUtility;

import java.util.concurrent.TimeUnit;

public class KaHOPlayAudioFragment extends KaHOFragment{
    TextView mTxtSeek;
    TextView mTxtDuration;
    Button play_button, pause_button, mStopBtn;
    SeekBar seek_bar;
    TextView mText_shown;
    String maxDuration;

    private Button playBtn, pauseBtn, rewindBtn, forwardBtn;
    private TextView startTimeText, endTimeText, audioNameText;
    String mAssetURL = "";
    MediaPlayer audioPlayer;
    Intent mIntent;
    Handler seekHandler = new Handler();
    /**
     * Current and total playback position in milliseconds. startTime is refreshed from the player
     * by UpdateSongTime.
     */
    private double startTime = 0;
    private double finalTime = 0;
    /**
     * Skip step for the forward and rewind buttons, in milliseconds.
     */
    private int forwardTime = 5000; //5000 milliseconds
    private int backwardTime = 5000; //5000 milliseconds

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_audio, container, false);
        try {
            mAssetURL = getArguments().getString("File_Link");
            forwardBtn = (Button) view.findViewById(R.id.button1);
            pauseBtn = (Button) view.findViewById(R.id.button2);
            playBtn = (Button) view.findViewById(R.id.button3);
            rewindBtn = (Button) view.findViewById(R.id.button4);
            endTimeText = (TextView) view.findViewById(R.id.endText);
            audioNameText = (TextView) view.findViewById(R.id.audioName);
            startTimeText = (TextView) view.findViewById(R.id.startText);
            // The seek text and the start-time text are the same view, so both time formats write
            // to it.
            mTxtSeek = startTimeText;
            audioNameText.setText(getArguments().getString("File_Title"));
            seek_bar = (SeekBar) view.findViewById(R.id.seek_bar);
            seek_bar.setClickable(false);
            //To disable pause button on initial
            pauseBtn.setEnabled(false);
            Uri uri = Uri.parse(mAssetURL);
            // MediaPlayer.create returns null when it fails. The play click below then throws, and
            // the error is only logged.
            audioPlayer = MediaPlayer.create(mContext, uri);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        KaHOUtility.showToast(mContext, "Playing audio");
                audioPlayer.start();
                // For example, a duration of 125000 ms gives 2 minutes and 125 − 120 = 5 seconds,
                // shown as 2 min, 5 sec.
                finalTime = audioPlayer.getDuration();
                startTime = audioPlayer.getCurrentPosition();

                // The seek bar range is the duration in milliseconds, so positions can be set as
                // progress directly.
                seek_bar.setMax((int) finalTime);

                endTimeText.setText(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)))
                );

                startTimeText.setText(String.format("%d min, %d sec",
                        TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
                );

                seek_bar.setProgress((int) startTime);
                // Starts the update chain after 100 ms, then swaps which of play and pause is
                // enabled.
                seekHandler.postDelayed(UpdateSongTime, 100);
                pauseBtn.setEnabled(true);
                playBtn.setEnabled(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Clicks play right away, so audio starts as soon as the view is created.
            playBtn.performClick();

            pauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        KaHOUtility.showToast(mContext, "Audio is paused");
                audioPlayer.pause();
                pauseBtn.setEnabled(false);
                playBtn.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            forwardBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int temp = (int) startTime;

                    // Skips forward only when the jump stays within the duration. With startTime
                    // 3000 and finalTime 10000 it seeks to 8000; a further jump to 13000 is
                    // refused.
                    if ((temp + forwardTime) <= finalTime) {
                        startTime = startTime + forwardTime;
                        audioPlayer.seekTo((int) startTime);
                    }
                }
            });

            rewindBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int temp = (int) startTime;
                    // Rewinds only when the result stays above zero, so from exactly 5000 ms it
                    // stays put instead of going to 0.
                    if ((temp - backwardTime) > 0) {
                        startTime = startTime - backwardTime;
                        audioPlayer.seekTo((int) startTime);
                    }
                }
            });

            seek_bar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    seekChange(v);
                    // Returning false lets the seek bar handle the touch itself. seekChange reads
                    // the progress at each touch event and seeks only while playing.
                    return false;
                }
            });
        }catch (Exception e){
            e.getStackTrace();
        }
        return view;
    }

    /**
     * Shows the current playback position and moves the seek bar.
     */
    public Runnable UpdateSongTime = new Runnable() {
        public void run() {
            try {
            // Runs once per play click. It then posts run rather than itself, so later updates
            // come from seekUpdation at one-second steps.
            startTime = audioPlayer.getCurrentPosition();
            startTimeText.setText(String.format("%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
            );
            seek_bar.setProgress((int) startTime);
            seekHandler.postDelayed(run, 100);
            } catch (Exception e) {
            }

        }
    };


    public String convertToTimeUnit(int duration) {
        // Minutes and leftover seconds without zero padding, so 65000 ms gives 1:5.
        String s = String.format("%d:%d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
        return s;
    }

    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };


    public void seekUpdation() {
        try{
        // Reposts itself every 1000 ms. If any call throws, the chain stops, because the catch
        // does not repost.
        seek_bar.setProgress(audioPlayer.getCurrentPosition());
        String currPos = convertToTimeUnit(audioPlayer.getCurrentPosition());
        mTxtSeek.setText(currPos);
        seekHandler.postDelayed(run, 1000);
    } catch(Exception e){}
    }

    private void seekChange(View v) {
        try {
            if (audioPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                audioPlayer.seekTo(sb.getProgress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        killMediaPlayer();
    }

    /**
     * Releases the player if one was created; errors during release are logged.
     */
    private void killMediaPlayer() {
        if (audioPlayer != null) {
            try {
                audioPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
