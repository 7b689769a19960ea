package com.pridalio.android.gamebase.base.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONObject;

/**
 * 푸시 설정 정보를 다루는 POJO 클래스
 *
 */
public class PushConfiguration extends ValueObject {
	private static final String MANDATORY_PUSH_KEY = "pushEnabled";
	private static final String TERMS_PUSH_KEY = "agreePush";

	/**
	 * 푸시 발송 여부. {@code true}면 푸시 수신 가능
	 */
	public boolean pushEnabled;

	/**
	 * 광고성정보수신동의 여부. {@code true}면 푸시 수신 가능
	 */
	public boolean adAgreement;

	/**
	 * 광고성정보수신동의 이브닝팩 수신 여부. {@code true}면 푸시 수신 가능
	 */
	public boolean adAgreementNight;

	/**
	 * 수신 메시지 번역 대상 언어 코드
	 */
	@Nullable
	public String displayLanguageCode;


	/**
	 * 푸시 설정 정보를 생성하기 위한 Builder 객체를 반환한다.
	 *
	 * @return 설정 정보를 만들기 위한 Builder 객체 반환
	 */
	public static Builder newBuilder() {
		return new Builder();
	}

	public static Builder newBuilder(final boolean pushEnabled, final boolean adPush, final boolean adPushAtNight) {
		return new Builder(pushEnabled, adPush, adPushAtNight);
	}

	/**
	 * JSON 데이터로부터 Push 설정 정보를 가져옵니다.
	 * <p>
	 * Key 값으로 전체 푸시 수신 여부인 {@code "pushEnabled"}, {@code "agreePush"} 또는 두 값 모두 포함하는 JSON 데이터만 정상적으로 파싱됩니다.
	 *
	 * @param pushConfigurationInJson JSON 문자열로 작성된 Push 설정
	 * @return Push 설정 정보
	 */
	@Nullable
	public static PushConfiguration from(@Nullable String pushConfigurationInJson) {
		if (pushConfigurationInJson == null) {
			return null;
		}

		JSONObject pushConfigurationJson;
		try {
			pushConfigurationJson = new JSONObject(pushConfigurationInJson);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("PushConfiguration", "PushConfiguration.from(" + pushConfigurationInJson + ")\n : " +e.getMessage());
			return null;	// Invalid Push configuration error
		}

		// The "agreePush" key takes precedence over "pushEnabled": when it is present, push is
		// forced on and other keys, including the language code, are ignored.
		if (pushConfigurationJson.has(TERMS_PUSH_KEY)) {
			Builder pushConfigurationBuilder = PushConfiguration.newBuilder(true, false, false);
			String agreePush;
			try {
				// A non-string value that cannot be coerced returns null here rather than a
				// default configuration.
				agreePush = pushConfigurationJson.getString(TERMS_PUSH_KEY);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.w("PushConfiguration", "PushConfiguration.from(" + pushConfigurationInJson + ")\n : " + e.getMessage());
				return null;
			}

			// Matching is case-insensitive; any other value, such as "NONE", leaves both ad flags
			// false.
			if (agreePush.equalsIgnoreCase("DAY")) {
				pushConfigurationBuilder.enableAdAgreement(true);
			} else if (agreePush.equalsIgnoreCase("NIGHT")) {
				pushConfigurationBuilder.enableAdAgreementNight(true);
			} else if (agreePush.equalsIgnoreCase("ALL")) {
				pushConfigurationBuilder.enableAdAgreement(true).enableAdAgreementNight(true);
			}
			return pushConfigurationBuilder.build();
		} else if (!pushConfigurationJson.has(MANDATORY_PUSH_KEY)) {
			return null;
		}

		try {
			// Reparses the original string; fields absent from the JSON keep their defaults.
			return ValueObject.fromJson(pushConfigurationInJson, PushConfiguration.class);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w("PushConfiguration", "PushConfiguration.from(" + pushConfigurationInJson + ")\n : " + e.getMessage());
			return null;	// Invalid Push configuration error
		}
	}

	/**
	 * JSON 데이터로부터 Push 설정 정보를 가져옵니다.
	 *
	 * @param gamebaseDataContainer 게임베이스 푸시 설정을 갖고있는 데이터 컨데이너
	 * @return Push 설정 정보
	 * @see #from(String)
	 */
	@Nullable
	public static PushConfiguration from(@Nullable GamebaseDataContainer gamebaseDataContainer) {
		if (gamebaseDataContainer == null) {
			return null;
		}

		// Delegates to the string overload, so a container whose data is null also yields null.
		return PushConfiguration.from(gamebaseDataContainer.getData());
	}

	/**
	 * 푸시 설정을 초기화한다.
	 *
	 * @param pushEnabled 전체 푸시 수신 여부
	 * @param adPush 광고성정보수신동의 여부
	 * @param adPushAtNight 광고성정보수신동의 이브닝팩 수신 여부
	 */
	public PushConfiguration(boolean pushEnabled, boolean adPush, boolean adPushAtNight) {
		initialize(pushEnabled, adPush, adPushAtNight, null);
	}

	/**
	 * 푸시 설정을 초기화한다.
	 *
	 * @param pushEnabled 전체 푸시 수신 여부
	 * @param adPush 광고성정보수신동의 여부
	 * @param adPushAtNight 광고성정보수신동의 이브닝팩 수신 여부
	 * @param displayLanguageCode 메시지 번역 대상 언어 코드
	 */
	public PushConfiguration(boolean pushEnabled, boolean adPush, boolean adPushAtNight, String displayLanguageCode) {
		initialize(pushEnabled, adPush, adPushAtNight, displayLanguageCode);
	}

	/**
	 * Package-private and shared by both public constructors so every field, including the
	 * language code, is always assigned.
	 */
	void initialize(final boolean pushEnabled, final boolean adPush, final boolean adPushAtNight, @Nullable final String displayLanguageCode) {
		this.pushEnabled = pushEnabled;
		this.adAgreement = adPush;
		this.adAgreementNight = adPushAtNight;
		this.displayLanguageCode = displayLanguageCode;
	}

	/**
	 * Left for reflective deserialization in ValueObject.fromJson.
	 */
	private PushConfiguration() {
	}

	private PushConfiguration(@NonNull final Builder builder) {
		pushEnabled = builder.pushEnabled;
		adAgreement = builder.adAgreement;
		adAgreementNight = builder.adAgreementNight;
		displayLanguageCode = builder.displayLanguageCode;
	}

	public static class Builder {
		private boolean pushEnabled;
		private boolean adAgreement;
		private boolean adAgreementNight;
		/**
		 * Stays null unless set; a null code is passed through to the built configuration.
		 */
		private String displayLanguageCode = null;

		public Builder enablePush(boolean pushEnabled) {
			this.pushEnabled = pushEnabled;
			return this;
		}

		public Builder enableAdAgreement(boolean adAgreement) {
			this.adAgreement = adAgreement;
			return this;
		}

		public Builder enableAdAgreementNight(boolean adAgreementNight) {
			this.adAgreementNight = adAgreementNight;
			return this;
		}

		public Builder setDisplayLanguageCode(String displayLanguageCode) {
			this.displayLanguageCode = displayLanguageCode;
			return this;
		}

		public PushConfiguration build() {
			return new PushConfiguration(this);
		}

		/**
		 * All flags start false, so newBuilder() without arguments produces a push-disabled
		 * configuration until enablePush is called.
		 */
		private Builder() {}

		private Builder(final boolean pushEnabled, final boolean adPush, final boolean adPushAtNight) {
			this.pushEnabled = pushEnabled;
			this.adAgreement = adPush;
			this.adAgreementNight = adPushAtNight;
		}
	}
}
