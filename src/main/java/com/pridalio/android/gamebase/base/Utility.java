package com.pridalio.android.gamebase.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Utility {

	private static final String TAG = "Utility";
	public static final int NO_ID = 0;

	/**
	 * It is a method to acquire hash key.
	 * @param applicationContext - ApplicationContext
	 * @return hash key String
	 */
	public static String getKeyHash(Context applicationContext) {
		// Stays null if the package lookup or digest fails, or if no signatures are present.
		String hashKey = null;
		try {
			final String packageName = applicationContext.getPackageName();
			Logger.d(TAG, "PackageName: " + packageName);

			@SuppressLint("PackageManagerGetSignatures")
			PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// With several signatures only the last one's hash is kept.
			for (Signature signature : packageInfo.signatures) {
				// "SHA" means SHA-1; Base64.DEFAULT appends a trailing newline to the result.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Logger.d(TAG, "KeyHash: " + hashKey);
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hashKey;
	}

	/**
	 * It is a method to acquire field.
	 * @param className - Class name
	 * @param fieldName - Field name
	 * @return Value of the field requested
	 */
	@Nullable
	public static String getFieldValue(final @NonNull String className, final @NonNull String fieldName) {
		// Non-static by default, so the class needs a public no-arg constructor.
		return getFieldValue(className, fieldName, false);
	}

	/**
	 * Reads a public String field by reflection; a new instance is created unless the field is static.
	 */
	@Nullable
	public static String getFieldValue(final @NonNull String className, final @NonNull String fieldName, final Boolean isStatic) {
		Class<?> clazz = null;

		try {
			clazz = Class.forName(className);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "ClassNotFoundException : " + className + " : " + e.getMessage());
			return null;
		}

		Object obj = null;

		// Passing null for the Boolean parameter throws NullPointerException when it is unboxed.
		if (!isStatic) {
			try {
				// Instantiates the class only to read an instance field; any constructor side
				// effects run.
				obj = clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "An error occurred in instantiating new class instance. : " + e.getMessage());
				return null;
			}
		}

		try {
			// getField sees only public fields, inherited ones included.
			Field field = clazz.getField(fieldName);
			// A non-String field fails the cast and is reported as null, the same as a missing
			// field.
			return (String) field.get(obj);
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.e(TAG, "An error occurred casting field to String. : " + e1.getMessage());
			return null;
		}

	}

	/**
	 * generate UUID.
	 * @return A String representation of UUID
	 */
	public static @NonNull String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 프로젝트에 추가된 리소스 아이디를 조회한다.
	 *
	 * @param context context
	 * @param resourceName 조회할 리소스 아이디 이름
	 * @param resourceType 조회할 리소스 아이디 타입
	 * @return 존재하는 리소스 아이디를 반환한다. 리소스가 존재하지 않으면 0을 반환한다.
	 */
	public static int getResourceId(final @NonNull Context context, final @NonNull String resourceName, final @NonNull String resourceType) {
		final Resources resources = context.getResources();
		final String packageName = context.getPackageName();
		// Returns 0 (NO_ID) here, matching what getIdentifier returns for an unknown name.
		if (resources == null || TextUtils.isEmpty(packageName)) {
			return 0;
		}
		// A null name is looked up as "" and so resolves to 0 instead of throwing.
		return resources.getIdentifier(resourceName != null ? resourceName : "", resourceType, packageName);
	}

	/**
	 * 프로젝트에 리소스 아이디의 이름을 조회한다.
	 *
	 * @param context context
	 * @param resourceId 조회할 리소스 아이디
	 * @return 존재하는 리소스 이름을 반환한다. 리소스가 존재하지 않으면 null 를 반환한다.
	 */
	public static @Nullable String getResourceName(final @NonNull Context context, final int resourceId) {
		final Resources resources = context.getResources();
		if (resources == null) {
			return null;
		}
		String resourceName = null;

		try {
			// An unknown id throws NotFoundException, which is turned into a null result.
			resourceName = resources.getResourceEntryName(resourceId);
		} catch (Resources.NotFoundException e) {
			Logger.w(TAG, "Utility.getResourceName() Error : resourceId(" + resourceId + ") is not exist!");
		}

		return resourceName;
	}

	/**
	 * Returns true if any public String field of the class holds the given value.
	 */
	public static boolean hasFieldValue(final @NonNull String className, final @NonNull String userType) {
		return hasFieldValue(className, userType, false);
	}

	/**
	 * Returns true if any public String field of the class holds the given value.
	 */
	public static boolean hasFieldValue(final @NonNull String className, final @NonNull String userType, final Boolean isStatic) {
		// Exact, case-sensitive match against every public String field value.
		final List<String> values = getStringFieldValues(className, isStatic);
		return values.contains(userType);
	}

	public static List<String> getStringFieldValues(final @NonNull String className, final Boolean isStatic) {
		// Never returns null; an empty list means the class could not be loaded or instantiated.
		final List<String> values = new ArrayList<String>();

		Class<?> clazz = null;
		try {
			clazz = Class.forName(className);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "ClassNotFoundException : " + className + " : " + e.getMessage());
			return values;
		}

		Object obj = null;

		if (!isStatic) {
			try {
				obj = clazz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "An error occurred in instantiating new class instance. : " + e.getMessage());
				return values;
			}
		}

		// getFields returns public fields only, static ones included, in no guaranteed order.
		for (Field field : clazz.getFields()) {
			if (field.getType() != String.class) {
				continue;
			}

			// Field is String
			try {
				Field strField = clazz.getField(field.getName());
				// Static fields ignore obj, so a null obj still works for them.
				String value = (String) strField.get(obj);
				// Null-valued fields are skipped, so contains(null) is always false.
				if (value != null) {
					values.add(value);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "An error occurred casting field to String. : " + e.getMessage());
			}
		}

		return values;
	}

	/**
	 * Opens the url with an ACTION_VIEW intent.
	 *
	 * @param url the url to open.
	 */
	public static void openUrl(final @NonNull Context context, final @NonNull String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// Throws ActivityNotFoundException if nothing handles the URI; a non-Activity context may
		// also need FLAG_ACTIVITY_NEW_TASK.
		context.startActivity(intent);
	}

	/**
	 * Returns true if the resourceId is valid.
	 */
	public static boolean isValidId(final int resourceId) {
		return resourceId != NO_ID;
	}
}
