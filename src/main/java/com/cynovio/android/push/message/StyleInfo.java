package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * <p>
 * 푸시 메시지의 스타일 정보 객체.<BR>
 * StyleInfo에는 푸시 메시지의 스타일 설정 유무를 표현한다.
 * </p>
 *
 */
public class StyleInfo implements Parcelable {

    private boolean useHtml;

    /**
     * <p>
     * 생성자
     * </p>
     *
     * @param useHtml html style 지정 여부
     *
     */
    public StyleInfo(boolean useHtml) {
        this.useHtml = useHtml;
    }

    /**
     * <p>
     * JSON 객체로 전달된 데이터를 파싱해서 객체를 생성한다.
     * </p>
     *
     * @param json json object
     *
     * @return StyleInfo
     */
    @Nullable
    public static StyleInfo fromJson(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        // The JSON key is "useHtmlStyle", not the field name. A missing key, or a value that is
        // neither a boolean nor the string "true"/"false", gives false.
        return new StyleInfo(json.optBoolean("useHtmlStyle"));
    }

    /**
     * <p>
     * Html 스타일 지정 여부를 반환한다.<BR>
     * true인 경우, Html 형식의 문자열을 표현한다.
     * </p>
     *
     * @return html 스타일 지정 여부
     */
    public boolean isUseHtml() {
        return useHtml;
    }

    /**
     * <p>푸시 스타일 정보 객체 문자열 변환</p>
     *
     * @return 푸시 스타일 정보 객체 문자열
     */
    @NonNull
    @Override
    public String toString() {
        return "StyleInfo{"
                + "useHtml='" + useHtml + '\''
                + '}';
    }

    /**
     * Parcelable 객체의 컨텐츠 설명
     *
     * @return 0
     *
     * @see Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 스타일 정보 객체를 parcel 객체에 기록
     *
     * @param dest 스타일 정보 객체를 저장하기 위한 Parcel 객체
     * @param flags 스타일 정보 객체의 속성 플래그
     *
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stored as an int, 1 or 0. The Parcel constructor treats only 1 as true, so both sides
        // must change together.
        dest.writeInt(this.useHtml ? 1 : 0);
    }

    /**
     * 스타일 정보 객체 생성을 위한 Parcel 생성자
     */
    public static final Creator<StyleInfo> CREATOR = new Creator<StyleInfo>() {
        public StyleInfo createFromParcel(Parcel source) {
            return new StyleInfo(source);
        }

        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    };

    /**
     * 스타일 정보 객체 생성을 위한 Parcel 기본 생성자
     *
     * @param parcel 스타일 정보 객체 생성을 위한 parcel 객체
     */
    private StyleInfo(Parcel parcel) {
        // Any value other than 1 reads as false.
        this.useHtml = parcel.readInt() == 1;
    }
}
