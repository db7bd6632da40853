/*
 * Plain holder for one menu row: an integer id for the entry, an integer row type, and a display
 * name. The public constants give the allowed values, and nothing in the class checks them.
 */
package com.valralor.application;

public class MenuItem {
	/**
	 * Entry ids run from 1 to 20 with no gaps or repeats, so each constant can be matched to one
	 * entry.
	 */
	public static final int ID_ALARM = 1;
	public static final int ID_RATE_APP = 2;
	public static final int ID_SETTINGS = 3;
	public static final int ID_WEATHER = 4;
	public static final int ID_EVENTS = 5;
	public static final int ID_LISTEN_LIVE = 6;
	public static final int ID_FOLLOW = 7;
	public static final int ID_FREQUENCIES = 8;
	public static final int ID_WIN = 9;
	public static final int ID_OPINION = 10;
	public static final int ID_NEWS = 11;
	public static final int ID_SPORT_NEWS = 12;
	public static final int ID_AUDIO_VIDEO = 13;
	public static final int ID_HOME = 14;
	public static final int ID_SHOWS = 15;
	public static final int ID_EMAIL_NEWSROOM = 16;
	public static final int ID_MAKE_A_COMPLAINT = 17;
	public static final int ID_CALL_NEWSROOM = 18;
	public static final int ID_SHOUTOUT = 19;
	public static final int ID_MUSIC = 20;
	
	/**
	 * Row types start at 100, above the highest entry id, so the two sets of constants cannot be
	 * mixed up by value.
	 */
	public static final int ROW_ORDINARY = 100;
	public static final int ROW_SUBHEADER = 101;
	
	private int id;
	/**
	 * Meant to hold ROW_ORDINARY or ROW_SUBHEADER. setType accepts any int.
	 */
	private int type;
	private String name;
	
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
