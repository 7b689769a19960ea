package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.validation.ValidateDecorator;
import com.pridalio.android.gamebase.base.validation.ValidateDispatcher;

import java.util.Map;

/**
 * Failures are passed to the dispatcher, which may throw or log, so these checks do not
 * necessarily stop the caller.
 */
public final class Validate{
	/**
	 * Shared by all callers; a decorator set here changes how failures are reported process-wide.
	 */
	private static ValidateDispatcher validator = new ValidateDispatcher();

	public static void setDecorator(ValidateDecorator decorator) {
		// A null decorator is ignored and leaves the current one in place.
		if (decorator != null) {
			validator.setDecorator(decorator);
		}
	}
	
	private static class StringUtil {
		public static boolean isNullOrEmpty(final CharSequence cs) {
			if( cs == null ){
				return true;
			}
			
			// Whitespace-only text counts as non-empty.
			return String.valueOf(cs).isEmpty();
		}
	}
	

	/**
	 * Check that the current invocation is running on the UI thread.
	 * If it is not, an IllegalStateException is reported.
	 * 
	 * @param identifier
	 *			Identifier that will be used in the message if the check
	 *			fails.
	 */
	public static void assertMainThread(final String identifier) {
		// Looper.myLooper is null on threads without a looper, and those threads count as off the
		// main thread.
		if (!Looper.getMainLooper().equals(Looper.myLooper())) {
			validator.dispatch(new IllegalStateException(identifier));
		}
	}
	

	/**
	 * Check that argument is not null. If it is, report a NullPointerException.
	 * 
	 * @param arg
	 *			Argument to validate as not null
	 * @param argName
	 *			Variable name, message to be logged
	 */
	public static void checkNotNull(final Object arg, final String argName) {
		if (arg == null) {
			validator.dispatch(new NullPointerException("Argument '" + argName + "' cannot be null"));
		}
	}
	

	/**
	 * Check that string argument is not null or empty. If it is, report an IllegalArgumentException.
	 * 
	 * @param arg
	 *			Argument to validate as not null and not empty
	 * @param argName
	 *			Variable name, message to be logged
	 */
	public static void checkNotEmpty(final String arg, final String argName) {
    if (StringUtil.isNullOrEmpty(arg)) {
	    validator.dispatch(new IllegalArgumentException("Argument '" + argName + "' cannot be null or empty"));
    }
	}
	

	/**
	 * Check that the current invocation is running on the UI thread.
	 */
	public static void assertMainThread() {
		final String msg = "This method should be called from the UI thread.";
		assertMainThread(msg);
	}
	

	/**
	 * Check that map argument is not empty. If it is, report an IllegalArgumentException.
	 * 
	 * @param arg
	 *			Argument to validate as not empty
	 * @param argName
	 *			Variable name, message to be logged
	 */
	public static void checkNotEmpty(final Map arg, final String argName) {
    // A null map throws NullPointerException here instead of reaching the dispatcher.
    if (arg.size() == 0) {
	    validator.dispatch(new IllegalArgumentException("Argument '" + argName + "' cannot be empty"));
    }
	}
	

	/**
	 * Check that the current invocation is NOT running on the UI thread. If it is, report an IllegalStateException.
	 * 
	 * @param identifier
	 *			Identifier that will be used in the message if the check
	 *			fails.
	 */
	public static void assertNotMainThread(final String identifier) {
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			validator.dispatch(new IllegalStateException(identifier));
		}
	}
	

	/**
	 * Check that the current invocation is NOT running on the UI thread.
	 */
	public static void assertNotMainThread() {
		final String msg = "This method should not be called from the UI thread.";
		assertNotMainThread(msg);
	}
	

	/**
	 * Checks whether the app has access to the internet.
	 *
	 * An {@link IllegalStateException} will be reported if the app does not has access to the internet.
	 *
	 * @param context
	 *			The applications context.
	 */
	public static void checkInternetPermission(Context context) {
		checkInternetPermission(context, true);
	}
	

    /**
     * Checks whether the app has access to the internet.
     *
     * If the permission is not set, an {@link IllegalStateException} will be reported if throwException equals true or, if equals false, a warning will be logged.
     *
     * @param context
     *			The applications context.
     */
	public static void checkInternetPermission(final Context context, final boolean throwException) {
		checkNotNull(context, "context");
		// Checks the calling process or this app, so it is also true inside IPC calls from a
		// granted caller.
		int result = context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);
		if (result == PackageManager.PERMISSION_DENIED) {
			String message = "No internet permissions granted for the app, please add "
					+ "<uses-permission android:name=\"android.permission.INTERNET\" /> "
					+ "to your AndroidManifest.xml.";
	        if( throwException ){
	            // Dispatched rather than thrown directly, so the decorator decides whether it is
	            // fatal.
	            validator.dispatch(new IllegalStateException(message));	
	        }else{
	            Logger.w("Validate", message);           
	        }
		}
	}

}
