/*
 * Writes log messages to Android logcat, putting the throwable's stack trace after the message on
 * a new line. Output longer than 2000 characters is split across several Log.println calls; the
 * class also stores a message prefix and answers level checks.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * Android 디바이스의 logcat에 로그를 출력하기 위한 Loggable 구현 클래스
 *
 */
public class LogcatLoggable implements Loggable {
	private String messagePrefix;

	@Override
	public String getMessagePrefix() {
		return messagePrefix;
	}

	@Override
	public void println(int priority, String tag, String msg, Throwable tr) {
		String logString = "";
		if (msg != null) {
			logString += msg;
		}
		if (null != tr) {
			logString = logString + '\n' + Log.getStackTraceString(tr);
		}

		// Each logcat write takes at most this many characters, so 4500 characters go out as 2000,
		// 2000 and then 500.
		final int maxLogStrLength = 2000;

		int tmpLogStrLength = logString.length();
		// A null message with no throwable leaves an empty string, so nothing is written.
		while (tmpLogStrLength > 0) {
			if (tmpLogStrLength >= maxLogStrLength) {
				Log.println(priority, tag,
								logString.substring(0, maxLogStrLength));
				logString = logString.substring(maxLogStrLength);
			} else {
				Log.println(priority, tag, logString);
			}
			tmpLogStrLength -= maxLogStrLength;
		}
	}

	@Override
	public void setMessagePrefix(String prefix) {
		messagePrefix = prefix;
	}

	@Override
	public boolean isLoggable(int tag, int level) {
		// True when level is at least tag, for example level 5 with tag 4.
		if (level >= tag) {
			return true;
		}
		return false;
	}
}
