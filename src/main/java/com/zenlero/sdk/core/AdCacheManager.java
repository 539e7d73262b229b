/*
 * Keeps ad media in an adsdk folder on external storage and per-day count files in its freq
 * subfolder. Construction deletes mp4 files there older than 60 days and makes sure a .nomedia
 * entry exists. Count files are named adNo_fileName_yyyyMMdd_token.txt: writeCount overwrites
 * today's file, and the three read methods parse the first line of each file as an integer and add
 * the results, skipping unreadable days. enqueueDownload queues a URL in the static pendingFiles
 * list under LOCK and starts a CreativeDownloadTask thread for it.
 */
package com.zenlero.sdk.core;

import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class AdCacheManager {
	static String rootDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/adsdk";
	static String freqDir = Environment.getExternalStorageDirectory()
			+ "/adsdk/freq";
	/**
	 * Shared by all instances, and every shown access holds LOCK.
	 */
	static ArrayList<String> pendingFiles = new ArrayList<String>();
	static final Object LOCK = new Object();
	String serverUrl = "http://ads.adserver.example/cgi-bin/conad.fcgi/";
	String adKey = "";
	String adId = "";
	DeviceIdActivity store = new DeviceIdActivity();
	// file 사용을 위한 사용 변수들
	DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	boolean devType = false;

	/**
	 * A missing cache folder makes the listing in cleanOldFiles fail; that failure is only logged,
	 * and the .nomedia step still runs.
	 */
	public AdCacheManager() {
		super();
		/* 파일 정리 및 캐시 초기화 시작 */
		cleanOldFiles(rootDir, "mp4");
		File noMedia = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
			noMedia = new File(rootDir, ".nomedia");
		else
			noMedia = new File(rootDir, ".nomedia");
		// If createNewFile throws, the catch calls mkdirs on the same path, which creates the
		// missing folder together with a .nomedia directory.
		if (!noMedia.exists()) {
			try {
				noMedia.createNewFile();
			} catch (IOException e) {
				noMedia.mkdirs();
			}
		}
		/* 파일 정리 및 캐시 초기화 끝 */
	}

	/**
	 * date부터 오늘 0시까지의 일수를 반환
	 */
	private static int daysSince(Date date) {
		// Truncates toward zero: today's midnight gives 0, yesterday's gives 1 and tomorrow's
		// gives -1.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date d2 = c.getTime();
		// The subtraction runs in long, and 86,400,000 ms per day fits in an int, so the divisor
		// does not overflow.
		return (int) ((d2.getTime() - date.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * Copies in 8 KiB chunks until read returns -1, then flushes. The caller closes both streams,
	 * and an exception is logged rather than rethrown.
	 */
	public static void copyStream(InputStream from, OutputStream to) {
		try {
			byte[] buffer = new byte[8192];
			for (int bytesRead; (bytesRead = from.read(buffer)) != -1;) {
				to.write(buffer, 0, bytesRead);
			}
			to.flush();
		} catch (Exception e) {
			(new StringBuilder()).append("파일을 쓸수가 없습니다. : ")
					.append(e.getMessage()).toString();
			Tracker.logError();
		}
	}

	/**
	 * enqueueDownload calls this inside its own LOCK block, which works because Java monitors are
	 * reentrant.
	 */
	public static boolean isQueued(String url) {
		synchronized (LOCK) {
			return pendingFiles.contains(url);
		}
	}

	/**
	 * Creates any missing parent folders of rootDir/url but not the file itself.
	 */
	public static File getFile(String url) {
		File result = new File(rootDir, url);
		if (!result.getParentFile().exists())
			result.getParentFile().mkdirs();
		return result;
	}

	/**
	 * Deletes entries older than midnight 60 days ago whose name contains extname anywhere, so
	 * clip.mp4.tmp matches as well. If dir is missing, listFiles returns null and the resulting
	 * exception is only logged.
	 */
	private static void cleanOldFiles(String dir, String extname) {
		int index = 0;
		Calendar today = Calendar.getInstance();
		Calendar rollDate = Calendar.getInstance();
		rollDate.set(Calendar.HOUR_OF_DAY, 0); // and start of day
		rollDate.set(Calendar.MINUTE, 0); // hour minute
		rollDate.set(Calendar.SECOND, 0); // second
		rollDate.set(Calendar.MILLISECOND, 0); // millisecond
		rollDate.add(Calendar.DATE, -60); // 오늘부터 60일전
		today.add(Calendar.DATE, 0);// 오늘 날짜 +0
		long keepDate = rollDate.getTimeInMillis();
		File dirObj = new File(dir);
		File[] files = dirObj.listFiles();
		try {
			for (index = 0; index < files.length; index++) {
				File file = files[index];
				if (file.lastModified() < keepDate) {
					if (file.getName().indexOf(extname) != -1) {
						(new StringBuilder()).append(file.getName()).append(
								"file delete!!");
						Tracker.logError();
						file.delete();
					}
				}
			}
		} catch (Exception e) {
			(new StringBuilder()).append("삭제 파일이 존재 하지 않습니다. : ")
					.append(e.getMessage()).toString();
			Tracker.logError();
		}
	}

	/**
	 * A missing, empty or non-numeric file is caught and yields "0". An empty file fails because
	 * readLine gives null.
	 */
	public final String readCount(String adNo, String fileName, String token) throws IOException {
		int count = 0;
		try {
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			Date todate = today.getTime();
			String datetime = sdf.format(todate);
			String dirname = freqDir;
			String freqFilePath = dirname + "/" + adNo + "_" + fileName + "_"
					+ datetime + "_" + token + ".txt";

			Tracker.logVerbose();
			
			File locPathData = new File(freqFilePath);
			FileInputStream fis = new FileInputStream(locPathData);
			try {
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);
				count = count + Integer.parseInt(br.readLine());
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = new StringBuilder().append(count).toString();

		Tracker.logVerbose();
		return result;
	}

	/**
	 * Sums today and the days-1 days before it, so days = 3 reads today's, yesterday's and the day
	 * before's files. A bad file drops only its own day, and days <= 0 returns "0".
	 */
	public final String sumCountsForDays(String adNo, String fileName,
			String token, int days) throws IOException {

		int total = 0;
		int count = 0;

		for (int cnt = 0; cnt < days; cnt++) {
			try {
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR_OF_DAY, 0);
				today.set(Calendar.MINUTE, 0);
				today.set(Calendar.SECOND, 0);
				today.set(Calendar.MILLISECOND, 0);
				if (cnt != 0)
					today.add(Calendar.DATE, -cnt); // and start of day
				Date todate = today.getTime();
				String datetime1 = sdf.format(todate);
				String dirname1 = freqDir;
				String userLocPathDay = dirname1 + "/" + adNo + "_" + fileName
						+ "_" + datetime1 + "_" + token + ".txt";
				File freqFile = new File(userLocPathDay);
				FileInputStream fis = new FileInputStream(freqFile);
				try {
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader br = new BufferedReader(isr);
					total = total
							+ Integer.parseInt(br.readLine());
				} finally {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		count = total;

		String result = new StringBuilder().append(count).toString();
		return result;
	}

	/**
	 * DateS부터 DateE까지의 카운트 합계를 반환한다.
	 */
	public final String sumCountsInRange(String adNo, String fileName,
			String token, String DateS, String DateE) throws IOException {
		// Both dates must be yyyyMMdd strings; if either fails to parse, the result is "0".
		int total = 0;
		int count = 0;
		Date to = null, from = null;
		try {
			from = sdf.parse(DateS);
			to = sdf.parse(DateE);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Sums only if the range contains today. With DateS three days back and DateE today, the
		// gap is 3 days, so the loop runs 4 times, one file per day.
		if (from != null && to != null && daysSince(from) >= 0 && daysSince(to) <= 0) {
			for (int cnt = 0; cnt < ((to.getTime() - from.getTime()) / (1000 * 60 * 60 * 24)) + 1; cnt++) {
				try {
					Calendar today = Calendar.getInstance();
					// Calendar months are zero-based, hence the -1.
					today.set(Integer.parseInt(DateS.substring(0, 4)),
							Integer.parseInt(DateS.substring(4, 6)) - 1,
							Integer.parseInt(DateS.substring(6, 8)));
					if (cnt != 0)
						today.add(Calendar.DATE, cnt);
					Date todate = today.getTime();
					String datetime1 = sdf.format(todate);
					String dirname1 = freqDir;
					String userLocPathDay = dirname1 + "/" + adNo + "_"
							+ fileName + "_" + datetime1 + "_" + token + ".txt";
					File freqFile = new File(userLocPathDay);
					FileInputStream fis = new FileInputStream(freqFile);
					try {
						InputStreamReader isr = new InputStreamReader(fis);
						BufferedReader br = new BufferedReader(isr);
						total = total
								+ Integer.parseInt(br.readLine());
					} finally {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			count = total;
		}

		String result = new StringBuilder().append(count).toString();
		return result;
	}

	/**
	 * The check and the add share one LOCK block, so two callers cannot both queue the same url.
	 * The thread starts after the lock is released.
	 */
	public final void enqueueDownload(final String url,final  String fileName) {
		Tracker.logDebug();
		synchronized (LOCK) {
			if (isQueued(url)) {
				Tracker.logDebug();
				return;
			}
			pendingFiles.add(url);
		}

		Thread thread = new Thread(
				new CreativeDownloadTask(this, url, fileName));
		thread.start();
	}

	/**
	 * 파일에 카운트를 기록한다.
	 */
	public final void writeCount(String adNo, String fileName,
			String token, String userLocPath) {
		// Overwrites today's file instead of appending to it, writing userLocPath in the default
		// charset; the readers expect a decimal integer on its first line.
		try {
			String dirname = freqDir;
			File mkdir = new File(dirname);
			if (!mkdir.isDirectory()) {
				mkdir.mkdirs();
				mkdir.createNewFile();
			}
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0); // and start of day
			today.set(Calendar.MINUTE, 0); // hour minute
			today.set(Calendar.SECOND, 0); // second
			today.set(Calendar.MILLISECOND, 0); // millisecond
			Date todate = today.getTime();
			String datetime = sdf.format(todate);
			String userLocPathDay = dirname + "/" + adNo + "_" + fileName + "_"
					+ datetime + "_" + token + ".txt";

			File fdlocPathDay = new File(userLocPathDay);
			FileOutputStream fos = new FileOutputStream(fdlocPathDay);
			try {
				fos.write(userLocPath.getBytes());
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			// Failures are only logged, so the caller gets no sign that the count was not saved.
			Tracker.logError();
			e.printStackTrace();
		}
	}
}
