/*
 * Holds the fields of one iTunes Search API result, named after that API's JSON keys and filled
 * through the setters. Only the artist name, artist id and track name can be read back; the other
 * values are stored and not exposed. An artist entry and a track entry fill different subsets, so
 * for an artist, for example, trackName stays null and trackId stays 0.
 */
package com.valralor.itunes;

/**
 * One entry of an iTunes Search API response (an artist or a song).
 */
public class Result {
	
	/**
	 * Tells which kind of entry this is, which decides the fields below that the response fills.
	 */
	private String wrapperType;
	private String artistType;
	private String artistName;
	private int artistId;
	private int amgArtistId;
	private String primaryGenreName;
	private int primaryGenreId;
	private String radioStationUrl;
	private String kind;
	private int collectionId;
	private int trackId;
	private String collectionName;
	private String trackName;
	private String collectionCensoredName;
	private String trackCensoredName;
	private String artistViewUrl;
	private String collectionViewUrl;
	private String trackViewUrl;

	public void setWrapperType(String wrapperType) {
		this.wrapperType = wrapperType;
	}

	public void setArtistType(String artistType) {
		this.artistType = artistType;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}

	public int getArtistId() {
		return artistId;
	}

	public void setAmgArtistId(int amgArtistId) {
		this.amgArtistId = amgArtistId;
	}

	public void setPrimaryGenreName(String primaryGenreName) {
		this.primaryGenreName = primaryGenreName;
	}

	public void setPrimaryGenreId(int primaryGenreId) {
		this.primaryGenreId = primaryGenreId;
	}

	public void setRadioStationUrl(String radioStationUrl) {
		this.radioStationUrl = radioStationUrl;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setCollectionId(int collectionId) {
		this.collectionId = collectionId;
	}

	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	public String getTrackName() {
		return trackName;
	}

	public void setCollectionCensoredName(String collectionCensoredName) {
		this.collectionCensoredName = collectionCensoredName;
	}

	public void setTrackCensoredName(String trackCensoredName) {
		this.trackCensoredName = trackCensoredName;
	}

	public void setArtistViewUrl(String artistViewUrl) {
		this.artistViewUrl = artistViewUrl;
	}

	public void setCollectionViewUrl(String collectionViewUrl) {
		this.collectionViewUrl = collectionViewUrl;
	}

	public void setTrackViewUrl(String trackViewUrl) {
		this.trackViewUrl = trackViewUrl;
	}
}
