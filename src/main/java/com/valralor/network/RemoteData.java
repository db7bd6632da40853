package com.valralor.network;

import java.util.Date;
import java.util.Observable;

/**
 * Abstract class for all data included in this application which is sourced from a remote server.
 * 
 */
public abstract class RemoteData extends Observable {
	
	/**
	 * These are the state values. A new object starts at RemoteData_Default because an int field
	 * defaults to 0.
	 */
	public static final int RemoteData_Default = 0;
	public static final int RemoteData_Populating = 1;
	public static final int RemoteData_Populated = 2;
	public static final int RemoteData_Error = 3;
	
	private int state;
	private Date updateTime = null;
	
	protected String url = null;
	protected Object parser = null;
	
	/**
	 * Set the data's state.
	 * @param value
	 */
	public void setState(int value) {
		this.state = value;
	}

	/**
	 * Returns the data's state
	 * @return state
	 */
	public int getState() {
		return state;
	}
	
	/**
	 * Returns the time the data last successfully downloaded.
	 * @return date
	 */
	public Date getUpdateTime() {
		return updateTime;
	}
	
	/**
	 * Stores the current date & time as the data's last update time.
	 */
	public void setUpdateTime() {
		this.updateTime = new Date();
	}
	
	/**
	 * Process successfully downloaded data.  Sub-class should call to end of this method.
	 */
	protected void handleResponse() {
		setUpdateTime();
		// Marked changed here too: a notification sent between the parser's setChanged and this
		// call (a thumbnail's) would otherwise have used up the parser's mark.
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Process unsuccessfully downloaded data.  Sub-class should call to end of this method.
	 */
	protected void handleError() {
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Called to download and parse the data; does nothing by default.
	 * Sub-classes should set the {@code url} and {@code parser} prior to call to {@code super.populate()}
	 */
	public void populate() {
		
	}
	
	/**
	 * Call the {@code populate()} method only if current state is not {@code RemoteData_Populated}
	 */
	public void populateIfRequired() {
		// Both Error and Default trigger a new download, so a failed load is retried.
		if (state != RemoteData_Populated) {
			populate();
		}
	}
	
	/**
	 * Determines if {@code populate()} should run.
	 * @return true if URL & parser have been set & there is not a download task currently running.
	 */
	protected boolean shouldPopulate() {
		// The Populating check stops a second download from starting while one is still running.
		return (url != null) && (parser != null) && state != RemoteData_Populating;
	}
	
}
