package com.valralor.utility;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Files live at <external storage>/Ext/<folder>/<name>, e.g.
 * Ext/TempForVideosTakenByCamExt/temp_ext_video.mp4.
 */
public class UtilStorage {

	private static final String TAG = UtilStorage.class.getSimpleName();

	private static final String ROOT_FOLDER_EXTERNAL = "Ext";

	// folders inside the Ext folder in Environment.getExternalStorageDirectory()
	private static final String FOLDER_EXTERNAL_FOR_PHOTO_TAKEN_BY_CAMERA = "TempForPhotosTakenByCamExt";

	private static final String FOLDER_EXTERNAL_FOR_VIDEO_TAKEN_BY_CAMERA = "TempForVideosTakenByCamExt";

	/**
	 * Names are fixed, so each capture overwrites the previous temporary file.
	 */
	private static final String TEMPORARY_EXTERNAL_PHOTO_NAME_TAKEN_BY_CAMERA = "temp_ext_photo.png";

	private static final String TEMPORARY_EXTERNAL_VIDEO_NAME_TAKEN_BY_CAMERA = "temp_ext_video.mp4";

	private static File getExternalDirectoryFileObject(String directoryPath) {
		File externalRootDirectory = new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER_EXTERNAL);

		File externalDirectory = new File(externalRootDirectory, directoryPath);

		return externalDirectory;
	}

	/**
	 * mkdirs also creates missing parents. Returns false only when creation fails.
	 */
	private static boolean createDirectoryIfItDoesNotExistYet(File directory) {
		Log.i(TAG, "createDirectoryIfItDoesNotExistYet");

		boolean directoryIsThere = true;

		if (!directory.exists()) {
			Log.i(TAG, "!directory.exists()");
			
			directoryIsThere = directory.mkdirs();
		} else {
			Log.i(TAG, "directory.exists()");
		}

		return directoryIsThere;
	}

	/**
	 * Deletes the temporary and external file to store video (File returned will be in a folder called Ext in the
	 * external storage dir of the phone)
	 * 
	 * @return true if file delete was successful, otherwise false
	 */
	public static boolean deleteTemporaryAndExternalFileToStoreVideoTakenByCamera() {
		// Getting the file also creates its folder when missing.
		File temporaryAndExternalFileToStoreVideoTakenByCamera = getTemporaryAndExternalFileToStoreVideoTakenByCamera();

		// delete returns false when the file does not exist.
		return temporaryAndExternalFileToStoreVideoTakenByCamera.delete();
	}
	
	/**
	 * Deletes temporary and external file to store picture (File returned will be in a folder called Ext in the
	 * external storage dir of the phone)
	 * 
	 * @return trueif file delete was successful, otherwise false
	 */
	public static boolean deleteTemporaryAndExternalFileToStorePictureTakenByCamera() {
		File temporaryAndExternalFileToStorePictureTakenByCamera = getTemporaryAndExternalFileToStorePictureTakenByCamera();

		return temporaryAndExternalFileToStorePictureTakenByCamera.delete();
	}

	/**
	 * Gets a File Object that is pinting to a folder in the external storage folder, creating the folder if needed
	 */
	private static File getFileFromExternalDirectory(String fileName, String folderPath) {
		Log.i(TAG, "getFileFromExternalDirectory");

		File completeExternalDirectoryPath = getExternalDirectoryFileObject(folderPath);

		// The result is only logged; the File is returned whether or not the folder exists.
		boolean directoryIsThere = createDirectoryIfItDoesNotExistYet(completeExternalDirectoryPath);

		Log.i(TAG, "getFileFromExternalDirectory - directoryIsThere: " + directoryIsThere);

		// Only a path is built here; no file is created on disk.
		File file = new File(completeExternalDirectoryPath, fileName);

		return file;
	}

	/**
	 * Get a file from the external storage dir to store a video captured by the camera (File returned will be in a
	 * folder called Ext in the external storage dir of the phone)
	 */
	public static File getTemporaryAndExternalFileToStoreVideoTakenByCamera() {
		File temporaryAndExternalVideoFile = getFileFromExternalDirectory(
				TEMPORARY_EXTERNAL_VIDEO_NAME_TAKEN_BY_CAMERA, FOLDER_EXTERNAL_FOR_VIDEO_TAKEN_BY_CAMERA);

		return temporaryAndExternalVideoFile;
	}

	/**
	 * Get a file from the external storage dir to store a picture captured by the camera (File returned will be in a folder
	 * called Ext in the external storage dir of the phone)
	 */
	public static File getTemporaryAndExternalFileToStorePictureTakenByCamera() {
		File temporaryAndExternalPhotoFile = getFileFromExternalDirectory(
				TEMPORARY_EXTERNAL_PHOTO_NAME_TAKEN_BY_CAMERA, FOLDER_EXTERNAL_FOR_PHOTO_TAKEN_BY_CAMERA);

		return temporaryAndExternalPhotoFile;
	}

}
