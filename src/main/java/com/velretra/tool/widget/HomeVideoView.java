/*
 * A recording control strip with an idle state and a recording state: it forwards button clicks to
 * a RecordControlListener and never switches state by itself, so the caller calls showIdleState or
 * showRecordingState in response. onFinishInflate binds the views, wires the clicks and starts in
 * the idle state; setRecordTime and setLocalImage update the timer text and the thumbnail.
 */
package com.velretra.tool.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.velretra.base.app.BaseApplication;
import com.velretra.tool.R;

import app.base.listener.ClickListener;
import app.image.watermark.TimeFormatter;

public class HomeVideoView extends LinearLayout {
    /**
     * Clicks made while no listener is set are dropped; each click handler checks for null.
     */
    private RecordControlListener listener;
    private View stopButton;
    private TextView timeText;
    private ImageView thumbnailImage;
    private TextView statusText;
    private View recordButton;
    private View pauseButton;
    private View thumbnailContainer;

    public interface RecordControlListener {
        void onStartCapture();

        void onRecordClick();

        void openLocalAlbum();

        void onStartRecording();
    }

    public HomeVideoView(Context context) {
        this(context, null);
    }

    public HomeVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static RecordControlListener getListener(HomeVideoView view) {
        return view.listener;
    }

    private void onRecordClicked(View view) {
        if (listener != null) {
            listener.onStartRecording();
        }
    }

    private void onPauseClicked(View view) {
        if (listener != null) {
            listener.onStartCapture();
        }
    }

    /**
     * The stop button reports onStartRecording, the same callback as the record button; the pause
     * button is the one that reports onStartCapture.
     */
    private void onStopClicked(View view) {
        if (listener != null) {
            listener.onStartRecording();
        }
    }

    public void showIdleState() {
        stopButton.setVisibility(GONE);
        recordButton.setVisibility(VISIBLE);
        pauseButton.setVisibility(VISIBLE);
        statusText.setVisibility(GONE);
        setBackgroundResource(R.color.c0);
        // INVISIBLE rather than GONE keeps the timer's space in the layout while idle.
        timeText.setVisibility(INVISIBLE);
        thumbnailContainer.setBackgroundResource(R.drawable.e7);
    }

    /**
     * pause picks which of the two labels is shown. Clicks on this text always report onRecordClick,
     * whatever it shows.
     */
    public void setRecordingStatus(boolean pause) {
        statusText.setVisibility(VISIBLE);
        statusText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.H5, 0, 0);
        statusText.setText(pause ? "\u7ee7\u7eed\u5f55\u5236" : "\u6682\u505c");
    }

    public void showRecordingState() {
        stopButton.setVisibility(VISIBLE);
        recordButton.setVisibility(GONE);
        pauseButton.setVisibility(GONE);
        setBackgroundResource(0);
        // Entering the recording state shows the status text with its not-paused label and resets
        // the timer to 0.
        setRecordingStatus(false);
        thumbnailContainer.setBackgroundResource(R.drawable.r6);
        timeText.setVisibility(VISIBLE);
        setRecordTime(0L);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        timeText = findViewById(R.id.tq);
        thumbnailImage = findViewById(R.id.oq);
        statusText = findViewById(R.id.rq);
        thumbnailContainer = findViewById(R.id.nq);
        stopButton = findViewById(R.id.sq);
        recordButton = findViewById(R.id.qq);
        recordButton.setOnClickListener(this::onRecordClicked);
        pauseButton = findViewById(R.id.pq);
        pauseButton.setOnClickListener(this::onPauseClicked);
        // The thumbnail opens the local album and the status text reports onRecordClick, both
        // through ClickListener's onSingleClick.
        thumbnailContainer.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (HomeVideoView.getListener(HomeVideoView.this) != null) {
                    HomeVideoView.getListener(HomeVideoView.this).openLocalAlbum();
                }

            }
        });
        stopButton.setOnClickListener(this::onStopClicked);
        statusText.setOnClickListener(new ClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (HomeVideoView.getListener(HomeVideoView.this) != null) {
                    HomeVideoView.getListener(HomeVideoView.this).onRecordClick();
                }

            }
        });
        // Every inflated instance starts idle, with the status text gone and the timer invisible.
        showIdleState();
    }

    public void setListener(RecordControlListener listener) {
        this.listener = listener;
    }

    public void setLocalImage(Uri uri) {
        // A null uri leaves the current thumbnail unchanged.
        if (uri == null) {
            return;
        }
        // Glide is given the application context, so the load follows the application's lifecycle
        // rather than this view's screen.
        Glide.with(BaseApplication.appContext).load(uri).into(thumbnailImage);
    }

    public void setRecordTime(long durationMills) {
        timeText.setText(TimeFormatter.formatDuration(durationMills, false));
    }
}
