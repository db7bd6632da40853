package com.valralor.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Cached data object.
 */

public class CachedData implements Serializable {
	/**
	 * The serial version UID (this needs to remain the same or you'll get a
	 * {@link java.io.InvalidClassException}).
	 */
	private static final long serialVersionUID = 8313414942754171265L;

	/**
	 * The data being cached.
	 */
	private String data;

	/**
	 * The expiry date of this cached data.
	 */
	private Date expiryDate;

	/**
	 * Constructor for the data.
	 * 
	 * @param data
	 *            the data to store
	 * @param expiryInterval
	 *            the interval this data is to be considered valid for
	 */
	public CachedData(String data, long expiryInterval) {
		this.data = data;
		// Expiry is fixed at construction as an absolute time. With ONE_DAY it is now + 86,400,000
		// ms.
		this.expiryDate = new Date(System.currentTimeMillis() + expiryInterval);
	}

	/**
	 * Returns the data for this object.
	 * 
	 * @return the data
	 */
	public String getData() {
		return this.data;
	}

	/**
	 * Returns an InputStream for the cached data.
	 * 
	 * @return an InputStream for the cached data
	 */
	public InputStream getInputStream() {
		// getBytes uses the platform default charset.
		return new ByteArrayInputStream(this.data.getBytes());
	}

	/**
	 * Returns true if this data has expired.
	 * 
	 * @return true if this data has expired, false otherwise
	 */
	public boolean isExpired() {
		// after() is strict, so data is still valid at exactly expiryDate.
		return new Date(System.currentTimeMillis()).after(this.expiryDate);
	}

	/**
	 * Our custom serialization method.
	 * 
	 * @param out
	 *            the output stream to use for writing the object
	 * @throws IOException
	 *             if an I/O error occurs while writing
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			// The write order (date, then data) must match readObject. Changing it makes existing
			// cache files unreadable, and DataCache.read then returns null for them.
			out.writeObject(this.expiryDate);
			out.writeObject(this.data);
		} catch (Exception e) {
			// Only IOExceptions propagate. Any other exception is dropped after whatever was
			// already written.
			if (e instanceof IOException) {
				throw (IOException) e;
			}
		}
	}

	/**
	 * Our custom deserialization method.
	 * 
	 * @param in
	 *            the input stream to read from
	 * @throws IOException
	 *             if an I/O error occurs while reading
	 * @throws ClassNotFoundException
	 *             if Class of a serialized object cannot be found
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Reads must mirror writeObject: the date first, then the string.
		this.expiryDate = (Date) in.readObject();
		this.data = (String) in.readObject();
	}
}
