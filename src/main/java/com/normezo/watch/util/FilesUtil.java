/*
 * Static helpers for copying, deleting, reading and writing files. Most come in pairs: a method
 * that throws does the work, and a "Safe" wrapper catches any exception, logs it and returns a
 * boolean or null instead. copy hands off to copyStreams on API 19 and above, and otherwise runs
 * the same 8 KB read/write loop inline. readSafe checks exists before calling read, and saveSafe
 * rejects null or empty input before calling save. No state is shared between calls.
 */
package com.normezo.watch.util;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class FilesUtil {
	
	/**
	 * Streams in to out in 8 KB chunks. try-with-resources closes both streams even when a read or
	 * write throws, and out is created or truncated when it is opened.
	 */
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public static void copyStreams(File in, File out)
            throws IOException {
		try (FileInputStream from = new FileInputStream(in);
			 FileOutputStream to = new FileOutputStream(out)) {
			byte[] buf = new byte[8192];
			int c;
			// read returns -1 at end of file, which ends the loop. Only the c bytes just read are
			// written, so a short final chunk of 100 bytes writes exactly 100.
			while ((c = from.read(buf)) > 0) {
				to.write(buf, 0, c);
			}
		}
	}
	
	public static void copy(File in, File out)
            throws IOException {
    	
    	Log.d("Util-Files", "Copy : "+in+" => "+out);
    	
    	// Both branches run the same loop; the split only keeps copyStreams, which is marked for
    	// API 19, off older devices.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			copyStreams(in, out);
    	} else {
			try (FileInputStream from = new FileInputStream(in);
				 FileOutputStream to = new FileOutputStream(out)) {
				byte[] buf = new byte[8192];
				int c;
				while ((c = from.read(buf)) > 0) {
					to.write(buf, 0, c);
				}
			}
    	}
    }
    
    /**
     * Returns false instead of throwing for any exception from copy, such as a missing source
     * file.
     */
    public static boolean copySafe(File in, File out){
    	try {
			copy(in, out);
			Log.d("Util-Files", "Copy : "+in+" => "+out+", Success!!");
			return true;
		} catch (Exception e) {
			Log.w("Util-Files", "CopyFileErr", e);
			return false;
		}
    }
    
    /** Delete { File / Dir }
     * 
     * @param fileOrDir file or directory to delete
     * @return true : Success, false : failed or not exists
     * */
    public static boolean delete(File fileOrDir){
    	boolean result = true;
    	if(fileOrDir!=null && fileOrDir.exists()){
    		if(fileOrDir.isFile()){
    			result = fileOrDir.delete();
    		}else if(fileOrDir.isDirectory()){
    			// listFiles returns null when the directory can't be listed; that case, like an
    			// empty directory, goes straight to deleting the directory itself.
    			File[] subFiles = fileOrDir.listFiles();
    			if(subFiles==null || subFiles.length==0){
    				result = fileOrDir.delete();
    			}else{
    				Log.d("Util-Files", "Delete..."+Arrays.toString(subFiles));
    				boolean subResult = true;
    				// Each entry is removed with a single File.delete, without recursion, so a
    				// non-empty subdirectory makes subResult false.
    				for (File subFile : subFiles) {
						if(subFile!=null){
							subResult &= subFile.delete();
						}
					}
    				// The non-short-circuit & still attempts the directory delete after an entry
    				// failed, and that delete also fails while any entry remains.
    				result = subResult & fileOrDir.delete();
    			}
    		}
    	}else{
    		Log.d("Util-Files", "Delete : "+fileOrDir+", Exists : "+(fileOrDir!=null && fileOrDir.exists()));
    		return false;
    	}
    	Log.d("Util-Files", "Delete "+(fileOrDir.isFile()? "File : " : "Dir : ")+fileOrDir+", Success : "+result);
    	return result;
    }
    
    public static boolean exists(File file){
    	Log.d("Util-Files", "File : "+file+", Exists : "+(file !=null && file.exists()));
    	if(file !=null && file.exists()) return true;
    	return false;
    }
    
	/**
	 * Joins lines with '\n' between them, so line endings become '\n' and a final line break is
	 * dropped: a file holding "a\r\nb\n" yields "a\nb", and an empty file yields "". Bytes are
	 * decoded with the platform default charset.
	 */
	public static String read(File file)
            throws IOException {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader (new InputStreamReader (new FileInputStream(file)))){
			{
				boolean needAddNewLine = false;
				String line;
				do{
					line = reader.readLine();
					if(line!=null){
						if(needAddNewLine){
							sb.append('\n');
							sb.append(line);
						}else{
							sb.append(line);
							needAddNewLine = true;
						}
					}
				}while (line != null);
			}
		}
		return sb.toString();
	}

	public static String readSafe(File file) {
		Log.d("Util-Files", "Read: "+file);
		// Returns null both for a missing file and for a read failure, so null doesn't tell them
		// apart; an empty existing file gives "".
		if(!exists(file)) return null;
		try {
			return read(file);
		} catch (Exception e) {
			Log.e("Util-Files", "Read Fail", e);
			return null;
		}
	}
    
    public static void save(@NonNull byte[] data, @NonNull File file)
            throws IOException {
    	// FileOutputStream truncates an existing file before writing, so the old contents are
    	// replaced rather than appended to.
    	try(BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))){
    		bos.write(data);
    		bos.flush();
    	}
    }
    
    public static boolean saveSafe(byte[] data, File file){
    	Log.d("Util-Files", "Save: "+data+", L: "+(null==data?-1:data.length)+" => "+file);
    	// Empty data counts as a failure and leaves any existing file untouched, since save is
    	// never reached.
    	if(null==data || 0==data.length) return false;
    	if(null==file) return false;
    	try {
			save(data, file);
			return true;
		} catch (Exception e) {
			Log.e("Util-Files", "Save Fail", e);
		}
    	return false;
    }
}
