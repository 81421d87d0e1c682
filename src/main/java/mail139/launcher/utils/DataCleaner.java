package mail139.launcher.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class DataCleaner {
	private DataCleaner() {
		// Throwing here also blocks creating an instance through reflection, since the class holds
		// only static helpers.
		throw new UnsupportedOperationException("u can't instantiate me...");
	}
	
	/**
	 * Clears the app's data: internal cache, files, databases and shared preferences, the external
	 * cache, and the contents of each given folder. True only if every part succeeded; the parts
	 * after a failed one are still cleared.
	 */
	public static boolean clearAppData(Context context, String[] filePaths) {
		boolean result = clearCache(context) & clearFiles(context) & clearDatabases(context)
				& clearSharedPrefs(context) & clearExternalCache(context);
		for (String filePath : filePaths) result &= deletePath(filePath);
		return result;
	}

	/**
	 * 清除内部缓存
	 *
	 * @param context The context.
	 * @return {@code true}: 成功<br>{@code false}: 失败
	 */
	public static boolean clearCache(Context context) {
		return clearDirectory(context.getCacheDir());
	}
	
	/**
	 * 清除内部文件
	 *
	 * @param context The context.
	 * @return {@code true}: 成功<br>{@code false}: 失败
	 */
	public static boolean clearFiles(Context context) {
		return clearDirectory(context.getFilesDir());
	}
	
	/**
	 * 清除内部数据库
	 *
	 * @param context The context.
	 * @return {@code true}: 成功<br>{@code false}: 失败
	 */
	public static boolean clearDatabases(Context context) {
		// The parent of the files dir is the app data dir, so ".../files" becomes ".../databases".
		// Only the folder's contents are removed and the folder itself stays.
		String filePath = context.getFilesDir().getParent() + File.separator + "databases";
		return deletePath(filePath);
	}
	
	/**
	 * 删除数据库.
	 * @param context The context.
	 * @param dbName The database name.
	 * @return true if the database was successfully deleted.
	 */
	public static boolean deleteDatabase(Context context, String dbName) {
		return context.deleteDatabase(dbName);
	}
	
	/**
	 * 清除内部SP
	 *
	 * @param context The context.
	 * @return {@code true}: 成功<br>{@code false}: 失败
	 */
	public static boolean clearSharedPrefs(Context context) {
		String filePath = context.getFilesDir().getParent() + File.separator + "shared_prefs";
		return deletePath(filePath);
	}
	
	/**
	 * 清除外部缓存
	 *
	 * @param context The context.
	 * @return {@code true}: 成功<br>{@code false}: 失败
	 */
	public static boolean clearExternalCache(Context context) {
		// Returns false unless external storage is mounted. A null external cache dir also yields
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && clearDirectory(context.getExternalCacheDir());
	}
	
	
	
	/**
	 * Delete the contents of the directory at the specified filePath.<br>
	 * The directory itself is kept; a path that is not a directory is not deleted.
	 *
	 * @param filePath The path of file.
	 * @return {@code true}: success<br>{@code false}: fail
	 */
	public static boolean deleteFilePath(String filePath) {
		return deletePath(filePath);
	}
	
	/**
	 * Delete the contents of the specified directory.<br>
	 * The directory itself is kept; a file that is not a directory is not deleted.
	 *
	 * @param file The file of file.
	 * @return {@code true}: success<br>{@code false}: fail
	 */
	public static boolean deleteFile(File file) {
		return clearDirectory(file);
	}
	/**
	 * Delete the contents of the directory at the specified filePath.<br>
	 * The directory itself is kept; a path that is not a directory is not deleted.
	 *
	 * @param filePath The path of file.
	 * @return {@code true}: success<br>{@code false}: fail
	 */
	public static boolean deletePath(String filePath) {
		return clearDirectory(toFileOrNull(filePath));
	}
	
	/**
	 * Delete all files and subdirectories in the specified directory.<br>
	 * The directory itself is kept; returns false if it is null or not a directory.
	 *
	 * @param filePath The file of file.
	 * @return {@code true}: success<br>{@code false}: fail
	 */
	private static boolean clearDirectory(File filePath) {
		// A null path or a regular file gives false, and a missing path gives true because there
		// is nothing to clear. The first failed delete returns at once and leaves earlier
		// deletions in place.
		if (filePath == null) return false;
		if (!filePath.exists()) return true;
		if (filePath.isDirectory()) {
			File[] files = filePath.listFiles();
			// listFiles() returns null on an I/O error, and that case is handled like an empty
			// directory.
			if (files != null && files.length != 0) {
				for (File file : files) {
					if (file.isFile()) {
						if (!file.delete()) return false;
					} else if (file.isDirectory()) {
						if (!deleteDirectoryTree(file)) return false;
					}
				}
			}
			return true;
		}
		return false;
	}
	
	private static boolean deleteDirectoryTree(File dir) {
		if (dir == null) return false;
		// dir doesn't exist then return true
		if (!dir.exists()) return true;
		// dir isn't a directory then return false
		if (!dir.isDirectory()) return false;
		File[] files = dir.listFiles();
		if (files != null && files.length != 0) {
			for (File file : files) {
				if (file.isFile()) {
					if (!file.delete()) return false;
				} else if (file.isDirectory()) {
					if (!deleteDirectoryTree(file)) return false;
				}
			}
		}
		// Children are deleted first because File.delete() fails on a non-empty directory.
		return dir.delete();
	}
	
	private static File toFileOrNull(String filePath) {
		// Null, empty or whitespace-only paths map to null, so deletePath returns false for them.
		return isBlankString(filePath) ? null : new File(filePath);
	}

	private static boolean isBlankString(String s) {
		if (s != null) {
			for (int i = 0, len = s.length(); i < len; ++i) {
				if (!Character.isWhitespace(s.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}
}
