/*
 * Checks that every string resource named in a comma-separated meta-data entry exists in the app,
 * and returns null when all are found. When a resource is missing it returns an error naming the
 * first one, and the push adapter compares the version it reports against the Gamebase SDK
 * version.
 */
package com.pridalio.android.gamebase.push.fcm

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Utility
import com.pridalio.android.gamebase.base.push.Pushable

@Keep
object PushFcm : Pushable {
    override fun getAdapterVersion(): String {
        return "2.43.0"
    }

    override fun validate(context: Context): GamebaseException? {
        try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val resources =
                applicationInfo.metaData.getString("com.gamebase.sdk.push.firebase.resources_validate")
            // Without the meta-data entry nothing is checked and null is returned. With "a,b", "a"
            // is looked up first and then "b", and the first name that does not resolve ends the
            // loop.
            if (resources != null) {
                val resourceList = resources.split(",")
                for (res in resourceList) {
                    val resId = Utility.getResourceId(context, res, "string")
                    if (!Utility.isValidId(resId)) {
                        return GamebaseError.newErrorWithAppendMessage(
                            PushFcm::class.java.name,
                            GamebaseError.PUSH_UNKNOWN_ERROR,
                            "While using the Push-FCM module, the '$res' value is not defined."
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while reading the package meta-data or resolving a name becomes an
            // exception with code 5999 and the caught cause, instead of a missing-resource error.
            return GamebaseException(PushFcm::class.java.name, 5999, e)
        }
        return null
    }
}
