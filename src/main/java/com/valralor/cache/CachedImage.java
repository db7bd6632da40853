package com.valralor.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Cached image object.
 */

public class CachedImage implements Serializable {
	/**
	 * The serial version UID (this needs to remain the same or you'll get a
	 * {@link java.io.InvalidClassException}).
	 */
	private static final long serialVersionUID = 536889497438387478L;

	/**
	 * The image being cached.
	 */
	private Bitmap image;

	/**
	 * The expiry date of this cached image.
	 */
	private Date expiryDate;

	/**
	 * Constructor for the image.
	 * 
	 * @param image
	 *            the image to store
	 * @param expiryInterval
	 *            the interval this image is to be considered valid for
	 */
	public CachedImage(Bitmap image, long expiryInterval) {
		this.image = image;
		this.expiryDate = new Date(System.currentTimeMillis() + expiryInterval);
	}

	/**
	 * Returns true if this image has expired.
	 * 
	 * @return true if this image has expired, false otherwise
	 */
	public boolean isExpired() {
		return new Date(System.currentTimeMillis()).after(this.expiryDate);
	}

	/**
	 * Returns the image.
	 * 
	 * @return the image
	 */
	public Bitmap getBitmap() {
		return this.image;
	}

	/**
	 * Custom object data for the object output stream.
	 */
	protected class BitmapDataObject implements Serializable {
		/**
		 * The serial version UID (this needs to remain the same or you'll get a
		 * {@link java.io.InvalidClassException}).
		 */
		private static final long serialVersionUID = 2796181440935766713L;

		/**
		 * The byte array for the image (used for custom serialization).
		 */
		public byte[] imageByteArray;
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
			// The write order (date, then wrapper) must match readObject.
			out.writeObject(this.expiryDate);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 is ignored. A null image throws here
			// after the date is already written, and that exception is not rethrown.
			this.image.compress(Bitmap.CompressFormat.PNG, 100, stream);

			// A Bitmap cannot be written directly, so it travels as PNG bytes in this wrapper. As
			// a non-static inner class the wrapper also refers to this CachedImage, which the
			// stream writes as a back-reference.
			BitmapDataObject bitmapDataObject = new BitmapDataObject();
			bitmapDataObject.imageByteArray = stream.toByteArray();

			out.writeObject(bitmapDataObject);
		} catch (Exception e) {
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
	 */
	private void readObject(ObjectInputStream in) throws IOException {
		try {
			// Reads must mirror writeObject: the date first, then the BitmapDataObject.
			this.expiryDate = (Date) in.readObject();

			BitmapDataObject bitmapDataObject = (BitmapDataObject) in
					.readObject();

			// decodeByteArray returns null for bytes it cannot decode, so getBitmap can be null
			// after a successful read.
			this.image = BitmapFactory.decodeByteArray(
					bitmapDataObject.imageByteArray, 0,
					bitmapDataObject.imageByteArray.length);
		} catch (Exception e) {
			// Any failure leaves image null. Non-IO exceptions such as ClassNotFoundException or
			// ClassCastException are absorbed, so the object still deserializes, just without a
			// bitmap.
			this.image = null;

			if (e instanceof IOException) {
				throw (IOException) e;
			}
		}
	}
}
