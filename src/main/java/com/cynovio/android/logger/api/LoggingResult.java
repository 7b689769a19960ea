/*
 * Parses the log server's JSON reply into the header's outcome. When the header reports success,
 * it also builds one LoggingResultItem per entry of body.data.resultList. All parsing runs in the
 * constructor, so a missing or wrongly typed required field throws JSONException and no object is
 * made. DefaultLoggingApi reports that as LoggingException code 9.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cynovio.android.util.JsonMapper;

/**
 * 로그 전송 결과를 나타내는 클래스
 */
public class LoggingResult {
    /**
     * The full parsed reply is kept only so that toString can print it.
     */
    private final JSONObject json;
    private final boolean successful;
    private final int resultCode;
    private final String resultMessage;
    @Nullable
    private List<LoggingResultItem> resultList;

    LoggingResult(@Nullable String body) throws JSONException {
        json = new JSONObject(body);
        JSONObject header = json.getJSONObject("header");

        // header 파싱
        successful = header.getBoolean("isSuccessful");
        resultCode = header.getInt("resultCode");
        resultMessage = header.getString("resultMessage");

        // body 파싱
        if (successful) {
            resultList = parseResultList(json);
        }
    }

    @NonNull
    private static List<LoggingResultItem> parseResultList(@NonNull JSONObject json) throws JSONException {
        // Each level is required, so a missing body, data or resultList throws instead of giving
        // an empty list. An empty resultList array gives an empty list.
        JSONObject body = json.getJSONObject("body");
        JSONObject data = body.getJSONObject("data");
        JSONArray resultList = data.getJSONArray("resultList");

        List<LoggingResultItem> out = new ArrayList<>();

        for (int i = 0; i < resultList.length(); ++i) {
            JSONObject result = resultList.getJSONObject(i);

            int code = result.getInt("resultCode");
            String message = result.getString("resultMessage");

            // Extras are built from the whole entry object, resultCode and resultMessage included,
            // not only from its other fields.
            Map<String, Object> extras = new JsonMapper(result).asMap();

            out.add(new LoggingResultItem(code, message, extras));
        }

        return out;
    }

    /**
     * 헤더 isSuccessful 값을 반환한다.
     *
     * @return 성공 여부
     */
    public boolean isSuccessful() {
        return successful;
    }

    /**
     * 헤더의 resultCode 값을 반환한다.
     *
     * @return resultCode 값
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * 헤더의 resultMessage 값을 반환한다.
     *
     * @return resultMessage 값
     */
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * 로그 전송 결과 정보를 반환한다.
     *
     * @return 로그 전송 결과 정보
     */
    @Nullable
    public List<LoggingResultItem> getResultList() {
        return resultList;
    }

    @Override
    public String toString() {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fallback prints the same JSON without indentation.
        return json.toString();
    }
}
