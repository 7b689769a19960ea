/*
 * Contract for log outputs: write messages with throwables, check levels, and hold a prefix.
 */
package com.pridalio.android.gamebase.base.log;

public interface Loggable {
	void println(int priority, String tag, String msg,
			Throwable tr);
	boolean isLoggable(int tag, int level);
	String getMessagePrefix();
	void setMessagePrefix(String prefix);
}
