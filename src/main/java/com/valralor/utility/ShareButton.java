/*
 * A Button that, when tapped, logs a "share" event and opens the system chooser to share plain
 * text. The subject and body come from fields set by setShareStram or setShareContent. Until one
 * of these is called both fields are null and the intent carries no extras. Each setter replaces
 * both texts.
 */
package com.valralor.utility;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.valralor.analytics.GATracker;
import com.valralor.library.R;

public class ShareButton extends Button {

	private String title = null;
	private String body = null;
	
	public ShareButton(Context context) {
        super(context);
        initView();
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    private void initView() {
    	setBackgroundResource(R.drawable.button_share);
        // Clears any text set through XML so that only the background drawable shows.
        setText(null);
        
        
        this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				GATracker.trackEvent("share");
				
				Intent intent = new Intent(Intent.ACTION_SEND);
		    	intent.setType("text/plain");
		    	if (title != null) {
		    		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		    	}
		    	if (body != null) {
			        intent.putExtra(Intent.EXTRA_TEXT, body);
		    	}
		        // createChooser shows the app picker, titled "Share via", on every tap instead of
		        // reusing a default app.
		        getContext().startActivity(Intent.createChooser(intent, "Share via"));
			}
    	});
        
        
        
    }
    
    /**
     * Loads both texts from string resources and leaves visibility as it is.
     */
    public void setShareStram() {
    	body = getContext().getString(R.string.share_stream);
		title = getContext().getString(R.string.share_stream_subject);
    }
    
    public void setShareContent(String title, String body) {
    	this.title = title;
    	// The body counts as missing when it is null, empty, or the literal text "null" in any
    	// case. The button is then hidden, and INVISIBLE keeps its layout space. The title is
    	// still assigned, but the previous body stays set.
    	if (body != null && !body.equals("") && !body.equalsIgnoreCase("null")) {
    		this.body = getContext().getString(R.string.share_event_header) + body + getContext().getString(R.string.share_event_footer);
    		setVisibility(VISIBLE);
    	} else {
    		setVisibility(INVISIBLE);
    	}
    }
	
}
