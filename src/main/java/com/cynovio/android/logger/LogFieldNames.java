/*
 * Turns user field names into a form safe to send: spaces become underscores and reserved names
 * get a "reserved_" prefix. Reserved names are found by reflection over this class's declared
 * fields marked with Reserved, whose values are the names. A Reserved field with no contexts
 * reserves its name for every log type, otherwise only for the listed types.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.Log2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

public class LogFieldNames {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Reserved {
        /**
         * Log types where the name is reserved, matched ignoring case; empty means every type,
         * including a null context.
         */
        String[] contexts() default {};
    }

    private static String replaceSpaces(@NonNull String fieldName) {
        return fieldName.replace(' ', '_');
    }

    private static boolean isReservedField(@NonNull Class cls, @NonNull String fieldName, @Nullable String context) {
        for (Field field : cls.getDeclaredFields()) {
            Reserved reserved = field.getAnnotation(Reserved.class);

            if (reserved == null) {
                continue;
            }

            try {
                // Reads the field with a null instance, so the marked field has to be static for
                // its name to be read.
                String reservedName = (String) field.get(null);
                if (fieldName.equalsIgnoreCase(reservedName)) {
                    String[] annotationContexts = reserved.contexts();

                    // Context가 없을 경우 reserved 필드를 모든 context에서 사용 할 수 없다.
                    if (annotationContexts.length == 0) {
                        return true;
                    }

                    // 필드에 대한 컨텍스트를 검사합니다.
                    if (context != null) {
                        for (String annotationContext : annotationContexts) {
                            if (annotationContext.equalsIgnoreCase(context)) {
                                Log2.debug("LogField", "\"" + fieldName + "\" is a reserved field.");
                                return true;
                            }
                        }

                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    static boolean isReserved(@NonNull String fieldName, @Nullable String context) {
        return isReservedField(LogFieldNames.class, fieldName, context);
    }

    static String normalizeFieldName(@NonNull String fieldName, @Nullable String context) {
        // The name is trimmed before spaces are replaced, so " user id " becomes "user_id" rather
        // than "_user_id_".
        String entry = replaceSpaces(fieldName.trim());

        if (!isReserved(entry, context)) {
            return entry;
        }

        // Reserved 필드 이름의 접두어 붙임
        return "reserved_" + entry;
    }

}
