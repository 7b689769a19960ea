package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.JsonMapper;
import com.cynovio.android.util.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a log entry.
 *
 * <h3>Entry fields</h3>
 * <table border="1px solid #000" style="border-collapse: collapse;" cellpadding="5px">
 *      <tr><th>Name</th><th>Description</th></tr>
 *      <tr>
 *          <td>logType</td>
 *          <td>The log type.</td>
 *      </tr>
 *      <tr>
 *          <td>logLevel</td>
 *          <td>The level of the log message for recording the some verbosity state. A value of type {@link LogLevel}.</td>
 *      </tr>
 *      <tr>
 *          <td>body</td>
 *          <td>The log message.</td>
 *      </tr>
 *      <tr>
 *          <td>transactionID</td>
 *          <td>A universally unique identifier (UUID) to identify a session.</td>
 *      </tr>
 *      <tr>
 *          <td>createTime</td>
 *          <td>A timestamp in milliseconds when the log was created (set automatically).</td>
 *      </tr>
 * </table>
 *
 * <h5>Creating a log entry</h5>
 * Can create instance of LogEntry using {@link LogEntry2.Builder}.
 * <pre>
 * LogEntry2 entry = LogEntry2.builder()
 *     .setLogLevel(LogLevel.DEBUG)
 *     .setBody("Hello")
 *     .build();
 * </pre>
 */
public class LogEntry2 {
    @NonNull
    private final Map<String, Object> fields;
    @Nullable
    private Map<String, Object> userFields;

    /**
     * Class constructor.
     * <p>
     * You can create a LogEntry instance if you use a Builder.
     *
     * @param logType Log type.
     * @param logLevel Log level.
     * @param body Log message.
     * @param transactionId Transaction ID for identifying transactions.
     * @param userFields User fields.
     */
    protected LogEntry2(@NonNull String logType, @NonNull LogLevel logLevel, @NonNull String body,
                   @NonNull String transactionId, @Nullable Map<String, Object> userFields) {
        // Fixed fields sit in a new map. createTime is taken at construction, which happens in
        // Builder.build(), not when the builder was created.
        this.fields = new HashMap<>();
        this.fields.put("logType", logType);
        this.fields.put("logLevel", logLevel.getName());
        this.fields.put("body", body);
        this.fields.put("createTime", System.currentTimeMillis());
        this.fields.put("transactionID", transactionId);
        // The builder's map is stored without copying, so a builder reused after build() shares
        // userFields with the entry.
        this.userFields = userFields;
    }

    /**
     * Copy constructor.
     *
     * @param other The other instance of {@code LogEntry}.
     */
    protected LogEntry2(@NonNull LogEntry2 other) {
        // Copies both maps shallowly. The values themselves are shared with the source entry.
        this.fields = new HashMap<>(other.fields);
        if (other.userFields != null) {
            userFields = new HashMap<>(other.userFields);
        }
    }

    /**
     * Returns the live map, so changes made by the caller change this entry.
     */
    public Map<String, Object> getFields() {
        return fields;
    }

    /**
     * Create a Builder instance.
     *
     * @return A Builder instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Retrieve the log level that corresponds to given log entry.
     *
     * @return A log level that corresponds to given log entry.
     */
    @NonNull
    public LogLevel getLogLevel() {
        String logLevel = (String) fields.get("logLevel");
        // Throws when a field set with setField has replaced logLevel with a name that is not
        // registered. A non-String value there fails the cast.
        return LogLevel.fromName(logLevel);
    }

    /**
     * Retrieve the log message.
     *
     * @return The log message.
     */
    @Nullable
    public String getBody() {
        return (String) fields.get("body");
    }

    /**
     * Retrieve the type of log entry.
     *
     * @return The type of log entry.
     */
    @Nullable
    public String getLogType() {
        return (String) fields.get("logType");
    }

    /**
     * Return the transaction id of the log entry.
     *
     * @return transaction identifier.
     */
    @Nullable
    public String getTransactionId() {
        return (String) fields.get("transactionID");
    }

    /**
     * Retrieve user fields.
     *
     * @return user fields.
     */
    @Nullable
    public Map<String, Object> getUserFields() {
        return userFields;
    }

    /**
     * Add the value of field to given log entry.
     * <p>
     * Entry fields can be used to attach additional log-record information.
     *
     * @param name The Name of the field to add.
     * @param value The value of field to add.
     */
    public void setField(@NonNull String name, @Nullable Object value) {
        // Can overwrite the built-in keys such as logLevel or createTime, and no conversion is
        // applied.
        fields.put(name, value);
    }

    @Override
    public String toString() {
        try {
            JSONObject replicate = new JSONObject(fields);
            JSONObject userJson = null;
            if (userFields != null) {
                JsonMapper mapper = new JsonMapper(userFields);
                userJson = mapper.getJsonObject();
            }
            // putOpt skips the key when userJson is null, so entries without user fields have no
            // userFields key in the output.
            return replicate.putOpt("userFields", userJson).toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Falls back to the default Object text when JSON conversion fails.
        return super.toString();
    }

    /**
     * Helper class for creating an instance of {@code LogEntry}.
     */
    public static final class Builder {
        /**
         * The defaults make build() succeed with no setters called: type NORMAL, level NONE, an
         * empty body and a random UUID.
         */
        private String logType = "NORMAL";
        private LogLevel logLevel = LogLevel.NONE;
        private String body = "";
        private Map<String, Object> userFields = null;
        /**
         * The UUID is generated once per builder, so entries built from the same builder share a
         * transaction ID unless it is set again.
         */
        private String transactionId = UUID.randomUUID().toString();

        /**
         * Class constructor.
         */
        private Builder() {
            super();
        }

        /**
         * Create a {@code LogEntry} instance using this builder.
         *
         * @return An instance of {@code LogEntry}.
         * @throws NullPointerException     If parameters are {@code null}.
         * @throws IllegalArgumentException If parameters are invalid value.
         */
        public LogEntry2 build() {
            Preconditions.checkNotNullOrEmpty(logType, "Log type cannot be null or empty.");
            Preconditions.checkNotNull(logLevel, "Log level cannot be null.");
            Preconditions.checkNotNull(body, "Log message cannot be null.");
            Preconditions.checkNotNullOrEmpty(transactionId, "Log transaction id cannot be null or empty.");
            return new LogEntry2(logType, logLevel, body, transactionId, userFields);
        }

        /**
         * Set a {@link LogLevel} instance.
         *
         * @param logLevel Log level.
         * @return Builder.
         */
        public Builder setLogLevel(LogLevel logLevel) {
            // The setters ignore null, and empty strings too for type and ID, so the previous or
            // default value is kept instead of failing later in build().
            if (logLevel != null) {
                this.logLevel = logLevel;
            }
            return this;
        }

        /**
         * Set a log message.
         *
         * @param message A log message.
         * @return Builder.
         */
        public Builder setBody(String message) {
            if (message != null) {
                this.body = message;
            }
            return this;
        }

        /**
         * Set a log type.
         *
         * @param logType Log type.
         * @return Builder.
         */
        public Builder setLogType(String logType) {
            if (logType != null && logType.isEmpty() == false) {
                this.logType = logType;
            }
            return this;
        }

        /**
         * Set a transaction id.
         *
         * @param transactionId Transaction id.
         * @return Builder.
         */
        public Builder setTransactionId(String transactionId) {
            if (transactionId != null && transactionId.isEmpty() == false) {
                this.transactionId = transactionId;
            }
            return this;
        }

        /**
         * Set the field of log entry.
         *
         * @param userFields The fields of user.
         * @return Builder.
         */
        public Builder addUserFields(Map<String, Object> userFields) {
            if (userFields != null && userFields.isEmpty() == false) {
                if (this.userFields == null) {
                    this.userFields = new HashMap<>();
                }

                // Calls merge, and later values replace earlier ones that have the same key.
                this.userFields.putAll(userFields);
            }
            return this;
        }
    }
}
