/*
 * Extracts the lines of a log file whose leading timestamp falls inside a begin–end range, copies
 * them into a destination file and zips that file, or zips the whole original log without
 * filtering. Callers set the source with setOriLog, the destination with setDstLog, the range with
 * setLogBeginTime and setLogEndTime, and the archive with setDstZip, all before the inherited line
 * traversal runs. The start callback opens an appending writer, onHandleLine filters and writes
 * each line, and the finish callback closes the writer and zips the result. Static helpers parse a
 * range string, build a file name that carries the range, and split a path into its directory and
 * name.
 */
package com.yy.pushsvc;

import android.util.Log;

import com.yy.b.DateInfo;
import com.yy.b.FileLineTraverser;
import com.yy.b.LogFileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class UploadLog extends FileLineTraverser
{
	private final static String TAG = "UploadLog";
	private String 				mOriLogPath = null;
	private String 				mOriLogName = null;
	/**
	 * Located source file, also handed to the base class through setFile; when the lookup fails it
	 * stays null, and the start and per-line callbacks then return RETURN.
	 */
	private File 				mOriLog = null;
	private String 				mDstLogPath = null;
	private String 				mDstLogName = null;
	private File 				mDstLog = null;
	/**
	 * Opened in onTraverseFileByLineStart and closed and nulled in onTraverseFileByLineFinish;
	 * onHandleLine treats a null writer as invalid.
	 */
	private FileWriter 			mFileWriter = null;
	private String     			mZipPath = null;
	private String     			mZipName = null;
	/**
	 * Both bounds are inclusive and are compared with compareTo, so both must be set before
	 * traversal.
	 */
	private DateInfo   			mBeginTime = null;
	private DateInfo   			mEndTime = null;
	public static ArrayList<String> mFileToRemove = new ArrayList<String>();
	
	/**
	 * Expects exactly five space-separated tokens: begin date, begin time, an ignored middle
	 * token, end date and end time, e.g. "1-2-3 4:5:6 to 7-8-9 10:11:12". Any other count returns
	 * null, and either entry can itself be null when its date or time has fewer than three parts.
	 */
	public static DateInfo[] handleUploadLogDate(String date)
	{
		DateInfo[] di = new DateInfo[2];
		String[] p = date.split(" ");
		if( p.length != 5 )
			return null;
			
		di[0] = timeStringToDateInfo(p[0], p[1]);
		di[1] = timeStringToDateInfo(p[3], p[4]);
		
		return di;
	}
	
	private static DateInfo timeStringToDateInfo(String s1, String s2)
	{
		Integer n = 0;
		DateInfo di = new DateInfo();
		String[] p1 = s1.split("-");
		if( p1.length < 3 )
			return null;
		n = Integer.valueOf(p1[0]);
		di.year = n;
		n = Integer.valueOf(p1[1]);
		di.month = n;
		n = Integer.valueOf(p1[2]);
		di.day = n;
		
		String[] p2 = s2.split(":");
		if( p2.length < 3 )
			return null;			
		n = Integer.valueOf(p2[0]);
		di.hour = n;
		n = Integer.valueOf(p2[1]);
		di.minute = n;
		n = Integer.valueOf(p2[2]);
		di.second = n;		
	    
		String time = "";
		time = time + di.year + "-" + di.month + "-" + di.day + "-" + di.hour + "-" + di.minute + "-" + di.second;
		Log.i("StateConnected", "time=" + time);
		
		return di;
	}		
	
	public static String  uploadFileName(String fileName, DateInfo from, DateInfo to)
	{
		// The range goes before the last dot so the extension stays at the end: "push.log" becomes
		// "push_from_1-2-3-4-5-6_to_7-8-9-10-11-12.log". Without a dot the range is appended, and
		// the numbers are not zero-padded.
		int index = fileName.lastIndexOf(".");
		if( index == -1 )
			return fileName + "_from_" + from.year + "-" + from.month + "-" + from.day + "-" + from.hour + "-" + from.minute + "-" + from.second + "_to_" + to.year + "-" + to.month + "-" + to.day + "-" + to.hour + "-" + to.minute + "-" + to.second; 
		
		String fileName1 = fileName.substring(0, index);
		String fileName2 = fileName.substring(index, fileName.length());
		return fileName1 + "_from_" + from.year + "-" + from.month + "-" + from.day + "-" + from.hour + "-" + from.minute + "-" + from.second + "_to_" + to.year + "-" + to.month + "-" + to.day + "-" + to.hour + "-" + to.minute + "-" + to.second + fileName2;
	}
	
	@Override
	public FileLineTraverser.Action onHandleLine(String line)
	{
		if( mDstLog == null || mOriLog == null || line == null || mFileWriter == null )
		{
			Log.e(TAG, "onHandleLine invalid");
			return FileLineTraverser.Action.RETURN;
		}
			
		DateInfo date = getTimeFromLine(line);
		// Lines with no parseable leading date and time, such as continuation lines, are skipped
		// rather than copied.
		if( date == null )
			return FileLineTraverser.Action.CONTINUE;

		if( date.compareTo(this.mBeginTime) < 0 || date.compareTo(this.mEndTime) > 0 )
		{
			// Relies on lines being in ascending time order: the first line past the end bound
			// stops the traversal, while lines before the begin bound are only skipped.
			if( date.compareTo(this.mEndTime) > 0 )
				return FileLineTraverser.Action.BREAK;
			else
			 return FileLineTraverser.Action.CONTINUE;
		}
		else
		{
			try
			{
				mFileWriter.write(line + "\n");
				// Flushing after each line keeps everything written so far in the file even if the
				// traversal stops early.
				mFileWriter.flush();
			}
			catch(IOException e)
			{	
				Log.e(TAG, "error while FileWriter.write");
				e.printStackTrace();
				return FileLineTraverser.Action.BREAK;
			}
		}
		
		return FileLineTraverser.Action.CONTINUE;
	}
	
	/**
	 * Zips the original log as it is; setOriLog and setDstZip must have been called, and success
	 * is judged only by whether the archive file exists afterwards.
	 */
	public boolean uploadLogDirectly()
	{
		if( mOriLogPath == null || mOriLogName == null )
			return false;
		
		LogFileUtil.zip(mOriLogPath, mOriLogName, mZipPath, mZipName);
		if( !LogFileUtil.exists(mZipPath + File.separator + mZipName) )
		{
			Log.e(TAG, mZipPath + File.separator + mZipName + " not exist");
			return false;
		}
		
		return true;
	}
	
	public boolean setOriLog(String logPath, String logName)
	{
		mOriLogPath = logPath;
		mOriLogName = logName;
		mOriLog = LogFileUtil.findFile(mOriLogPath, mOriLogName);
		if( mOriLog == null )
		{
			Log.e(TAG, "mOriLog getFile " + logPath + File.separator + logName + " fali");
			// Clearing the base-class file means a source set by an earlier call is not traversed
			// after a failed lookup.
			setFile(null);
			return false;
		}
		setFile(mOriLog);
		return true;
	}
	
	public boolean setDstLog(String logPath, String logName)
	{
		mDstLogPath = logPath;
		mDstLogName = logName;
		mDstLog = LogFileUtil.createNewFile(logPath, logName);
		if( mDstLog == null )
		{	
			Log.e(TAG, "mDstLog alwaysCreateFile " + logPath + File.separator + logName + " fali");
		}
		return mDstLog != null;
	}
	
	public void setLogBeginTime(DateInfo time)
	{
		this.mBeginTime = time;
	}
	
	public void setLogEndTime(DateInfo time)
	{
		this.mEndTime = time;
	}
	
	public void setDstZip(String zipPath, String zipName)
	{
		this.mZipPath = zipPath;
		this.mZipName = zipName;
	}
	
	private DateInfo getTimeFromLine(String line)
	{
		String[] p = null;
		// A line is expected to begin "y-m-d h:m:s", separated by single spaces; only the first
		// two tokens are read.
		p = line.split(" ");
		if( p.length < 2 )
			return null;
		String dateString = p[0];
		String timeString = p[1];
		
		DateInfo date = new DateInfo();
		
		String[] p1 = dateString.split("-"); 
		if( p1.length < 3 )
			return null;
		Integer n = 0;
		n = Integer.valueOf(p1[0]);
		date.year = n;
		n = Integer.valueOf(p1[1]);
		date.month = n;
		n = Integer.valueOf(p1[2]);
		date.day = n;
		
		String[] p2 = timeString.split(":");
		if( p2.length < 3 )
			return null;
		n = Integer.valueOf(p2[0]);
		date.hour = n;
		n = Integer.valueOf(p2[1]);
		date.minute = n;
		n = Integer.valueOf(p2[2]);
		date.second = n;		
		
		return date;
	}
	
	@Override
	public void onTraverseFileByLineFinish()
	{
		Log.i(TAG, "UploadLogonTraverseFileByLineFinish");
		try
		{
			if( mFileWriter != null )
			{
				mFileWriter.close();
				mFileWriter = null;
			}
		}
		catch(IOException e)
		{
			Log.i(TAG, "UploadLogFileWriter.close error");
			e.printStackTrace();
		}
		finally
		{
			if( mFileWriter != null )
			{
				try
				{
					mFileWriter.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				
			}	
		}
		// Zips the filtered destination log; a missing archive is only logged, since this callback
		// returns nothing.
		LogFileUtil.zip(mDstLogPath, mDstLogName, mZipPath, mZipName);
		if( !LogFileUtil.exists(mZipPath + File.separator + mZipName) )
		{
			Log.e(TAG, mZipPath + File.separator + mZipName + " not exist");
			return ;
		}
	}
	
	@Override
	public FileLineTraverser.Action onTraverseFileByLineStart()
	{
		Log.i(TAG, "UploadLogonTraverseFileByLineStart");
		if( mDstLog == null || mOriLog == null )
		{
			Log.e(TAG, "onHandleLine invalid");
			return FileLineTraverser.Action.RETURN;
		}
		
		try
		{
			// Append mode keeps anything already in the destination file and adds the copied lines
			// after it.
			mFileWriter = new FileWriter(mDstLog, true);
		}
		catch(IOException e)
		{
			Log.e(TAG, "UploadLog new FileWriter error");
			e.printStackTrace();
			return FileLineTraverser.Action.RETURN;
		}
		
		// NOTHING lets the traversal go on to the per-line callbacks.
		return FileLineTraverser.Action.NOTHING;
	}
	
	// returns "" when the path has no directory part
	public static String handleUploadSignalsdkLogPath(String oriLog)
	{
		String s = "";
		// For "a/b/c.log" the tokens are a, b and c.log; every token but the last is prefixed with
		// "/", giving "/a/b".
		String[] path = oriLog.split("/");
		if( path.length == 0 || path.length == 1 )
		{
			return "";
		}
		
		for(int i=0; i<path.length-1; i++)
		{
			s = s + "/" + path[i];
		}
		
		return s;
	}
	
	public static String handleUploadSignalsdkLogName(String oriLog)
	{
		String[] path = oriLog.split("/");
		if( path.length == 0 || path.length == 1 )
		{
			return "";
		}
		
		// For "a/b/c.log" this returns "c.log".
		return path[path.length-1];
	}
	
	
	@Override
	public FileLineTraverser.Action onError() {
		Log.e(TAG, "onError!!!");
		return null;
	}
}
