/*
 * Describes one on-demand audio item: its stream URL, player and notification text, header view,
 * and whether it needs a preroll.
 */
package com.valralor.audio;

import android.view.View;

import java.io.Serializable;

public interface AudioOnDemandPlayerItem extends Serializable {
	public String getAudioURL();
	public String getPlayerTitle();
	public String getNotificationText();
	public View getPlayerHeaderView();
	public boolean isPrerollRequired();
}
