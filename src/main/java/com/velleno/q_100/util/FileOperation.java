/*
 * Has two unrelated jobs. An instance opens a timestamped .264 file in p2pviewcam/Record on
 * external storage when it is constructed, appends raw bytes through WriteData and counts them,
 * and is closed with Close. The static helpers manage line-based text files in the app's private
 * files directory: append with trimming, delete or rewrite lines by prefix, read everything, list
 * the text after '&', and read the last line. The rewriting helpers delete the file and write it
 * again while holding one shared fair lock.
 */
package com.velleno.q_100.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FileOperation {
	/**
	 * True only if the constructor's CreateFile succeeded; when false, WriteData does nothing.
	 */
	boolean mState 					= false;
	public static String AlarmFile = "Alarm";
 

	public static String SubFile = "SUB";
	public int nChannel			 	= 0;
	public static String FavoriteFile 	= "FAVO.txt";
	public static final String alarmImgDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/p2pviewcam/alarm/";

	private String filepath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/p2pviewcam/Record/";
	
	
	FileOutputStream out = null;
	/**
	 * Running count of bytes written successfully, reported by GetFileLen.
	 */
	int nFileLen		 = 0;	
	
	/**
	 * nChannel is assigned before CreateFile runs because the file name embeds it.
	 */
	public FileOperation(String did, int nChannel){
		
		LogManager.i(getClass(), "filepath ="+filepath);
		this.nChannel = nChannel;
		if(CreateFile(filepath) == false){
			LogManager.i(getClass(), "create file failed");
			mState 	 = false;
			
		} else{
			mState 	 = true;
		}
		
	}
	
	/**
	 * Creates the directory and a file named by getFileNameWithTime, then opens out over that
	 * file, replacing any content. Returns false if the file cannot be created or opened.
	 */
	public boolean CreateFile(String filepath){
		
		File fl = new File(filepath);
		
	    if (!fl.exists()) {
	    	fl.mkdirs();
	    }	
		String strFilename = filepath + getFileNameWithTime();
		File recordFile = new File(strFilename);
	    if (!recordFile.exists()) {
	    	try {
				recordFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
	    }	
	    if(fl.exists() == false){
	    	return false;
	    }
	    
		try {
			out = new FileOutputStream(strFilename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}  
		
		if(out != null){
			return true;
		}else{
			return false;
		}
	}	
	
	public int GetFileLen(){
		return nFileLen;
	}
	
	/**
	 * A failed write prints the error and leaves nFileLen unchanged, because the exception skips
	 * the increment.
	 */
	public void WriteData(byte[] data, int nSize){
		
		if(mState == false){
			return;
		}
		
		try {
			out.write(data, 0, nSize);
			nFileLen 		+= nSize;

		} catch (IOException e) {
			e.printStackTrace();
		}
		 
	}
	
	/**
	 * Closes the stream but leaves out set to it.
	 */
	public void Close(){
		
		if(null == out)
			return;
		
		try {

			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
	}
	


	
 	
	private String getFileNameWithTime() {
		int nYear, nMon, nDay, nHour, nMin, nSec;
		Calendar c = Calendar.getInstance();
		nYear = c.get(Calendar.YEAR);
		nMon = c.get(Calendar.MONTH) + 1;
		nDay = c.get(Calendar.DAY_OF_MONTH);
		nHour = c.get(Calendar.HOUR_OF_DAY);
		nMin = c.get(Calendar.MINUTE);
		nSec = c.get(Calendar.SECOND);

		// Calendar.MONTH counts from zero, hence the +1. The channel is printed one-based, so
		// nChannel 0 gives a name such as REC_YYYYMMDD_HHMMSS_CH01.264.
		return String.format("REC_%04d%02d%02d_%02d%02d%02d_CH%02d.264", nYear, nMon, nDay, nHour, nMin, nSec, nChannel + 1);
	}

	/**
	 * A fair lock shared by all static helpers, so waiting writers proceed in arrival order. It
	 * guards the rewrite or append, and in check1000Line also the read before it.
	 */
	private final static Lock _mutex = new ReentrantLock(true);

	/**
	 * check1000Line takes and releases the lock on its own before this method locks again to
	 * append. Another writer can therefore run between the trim and the append.
	 */
	public static void writeToFile(Context context,String file, String str) {
		check1000Line(context,file);
		_mutex.lock();
		String content = str + "\n";
		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), file), true);
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		_mutex.unlock();
	}

	/**
	 * Keeps only the lines that do not start with s. The file is read before the lock is taken,
	 * then deleted and rewritten under the lock. For lines "a&1" and "b&2" with s = "a", the file
	 * becomes "b&2\n". Blank lines are dropped. If the file cannot be read, text stays empty and
	 * the file is recreated empty.
	 */
	public static void delete2File2(Context context, String file, String  s) {
		String text = "";
		try {
			FileReader fReader = new FileReader(new File(context.getFilesDir(), file));
			BufferedReader Reader = new BufferedReader(fReader);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = Reader.readLine()) != null) {
				if (!line.startsWith(s)) {
					sb.append(line).append("\n");
				}
			}
			text = sb.toString();
			Reader.close();
			fReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		_mutex.lock();
		String textLine[]=text.split("\n");

		new File(context.getFilesDir(),file).delete();

		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), file), true);
			for(int i=0;i<textLine.length;i++) {
				if(textLine[i].length()==0) {
					writer.write("");
				}else {
					writer.write(textLine[i]+"\n");
				}
				writer.flush();
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		_mutex.unlock();
	}



	/**
	 * For each line that starts with old, every occurrence of old in that line is replaced: old
	 * "ab" and newStr "x" turn "abcab" into "xcx". The file is then rewritten the same way as in
	 * delete2File2, and blank lines are dropped.
	 */
	public static void replace2File(Context context, String file, String old, String newStr) {
		String text = "";
		try {
			FileReader fReader = new FileReader(new File(context.getFilesDir(), file));
			BufferedReader Reader = new BufferedReader(fReader);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = Reader.readLine()) != null) {
				if (line.startsWith(old)) {
					line=line.replace(old,newStr);
				}
				sb.append(line).append("\n");
			}
			text = sb.toString();
			Reader.close();
			fReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		_mutex.lock();
		String textLine[]=text.split("\n");

		new File(context.getFilesDir(),file).delete();

		try {
			FileWriter writer = new FileWriter(new File(context.getFilesDir(), file), true);
			for(int i=0;i<textLine.length;i++) {
				if(textLine[i].length()==0) {
					writer.write("");
				}else {
					writer.write(textLine[i]+"\n");
				}
				writer.flush();
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		_mutex.unlock();
	}

	public static void check1000Line(Context context, String file) {
		_mutex.lock();
		// Runs under the lock and creates the file if it is missing.
		String text = readFromFile(context,file);
		String textLine[]=text.split("\n");
		if(textLine.length>1000) {
			String[] strings = new String[textLine.length - 300];
			System.arraycopy(textLine,300,strings,0,strings.length);
			new File(context.getFilesDir(), file).delete();

			try {
				FileWriter writer = new FileWriter(new File(context.getFilesDir(), file), true);
				for (int i = 0; i < strings.length; i++) {
					if (strings[i].length() == 0) {
						writer.write("");
					} else {
						writer.write(strings[i] + "\n");
					}
					writer.flush();
				}
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		_mutex.unlock();
	}

	/**
	 * Creates the file if it is missing, then returns every line followed by "\n". Returns "" for
	 * an empty file or on a read error.
	 */
	public static String readFromFile(Context context, String file) {
		createFile(context, file);
		String ret = "";
		try {
			FileReader fReader = new FileReader(new File(context.getFilesDir(), file));
			BufferedReader Reader = new BufferedReader(fReader);
			StringBuilder sb = new StringBuilder();
			String s = "";
			while ((s = Reader.readLine()) != null) {
				sb.append(s).append("\n");
			}
			ret = sb.toString();
			Reader.close();
			fReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the text after the first '&' of each line, so "cam1&ABC" gives "ABC". A line with no
	 * '&' is returned whole, because indexOf gives -1. This method does not take the lock and does
	 * not create the file.
	 */
	public static List<String> getListByFile(Context context, String file) {
		List<String> ret = new ArrayList<String>();
		File f = new File(context.getFilesDir(), file);
		if (!f.exists()) {
			return ret;
		} else if (f.length() == 0) {
			return ret;
		}
		try {
			FileReader fReader = new FileReader(new File(context.getFilesDir(), file));
			BufferedReader Reader = new BufferedReader(fReader);
			String s = "";
			while ((s = Reader.readLine()) != null) {
				ret.add(s.substring(s.indexOf("&") + 1, s.length()));
			}
			Reader.close();
			fReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Creates the file if it is missing, then scans to the last line. Returns null when the file
	 * is empty or cannot be opened.
	 */
	public static String lastLine(Context context, String file) {
		createFile(context, file);
		String ret = null;
        try {
			Scanner scanner = new Scanner(new FileReader(new File(context.getFilesDir(), file)));
			while (scanner.hasNextLine()) {
				ret = scanner.nextLine();
                if (ret == null) {
                    scanner.close();
                    return ret;
                } else if (!scanner.hasNextLine()) {
                    scanner.close();
                    return ret;
                }
            }
            scanner.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
		return ret;
	}

	/**
	 * Creates the file only when it is absent; a creation failure is printed and ignored.
	 */
	public static void createFile(Context context, String file) {
		File f = new File(context.getFilesDir(), file);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns the File only when this call created it. Returns null both when the file already
	 * existed and when creating it failed.
	 */
	public static File createFileByDir(String dir, String file){
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
		File createfile = new File(dir, file);
		if (!createfile.exists()) {
			try {
				createfile.createNewFile();
				return createfile;
			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
		}
		return null;
	}
}
