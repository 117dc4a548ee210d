package com.solneren.android.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PDFileSystem {

	private static final String TAG = "#PDFileSystem";

	/**
	 * openFd needs an asset stored uncompressed. The callback gets the shared descriptor plus the
	 * asset's offset and length inside it. An IOException becomes an AssertionError.
	 */
	public static void fileOpenAsset(final Context context, final String filename, AssetCallback callback) {
		AssetManager assMan = context.getAssets();
	    AssetFileDescriptor fDesc;
	    FileDescriptor fd;

	    try
	    {
	    	fDesc = assMan.openFd(filename);
	    	fd = fDesc.getFileDescriptor();
	    	int offset = (int)fDesc.getStartOffset();
	    	int length = (int)fDesc.getLength();
	    	callback.JNIFileOpenAssetCallback(fd, offset, length);
	    }
	    catch (IOException e)
	    {	
	    	System.out.println(filename + " FileOpen exception!!!");
			throw new AssertionError(filename + " FileOpen exception!!!");
	    }
	    
	}

	public static int getFreeSpaceMb() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long freeSpace;
		// The long getters exist from API 18 on. The long multiply avoids int overflow: 4096-byte
		// blocks times 262144 give 1024 MB.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long bytesAvailable = stat.getBlockSize() * (long) stat.getAvailableBlocks();
			freeSpace = (bytesAvailable / (1024 * 1024));
		} else {
			long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
			freeSpace = (bytesAvailable / (1024 * 1024));
		}
		return (int) freeSpace;
	}
  
	public static int getPhysMem()
	{
        long physmem = 0;
        FileReader fr;
        try
        {
                fr = new FileReader("/proc/meminfo");
                BufferedReader reader = new BufferedReader(fr, 8192);
                String str;
                // The first meminfo line looks like "MemTotal: 2048000 kB", so fields[1] / 1024 gives
                // 2000 MB. The method returns 0 after an IOException.
                str = reader.readLine();
                String fields[] = str.split("\\s+");
       
                for (String field: fields)
                        Log.i(str, field + "\t");
               
                physmem = Integer.valueOf(fields[1]) / 1024;
               
                reader.close();
               
                System.out.println("INIT MEM = " + physmem + "Mb");
        }
        catch (IOException e)
        {
                Log.e("GShellRenderer", e.getMessage());
        }
       
        return (int) physmem;
	}

	/**
	 * delete file
	 * 
	 * @param path
	 *            absolute path
	 */

	public void delete(final String path) {
		File file = new File(path);
		if (file.delete()) {
			Log.i(TAG, "deleted : " + path);
		} else {
			Log.i(TAG, "Failed to delete : " + path);
		}
	}

	/**
	 * Logs the files in directory
	 * 
	 * @param path
	 *            absolute path
	 */

	public void dir(final String path) {
		File file = new File(path);
		Log.d(TAG, "Directory of : " + path);
		listFilesForFolder(file);
	}

	/**
	 * Return a sorted list of all files and subdirectories contained in a
	 * directory, recursively
	 * 
	 * @param dir
	 *            directory
	 * @return a List containing all files and subdirectories contained in
	 *         the directory
	 */

	public List<File> getFiles(File dir) {
		List<File> result = new ArrayList<File>();
		File[] listFile = dir.listFiles();
		if (listFile != null) {
			for (File file : Arrays.asList(listFile)) {
				result.add(file);
				if (file.isFile() == false) {
					result.addAll(getFiles(file));
				}
			}
			Collections.sort(result);
		}
		return result;
	}

	/**
	 * Passes the name of every file in the app's files directory to the
	 * callback and returns their number
	 * 
	 * @param context
	 *            Activity the files directory belongs to
	 * @param callback
	 *            receives each file name
	 * @return a number for all files in the files directory
	 */
	public int getNumFiles(Context context, SaveCallback callback) {
		File fileDir = context.getFilesDir();
		List<File> result = getFiles(fileDir);
		for( int i = 0 ; i < result.size() ; i ++ ) {
			callback.JNISaveFileName( result.get(i).getName() );
		}
		return result.size();
	}

	/**
	 * Logs the list of all files in directory
	 * 
	 * @param folder
	 *            directory to list
	 */

	public void listFilesForFolder(final File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (final File fileEntry : files) {
			if (fileEntry.isDirectory()) {
				listFilesForFolder(fileEntry);
			} else {
				Log.d(TAG, "Dir: " + fileEntry.getName());
			}
		}
	}

	/**
	 * create subdirectory
	 * 
	 * @param context
	 *            Activity the subdirectory belongs to
	 * @param subdir
	 *            subdirectory
	 */
	public void mkdir(Context context, String subdir) {
		File fileDir = context.getFilesDir();
		File dir = new File(fileDir, subdir);
		// Creates one level only; the result is ignored, so an existing directory is fine.
		dir.mkdir();
	}
	
	public interface AssetCallback {
		public void JNIFileOpenAssetCallback(FileDescriptor descriptor, int offset, int length);
	}
	
	public interface SaveCallback {
		public void JNISaveFileName(String fileName);
	}

}
