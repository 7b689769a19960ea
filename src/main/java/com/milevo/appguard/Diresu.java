package com.milevo.appguard;

public class Diresu {
	/*
	 * Loads the 'diresu' native library when the class is loaded.
	 * A missing library is ignored.
	 */
	 static {
		 
		 try {
		     // If the library fails to load, this is swallowed and any later native call here
		     // throws UnsatisfiedLinkError.
		     System.loadLibrary("diresu");
		 } catch (java.lang.UnsatisfiedLinkError e) {
	     }
	 }
	
	/**
	 * Each invoke wrapper discards the native int result.
	 */
	public static void invokeSu(String cmd) {
		Diresu.su(cmd);
	}
	
	public static native int su(String param);
	
	public static void invokeCd() {
		cd();
	}
	
	public static native int cd();
	
	public static void invokeEd(byte[] cmd) {
		ed(cmd);
	}
	
	public static native int ed(byte[] param);
	
	public static void invokeBp(int param) {
		bp(param);
	}
	
	public static native int bp(int param);
	
	public static void invokeCb(String id, String src, boolean sal, boolean uci) {
		cb(id, src, sal, uci);
	}
	
	public static native int cb(String id, String src, boolean sal, boolean uci);
}
