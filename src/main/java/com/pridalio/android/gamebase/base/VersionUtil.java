/*
 * Wraps a dotted numeric version string and orders versions part by part as integers, padding the
 * shorter one with zeros, so "1.2" equals "1.2.0" and "1.10" is greater than "1.9". Each string
 * helper builds a new instance from its argument, so a null or malformed string throws
 * IllegalArgumentException.
 */
package com.pridalio.android.gamebase.base;

import androidx.annotation.NonNull;

public class VersionUtil implements Comparable<VersionUtil> {
	private String versionString;

	public VersionUtil(String version) {
		if (version == null)
			throw new IllegalArgumentException("VersionUtil can not be null");
		// The pattern needs digits with single dots between them, so "1..2", "1." and "v1" are
		// refused and split never yields an empty part.
		if (!version.matches("[0-9]+(\\.[0-9]+)*"))
			throw new IllegalArgumentException("Invalid version format");
		this.versionString = version;
	}

	public String getVersion() {
		return versionString;
	}

	public boolean isGreaterThan(String version) {
		return this.compareTo(new VersionUtil(version)) > 0;
	}

	public boolean isGreaterThanOrEqual(String version) {
		return this.compareTo(new VersionUtil(version)) >= 0;
	}

	public boolean isLessThan(String version) {
		return this.compareTo(new VersionUtil(version)) < 0;
	}

	public boolean isLessThanOrEqual(String version) {
		return this.compareTo(new VersionUtil(version)) <= 0;
	}

	/**
	 * hashCode matches this, so equal versions such as "1.0" and "1.0.0" hash the same in sets or
	 * maps.
	 */
	@Override
	public boolean equals(Object that) {
		if (this == that)
			return true;
		if (that == null)
			return false;
		if (VersionUtil.class != that.getClass())
			return false;
		return this.compareTo((VersionUtil) that) == 0;
	}

	@Override
	public int hashCode() {
		String[] parts = versionString.split("\\.");
		int end = parts.length;
		// Trailing zero parts are dropped and leading zeros stripped so hashes agree with
		// compareTo: "1.00" and "1" both hash as 31 + "1".hashCode().
		while (end > 0 && parts[end - 1].matches("0+"))
			end--;
		int hash = 1;
		for (int i = 0; i < end; i++)
			hash = 31 * hash + parts[i].replaceFirst("^0+", "").hashCode();
		return hash;
	}

	@Override
	public int compareTo(@NonNull VersionUtil that) {
		String[] thisParts = this.getVersion().split("\\.");
		String[] thatParts = that.getVersion().split("\\.");
		int length = Math.max(thisParts.length, thatParts.length);
		for (int i = 0; i < length; i++) {
			int thisPart = i < thisParts.length ?
					Integer.parseInt(thisParts[i]) : 0;
			int thatPart = i < thatParts.length ?
					Integer.parseInt(thatParts[i]) : 0;
			if (thisPart < thatPart)
				return -1;
			if (thisPart > thatPart)
				return 1;
		}
		return 0;
	}

	public boolean isEqualTo(String version) {
		return this.equals(new VersionUtil(version));
	}
}
