/*
 * Reads the Linux /proc filesystem to map process ids to uids and names and to find logcat
 * processes, and asks ActivityManager whether a running service shares this process.
 * listProcessIds lists the numeric /proc entries, and getLogcatPids filters them through getUid
 * and getProcessName. getUid memoizes its results in a static map shared by every caller. Each
 * parser reads /proc/<pid>/status line by line, splits on single whitespace characters and takes
 * the token right after the field label.
 */
package com.lanviza.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProcessInfo {

	/**
	 * Maps a boxed pid to its uid, including -1 for pids whose status could not be read or parsed;
	 * entries are never removed, so a pid's first answer is kept for the life of the process.
	 */
	private static Map uidCache = new HashMap(64);

	/**
	 * Returns the first number on the Uid: line. A tab-separated line such as
	 * "Uid:\t10050\t10050\t10050\t10050" splits so that tokens[1] is "10050".
	 */
	public static int getUid(int pid) {
		try {
			if (uidCache.containsKey(pid)) {
				return (Integer) uidCache.get(pid);
			}
			String statusFile = "/proc/" + pid + "/status";
			BufferedReader br = new BufferedReader(new FileReader(statusFile));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("Uid:")) {
					String[] tokens = line.split("\\s");
					int uid = Integer.valueOf(tokens[1]);
					uidCache.put(pid, uid);
					br.close();
					return uid;
				}
			}
			br.close();
		} catch (Exception e) {
		}
		// Every failure path ends here, so the -1 is cached and the file is not read again for
		// this pid.
		uidCache.put(pid, -1);
		return -1;
	}

	/**
	 * Non-numeric text returns -1 without touching the cache, because parsing fails before
	 * getUid(int) runs.
	 */
	public static int getUid(String pidString) {
		try {
			int pid = Integer.valueOf(pidString);
			return getUid(pid);
		} catch (NumberFormatException e) {
		}
		return -1;
	}

	/**
	 * Returns true only when Uid: equals uid, PPid: equals 1 and Name: is exactly logcat. The
	 * first line that mismatches returns false at once, and true comes as soon as all three have
	 * matched, without reading the rest of the file. Any Throwable, such as a missing file or an
	 * unparsable number, yields false.
	 */
	public static boolean isLogcatProcess(int process, int uid) {
		try {
			String statusFile = "/proc/" + process + "/status";
			BufferedReader br = new BufferedReader(new FileReader(statusFile));
			boolean myUid = false;
			boolean parentZygote = false;
			boolean logcatProcess = false;
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("Uid:")) {
					String[] tokens = line.split("\\s");
					// The boxed Integer is unboxed before the comparison with the int uid, so this
					// compares numbers, not references.
					if (Integer.valueOf(tokens[1]) != uid) {
						br.close();
						return false;
					}
					myUid = true;
				}

				if (line.startsWith("PPid:")) {
					String[] tokens = line.split("\\s");
					if (Integer.valueOf(tokens[1]) != 1) {
						br.close();
						return false;
					}
					parentZygote = true;
				}

				if (line.startsWith("Name:")) {
					String[] tokens = line.split("\\s");
					if (!tokens[1].equals("logcat")) {
						br.close();
						return false;
					}
					logcatProcess = true;
				}

				if (logcatProcess && myUid && parentZygote) {
					br.close();
					return true;
				}

			}
			br.close();
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Builds a comma-prefixed list of the logcat pids owned by uid: pids 812 and 907 give
	 * ",812,907", and no match gives "". The order follows File.list, which guarantees none.
	 */
	public static String getLogcatPids(int uid) {
		String logcatProcesses = "";
		for (Object pid : listProcessIds()) {
			String pidString = (String) pid;

			// getProcessName returns "" on failure, so equals never sees null here.
			if (getUid(pidString) == uid && getProcessName(pidString).equals("logcat")) {
				logcatProcesses += "," + pidString;
			}

		}

		return logcatProcesses;
	}

	private static String getProcessName(String pid) {
		try {
			String statusFile = "/proc/" + pid + "/status";
			BufferedReader br = new BufferedReader(new FileReader(statusFile));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("Name:")) {
					String[] tokens = line.split("\\s");
					String name = tokens[1];
					br.close();
					return name;
				}
			}
			br.close();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Keeps only the /proc entry names that parse as int and returns them as Strings, which is why
	 * getLogcatPids casts each element to String.
	 */
	public static List listProcessIds() {
		File f = new File("/proc/");
		String[] files = f.list();
		List processIds = new LinkedList();
		for (int i = 0; i < files.length; i++) {
			if (isNumeric(files[i])) {
				processIds.add(files[i]);
			}
		}
		return processIds;
	}

	private static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Integer.MAX_VALUE asks for every running service the system will report; returns true at the
	 * first one whose pid is this process's pid.
	 */
	public static boolean isServiceInOwnProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);

		int ownPid = android.os.Process.myPid();

		for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
			if (runningServiceInfo.pid == ownPid) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same scan as isServiceInOwnProcess; returns the short class name of the first matching
	 * service, or null if none matches.
	 */
	public static String getOwnServiceClassName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);

		int ownPid = android.os.Process.myPid();

		for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
			if (runningServiceInfo.pid == ownPid) {
				return runningServiceInfo.service.getShortClassName();
			}
		}

		return null;
	}

}
