/*
 * Builds and manages the app's image folders and files. The two folder getters pick external
 * storage when it is mounted and the app's internal files directory otherwise. They create the
 * folder on first use and add a .nomedia marker only on external storage. The image path getters
 * derive PNG names from an index inside those folders. The remaining helpers delete, list, copy
 * and write files, resolve content URIs and start a media scan; several report failure only by
 * printing the stack trace.
 */
package com.quarolio.rpt.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.MediaScanClient;

public class FileHelper {

	/**
	 * Top-level folder on external storage; REAL and TEMP nest below it as RPT/REAL and
	 * RPT/REAL/TEMP.
	 */
	public static final String UPLOAD_FOLDER = "RPT";
	public static final String UPLOAD_REAL_FOLDER = "REAL";
	public static final String UPLOAD_REAL_IMG_FILE_NAME = "REAL_IMG_";
	public static final String UPLOAD_TEMP_FOLDER = "TEMP";
	public static final String UPLOAD_TEMP_IMG_FILE_NAME = "TEMP_IMG_";

	public static final String FILE_PREFIX = "file://";

	/**
	 * @param context
	 * @return SDCard가 있으면 RPT/REAL, 없으면 내부 저장소의 REAL 폴더가 존재하도록 한다.
	 */
	public static String getRealFolderPath(Context context) {
		String result = "";

		if (isSdcardAvailable() == true) {
			result = getSdcardPath() + File.separator + UPLOAD_FOLDER
					+ File.separator + UPLOAD_REAL_FOLDER;
		} else {
			result = context.getFilesDir() + File.separator
					+ UPLOAD_REAL_FOLDER;
		}

		// The folder and its .nomedia marker are created only when the folder is missing, so an
		// existing folder without a marker never gets one.
		if (isFolderExist(context, result) == false) {
			makeFolder(result);
			// 미디어 스캐너 탐색에서 제외되도록 .nomedia 파일 생성
			if (isSdcardAvailable() == true) {
				File nomediaFile = new File(result + File.separator
						+ ".nomedia");
				try {
					nomediaFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * @param context
	 * @return SDCard가 있으면 RPT/REAL/TEMP, 없으면 REAL 폴더가 존재하도록 한다.
	 */
	public static String getLibraryTempFolderPath(Context context) {
		String result = "";

		// Without external storage the temp path collapses to the REAL folder itself, so temp and
		// real images share one directory and are kept apart only by their TEMP_IMG_ and REAL_IMG_
		// prefixes.
		if (isSdcardAvailable() == true) {
			result = getRealFolderPath(context) + File.separator
					+ UPLOAD_TEMP_FOLDER;
		} else {
			result = getRealFolderPath(context);
		}

		if (isFolderExist(context, result) == false) {
			makeFolder(result);
			// 미디어 스캐너 탐색에서 제외되도록 .nomedia 파일 생성
			if (isSdcardAvailable() == true) {
				File nomediaFile = new File(result + File.separator
						+ ".nomedia");
				try {
					nomediaFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * @return SDCard가 사용가능한 상태 여부
	 */
	public static boolean isSdcardAvailable() {

		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount reports false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	public static boolean isFolderExist(Context context, String folderPath) {

		File folder = new File(folderPath);

		return (folder.exists() && folder.isDirectory());
	}

	public static boolean isFileExist(String filePath) {
		File file = new File(filePath);
		return (file.exists());
	}

	public static void makeFolder(String path) {
		new File(path).mkdirs();
	}

	/**
	 * Toggles the file: a missing file is created empty, while an existing one is deleted and not
	 * recreated.
	 */
	public static void makeFile(String path) {

		File f = new File(path);

		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				f.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void clearFilesDir(Context context) {
		cleanDir(context.getFilesDir());
	}

	public static void clearExternalFilesDir(Context context) {
		cleanDir(context.getExternalFilesDir(null));
	}

	public static void clearExternalCacheDir(Context context) {
		cleanDir(context.getExternalCacheDir());
	}

	/**
	 * Deletes only direct children; File.delete fails on a non-empty subdirectory, so nested
	 * content stays.
	 */
	public static void cleanDir(File dir) {

		// The external folders are null while their storage is not mounted.
		File[] lstFiles = dir == null ? null : dir.listFiles();

		if (lstFiles != null) {
			for (File file : lstFiles) {
				file.delete();
			}
		}
	}

	/**
	 * Matches on the full path as a substring. Example: path "TEMP_IMG_1" deletes both
	 * TEMP_IMG_1.png and TEMP_IMG_10.png.
	 */
	public static void cleanDir(File dir, String path) {

		File[] lstFiles = dir.listFiles();

		if (lstFiles != null) {
			for (File f : lstFiles) {
				String filename = f.getPath();
				if (filename.contains(path)) {
					f.delete();
				}
			}
		}
	}

	/**
	 *
	 * @param dir
	 * @param extension
	 *            ex) .jpg
	 */
	public static ArrayList<String> getFilesPath(File dir, String extension) {

		ArrayList<String> lstPath = new ArrayList<String>();

		File[] lstFiles = dir.listFiles();
		// null when dir is missing or cannot be listed.
		if (lstFiles == null) {
			return lstPath;
		}

		for (File f : lstFiles) {
			String filePath = f.getPath();
			// A substring test, so ".png" also matches a name such as a.png.bak.
			if (filePath.contains(extension)) {
				lstPath.add(f.getPath());
			}
		}

		return lstPath;
	}

	public static void removeFile(String filePath) {
		File file = new File(filePath);
		file.delete();
	}

	public static boolean writeToFile(byte[] data, String file) {
		boolean result = false;
		// try-with-resources closes the stream even when write fails; result turns true only after
		// both write and flush succeed.
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data);
			out.flush();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Uri를 받아 절대경로(실제 경로)를 가져온다.
	 *
	 * @param context
	 * @param contentUri
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {

		String realPath = "";
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// A null cursor or a missing DATA column throws, which leads to the fallback below.
			cursor = context.getContentResolver().query(contentUri, proj,
					null, null, null);

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			realPath = cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback: returns the URI's own path component instead of a file system path.
			realPath = contentUri.getPath();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return realPath;
	}

	/**
	 *
	 * @param src
	 *            복사하고 싶은 소스 경로
	 * @param dest
	 *            복사할 경로
	 */
	public static void copyFile(Context context, String src, String dest) {
		// Both streams close automatically. A missing source fails before dest is opened, but a
		// failure mid-copy can leave a partial dest file, and it is only printed.
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dest)) {
			copyFile(in, out);

			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 입력 스트림의 내용을 출력 스트림으로 복사한다.
	 */
	public static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 1024-byte chunks until read returns -1; it neither flushes nor closes either
		// stream, leaving that to the caller.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 *
	 * @param filePath
	 * @param type
	 *            ex) *.*, image/*
	 */
	public static void scanFile(Context helperContext, String filePath,
			String type) {
		// The connection needs the client at construction, so the client receives the connection
		// afterwards through its field before connect is called.
		MediaScanClient client = new MediaScanClient(filePath, type);
		MediaScannerConnection scanner = new MediaScannerConnection(
				helperContext, client);
		client.scanner = scanner;
		scanner.connect();
	}

	/**
	 * Example: index 3 with external storage mounted gives
	 * <external>/RPT/REAL/TEMP/TEMP_IMG_3.png. Building the path also creates the folder if it is
	 * missing.
	 */
	public static String getTempImageFilePath(Context context, int index) {

		StringBuilder sb = new StringBuilder();
		sb.append(FileHelper.getLibraryTempFolderPath(context))
				.append(File.separator)
				.append(UPLOAD_TEMP_IMG_FILE_NAME)
				.append(index)
				.append(".png");

		return sb.toString();
	}

	/**
	 * Index 3 gives <external>/RPT/REAL/REAL_IMG_3.png, or <files dir>/REAL/REAL_IMG_3.png without
	 * external storage.
	 */
	public static String getRealImageFilePath(Context context, int index) {
		StringBuilder sb = new StringBuilder();
		sb.append(FileHelper.getRealFolderPath(context))
				.append(File.separator).append(UPLOAD_REAL_IMG_FILE_NAME)
				.append(index).append(".png");

		return sb.toString();
	}

}
