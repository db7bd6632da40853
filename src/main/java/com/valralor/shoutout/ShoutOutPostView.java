/*
 * Shows an upload's progress as one of four states: hidden, uploading, complete or failed. Callers
 * use start and result, which go through setState. setState stores the state and syncUI shows the
 * matching spinner, icon and status text. Both constructors inflate the same layout into this
 * LinearLayout and then look up the child views.
 */
package com.valralor.shoutout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valralor.library.R;
import com.valralor.utility.TypefaceManager;

public class ShoutOutPostView extends LinearLayout {

    public static final int ShoutOutPost_Default = 0;
    public static final int ShoutOutPost_InProgress = 1;
    public static final int ShoutOutPost_Succeded = 2;
    public static final int ShoutOutPost_Failed = 3;

    private ProgressBar progressBar;
    private ImageView failedIcon;
    private ImageView succededIcon;
    private TextView statusTextView;

    /**
     * Holds one of the four ShoutOutPost constants; syncUI reads it.
     */
    private int state;

    public ShoutOutPostView(Context context) {
        super(context);

        // Attaching to this view makes the layout's widgets its own children, so findViewById in
        // initView can find them.
        LayoutInflater.from(context).inflate(R.layout.view_shoutout_post, this, true);

        initView();
    }

    public ShoutOutPostView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_shoutout_post, this, true);

        initView();
    }

    private void initView() {

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        failedIcon = (ImageView) findViewById(R.id.failedIcon);
        succededIcon = (ImageView) findViewById(R.id.succededIcon);
        statusTextView = (TextView) findViewById(R.id.statusTextView);
        statusTextView.setTypeface(TypefaceManager.title);

        // The state is set without calling syncUI, so the view keeps its layout-defined visibility
        // until setState runs.
        state = ShoutOutPost_Default;
    }

    public void result(boolean succeded) {
        if(succeded) {
            setState(ShoutOutPost_Succeded);
        }
        else {
            setState(ShoutOutPost_Failed);
        }
    }

    public void start() {
        setState(ShoutOutPost_InProgress);
    }

    /**
     * Any int is accepted; a value other than the four constants matches no case in syncUI, and
     * the display is left as it was.
     */
    public void setState(int state) {
        this.state = state;
        syncUI();
    }

    public void syncUI() {

        switch(state) {
            case ShoutOutPost_Default: {
                // INVISIBLE hides the view but keeps its space in the parent layout.
                setVisibility(View.INVISIBLE);
                break;
            }
            case ShoutOutPost_InProgress: {
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // Both result icons are hidden while uploading, so a repeated upload clears the
                // last outcome.
                failedIcon.setVisibility(View.INVISIBLE);
                succededIcon.setVisibility(View.INVISIBLE);
                statusTextView.setText("UPLOADING...");
                break;
            }
            case ShoutOutPost_Succeded: {
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                failedIcon.setVisibility(View.INVISIBLE);
                succededIcon.setVisibility(View.VISIBLE);
                statusTextView.setText("UPLOAD COMPLETE");
                break;
            }
            case ShoutOutPost_Failed: {
                // The view is made visible again here, since the Default state may have hidden it.
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                failedIcon.setVisibility(View.VISIBLE);
                succededIcon.setVisibility(View.INVISIBLE);
                statusTextView.setText("UPLOAD FAILED");
                break;
            }
        }
    }
}
