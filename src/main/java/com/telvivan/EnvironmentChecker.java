package com.telvivan;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class will check if the Android device looks like
 * rooted. If some of the supplied files, processes or packages are found on the device, then
 * this class will return false, which indicates a "non-clean" environment.
 */
final class EnvironmentChecker {

	/**
	 * Checks if the supplied file list can be found in the PATH directories.
	 * Basically, we check for some root stuff.
	 *
	 * @return true if none of the files has been found
	 */
	private static boolean noRootBinaryInPath() {

		List<String> rootFiles = Config.getRootBinaryNames();
		String pathEnv = System.getenv("PATH");

		// If PATH or the name list is missing, this check reports nothing found.
		if ((pathEnv == null) || (rootFiles == null)) {
			return true;
		}

		for (String bin : rootFiles) {
			// Every PATH entry is probed for each configured name. The first one that exists ends
			// the check.
			for (String path : pathEnv.split(":")) {
				if (new File(path + "/" + bin).exists()) {
					Logger.logInfo("ce1");
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Checks the current environment of the device for environmental stuff.
	 * This might include root files, busybox etc.
	 * Returns true, if no hostile device has been detected
	 */
	protected static boolean isEnvironmentClean(Context context) {
		if (context == null) {
			return false;
		}
		if (!Config.isDisabled()) {
			// This returns true only when all four checks find nothing. It stops at the first
			// check that finds something. When Config is disabled, every check is skipped.
			return noSuspiciousProcess(context) && noRootBinaryInPath() && noSuspiciousFiles() && noSuspiciousPackage(context);
		}
		return true;
	}


	/**
	 * Checks a list of filesystem entries if they exist
	 *
	 * @return true if none of the files has been found
	 */
	private static boolean noSuspiciousFiles() {
		List<String> blackListFiles = Config.getSuspiciousFiles();

		if (blackListFiles != null) {
			for (String filePath : blackListFiles) {
				if (new File(filePath).exists()) {
					Logger.logInfo("cf1");
					return false;
				}
			}
		}

		return true;
	}


	/**
	 * Checks running processes of the device
	 *
	 * @return true if no suspicious process has been found
	 */
	private static boolean noSuspiciousProcess(Context context) {
		List<String> blackListProcesses = Config.getSuspiciousProcesses();

		// With no configured patterns, nothing is queried.
		if ((blackListProcesses == null) || (blackListProcesses.isEmpty())) {
			return true;
		}

		List<ActivityManager.RunningServiceInfo> runningServices;
		List<ActivityManager.RunningAppProcessInfo> runningProcesses;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Pattern myPattern;

		runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo myService : runningServices) {
			for (String processName : blackListProcesses) {
				// Entries are regular expressions matched anywhere in the name, so a plain name
				// also matches longer process names containing it.
				myPattern = Pattern.compile(processName);
				if (myPattern.matcher(myService.process).find()) {
					Logger.logInfo("cp1");
					return false;
				}
			}
		}

		// Running app processes are scanned as well as services. Either kind of match returns
		// false.
		runningProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo myProcessInfo : runningProcesses) {
			for (String processName : blackListProcesses) {
				myPattern = Pattern.compile(processName);
				if (myPattern.matcher(myProcessInfo.processName).find()) {
					Logger.logInfo("cp2");
					return false;
				}
			}
		}

		return true;
	}


	/**
	 * Checks for suspicious packages.
	 * This method will check suspicious packages installed on the device.
	 *
	 * @return false if one of the suspicious packages has been found
	 */
	private static boolean noSuspiciousPackage(Context context) {
		List<String> blackListPackages = Config.getSuspiciousPackages();
		PackageManager manager;

		if (blackListPackages != null) {
			manager = context.getPackageManager();
			for (String packageName : blackListPackages) {
				try {
					// A package counts as present if its info resolves. NameNotFoundException
					// means absent, and the loop moves on.
					manager.getApplicationInfo(packageName, 0);
					Logger.logInfo("cpn1");
					return false;
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}

		return true;
	}
}
