package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;

/** Display language and localized strings: the SDK's default file, launching's languages, the game's choice. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseLanguageTest {

    /**
     * Waits for the completion callback of initialize and returns the same instance.
     */
    private static GamebaseLanguage load(GamebaseLanguage language, String displayLanguage) throws InterruptedException {
        AtomicBoolean loaded = new AtomicBoolean();
        language.initialize(RuntimeEnvironment.getApplication(), displayLanguage, () -> {
            loaded.set(true);
            return null;
        });
        StandInApp.await(loaded::get);
        return language;
    }

    /**
     * The launching language settings. Both codes are spliced in unescaped.
     */
    private static LaunchingInfo launchingWithLanguages(String defaultLanguage, String deviceLanguage) {
        return ValueObject.fromJson("{\"status\":{\"code\":200},\"launching\":{\"app\":{\"language\":"
                + "{\"defaultLanguage\":\"" + defaultLanguage + "\",\"deviceLanguage\":\"" + deviceLanguage + "\"}}}}",
                LaunchingInfo.class);
    }

    @Test
    public void loadsTheDefaultStringsInTheDeviceLanguage() throws Exception {
        // startApp gives a language instance that loads the SDK's own default string file.
        GamebaseLanguage language = load(StandInApp.startApp(), "en");

        assertEquals("en", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
        assertEquals("OK", language.getLocalizedStringValue("common_ok_button"));
        assertEquals("This account has been banned.", language.getLocalizedStringValue("ban_user_message"));
    }

    @Test
    public void fallsBackFromDisplayToDeviceToDefaultLanguageThenToTheKey() throws Exception {
        GamebaseLanguage language = new GamebaseLanguage();
        // "ja" is present in the strings but holds no keys. That is enough for it to stay the
        // display language below.
        language.setDefaultStringSourceInfoPair(new Pair<>(GamebaseStringSourceType.RAW,
                "{\"en\":{\"a\":\"A-en\",\"b\":\"B-en\"},\"ko\":{\"a\":\"A-ko\"},\"ja\":{}}"));
        load(language, "ja");
        language.onLaunchingInfoUpdate(launchingWithLanguages("en", "ko"));

        assertEquals("ja", language.getDisplayLanguageCode());
        // "a" is missing in "ja", so launching's device language "ko" supplies it. "b" is missing
        // in "ko" too, so the default "en" supplies it. "c" is in no language, so the key itself
        // comes back.
        assertEquals("A-ko", language.getLocalizedStringValue("a"));
        assertEquals("B-en", language.getLocalizedStringValue("b"));
        assertEquals("c", language.getLocalizedStringValue("c"));
    }

    @Test
    public void aDisplayLanguageWithoutStringsFollowsLaunchingsDeviceLanguage() throws Exception {
        GamebaseLanguage language = new GamebaseLanguage();
        language.setDefaultStringSourceInfoPair(new Pair<>(GamebaseStringSourceType.RAW,
                "{\"en\":{\"a\":\"A-en\"},\"ko\":{\"a\":\"A-ko\"}}"));
        // "fr" has no strings at all, so launching's device language "ko" replaces it as the
        // display language.
        load(language, "fr");
        language.onLaunchingInfoUpdate(launchingWithLanguages("en", "ko"));
        assertEquals("ko", language.getDisplayLanguageCode());

        // A language the game sets itself is kept through later launching updates.
        language.setDisplayLanguageCode("en");
        language.onLaunchingInfoUpdate(launchingWithLanguages("en", "ko"));
        assertEquals("en", language.getDisplayLanguageCode());
        assertEquals("A-en", language.getLocalizedStringValue("a"));
    }
}
