package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <P>
 * 리치 메시지.<BR>
 * 전송 그룹, 큰 아이콘이미지, 대표 미디어 이미지 및 버튼을 표현한다.
 * </P>
 *
 */
public class RichMessage implements Parcelable {

    @Nullable
    private GroupInfo group;
    @Nullable
    private LargeIconInfo largeIcon;
    @Nullable
    private MediaInfo media;
    @Nullable
    private List<ButtonInfo> buttons;

    /**
     * <p>
     * 생성자
     * </p>
     *
     * @param group 전송 그룹 정보
     * @param largeIcon 큰 아이콘 이미지 정보
     * @param media 대표 미디어 이미지 정보
     * @param buttons 버튼 정보
     *
     */
    public RichMessage(@Nullable GroupInfo group, @Nullable LargeIconInfo largeIcon, @Nullable MediaInfo media, @Nullable List<ButtonInfo> buttons) {
        this.group = group;
        this.largeIcon = largeIcon;
        this.media = media;
        this.buttons = buttons;
    }

    /**
     * <p>
     * JSON 객체로 전달된 데이터를 파싱해서 객체를 생성한다.
     * </p>
     *
     * @param json json object
     *
     * @return RichMessage
     */
    @Nullable
    public static RichMessage fromJson(@Nullable JSONObject json) {
        if (json == null) {
            return null;
        }
        // A key that is present but holds something other than an object passes null to fromJson;
        // an absent key skips the call and leaves the field null.
        GroupInfo groupInfo = json.has("group") ? GroupInfo.fromJson(json.optJSONObject("group")) : null;
        LargeIconInfo largeIconInfo = json.has("largeIcon") ? LargeIconInfo.fromJson(json.optJSONObject("largeIcon")) : null;
        MediaInfo mediaInfo = json.has("media") ? MediaInfo.fromJson(json.optJSONObject("media")) : null;
        List<ButtonInfo> buttons = null;
        // A present "buttons" key always yields a list, possibly empty if the value is not an
        // array or no entry parses. Only an absent key leaves buttons null.
        if (json.has("buttons")) {
            JSONArray buttonsJson = json.optJSONArray("buttons");
            buttons = new ArrayList<>();
            if (buttonsJson != null) {
                for (int i = 0; i < buttonsJson.length(); i++) {
                    // Entries that are not objects, or that fromJson turns into null, are dropped,
                    // so list indexes need not match the JSON array's.
                    ButtonInfo b = ButtonInfo.fromJson(buttonsJson.optJSONObject(i));
                    if (b != null) {
                        buttons.add(b);
                    }
                }
            }
        }
        return new RichMessage(groupInfo, largeIconInfo, mediaInfo, buttons);
    }

    /**
     * <p>
     * 전송 그룹에 설정되어 있는 버튼 정보를 얻는다.<BR>
     * 전송 그룹에 설정되어 있는 버튼이 없을 경우 buttons는 null이다.<BR>
     * </p>
     *
     * @return buttons 버튼 정보
     */
    @Nullable
    public List<ButtonInfo> getButtons() {
        // The internal list is returned as is; changes made by the caller show up in this message.
        return this.buttons;
    }

    /**
     * <p>푸시 메시지를 전송한 전송 그룹에 설정되어 있는 그룹 정보를 얻는다.<BR>
     * 전송 그룹에 설정되어 있는 정보가 없을 경우 GroupInfo는 null이다.<BR>
     * </p>
     *
     * @return group 전송 그룹에 설정된 그룹 정보
     */
    @Nullable
    public GroupInfo getGroup() {
        return group;
    }

    /**
     * <p>푸시 전송 그룹에 설정되어 있는 큰 아이콘 정보를 얻는다.<BR>
     * 전송 그룹에 설정되어 있는 정보가 없을 경우 LargeIconInfo는 null이다.<BR>
     * </p>
     *
     * @return largeIcon 전송 그룹에 설정되어 있는 큰 아이콘 이미지 정보
     */
    @Nullable
    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    /**
     * <p>푸시 전송 그룹에 설정되어 있는 미디어 정보를 얻는다.<BR>
     * 전송 그룹에 설정되어 있는 정보가 없을 경우 MediaInfo는 null이다.<BR>
     * </p>
     *
     * @return media 전송 그룹에 설정되어 있는 미디어 정보
     */
    @Nullable
    public MediaInfo getMedia() {
        return media;
    }

    /**
     * <p>푸시 메시지 객체 문자열 변환</p>
     *
     * @return RichMessage 객체 문자열
     */
    @NonNull
    @Override
    public String toString() {
        return "RichMessage{"
                + "group=" + group
                + ", largeIcon=" + largeIcon
                + ", media=" + media
                + ", buttons=" + buttons
                + '}';
    }

    /**
     * 푸시 본문 객체를 Parcel 객체로 변환
     *
     * @param dest parcel 객체
     * @param flags flags
     *
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor. Reordering only one
        // side makes every later read take the wrong field.
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.largeIcon, flags);
        dest.writeParcelable(this.media, flags);
        // A null list is written as a -1 length marker, which the reading side turns into an empty
        // list rather than null.
        dest.writeTypedList(this.buttons);
    }

    /**
     * 메시지 객체 생성을 위한 Parcel 생성자
     */
    public static final Creator<RichMessage> CREATOR = new Creator<RichMessage>() {
        public RichMessage createFromParcel(Parcel source) {
            return new RichMessage(source);
        }

        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };

    /**
     * 파라미터로 입력받은 parcel 객체로 부터 메시지 객체 생성
     *
     * @param parcel 메시지 객체 생성을 위한 parcel 객체
     */
    protected RichMessage(Parcel parcel) {
        this.group = parcel.readParcelable(GroupInfo.class.getClassLoader());
        this.largeIcon = parcel.readParcelable(LargeIconInfo.class.getClassLoader());
        this.media = parcel.readParcelable(MediaInfo.class.getClassLoader());

        // After unparcelling, buttons is never null: a message whose buttons were null comes back
        // with an empty list, so getButtons differs before and after a Parcel round trip.
        this.buttons = new ArrayList<>();
        parcel.readTypedList(this.buttons, ButtonInfo.CREATOR);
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
}
