/*
 * Applies the stored language choice to the app's resources and then maps the resulting locale to
 * one of the LanguageType values. An empty or unknown choice leaves the current locale as it is,
 * so the system language decides. Any language not matched falls back to ENGLISH_K.
 */
package com.velleno.q_100.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's language: the one chosen in LanguageActivity (pref local_language) is applied first,
 * then the language is read from the current configuration's locale.
 */
public class LanguageTypeUtils {

    public enum LanguageType {
        SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, ENGLISH_K, JAPAN, TURKEY, GERMAN, ITALIAN, VIETNAMESE,
        KOREAN, FRANCE, PORTUGUESE, THAI, SPANISH, POLISH, INDONESIAN
    }

    /** The country codes LanguageActivity stores for its other rows, and the language of each. */
    private static final List<String> COUNTRIES = Arrays.asList("JP", "TR", "DE", "IT", "VN", "KR", "FR", "PT", "TH", "ES", "PL", "ID");
    /**
     * Parallel to COUNTRIES: one index gives both a country code and its language, so the two
     * lists must change together.
     */
    private static final String[] LANGUAGES = {"ja", "tr", "de", "it", "vi", "ko", "fr", "pt", "th", "es", "pl", "in"};

    public static LanguageType initLanguageActivity(Context context) {
        String chosen = context.getSharedPreferences("P2PViewCam", Context.MODE_PRIVATE).getString("local_language", "");
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        if ("CN".equals(chosen)) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("TW".equals(chosen)) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        } else if ("UK".equals(chosen)) {
            configuration.locale = Locale.ENGLISH;
        } else if (COUNTRIES.contains(chosen)) {
            // For example, "DE" is at index 2, which gives Locale("de", "DE") and later GERMAN.
            configuration.locale = new Locale(LANGUAGES[COUNTRIES.indexOf(chosen)], chosen);
        }
        // Pushes the changed locale into the resources so that strings loaded afterwards use it.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Locale locale = configuration.locale;
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            // zh-CN and zh-SG write simplified characters, zh-TW/HK/MO traditional ones
            String country = locale.getCountry();
            // Any other zh country, including an empty one, falls through to SIMPLIFIED_CHINESE.
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return LanguageType.TRADITIONAL_CHINESE;
            }
            return LanguageType.SIMPLIFIED_CHINESE;
        }
        if ("ja".equals(language)) return LanguageType.JAPAN;
        if ("tr".equals(language)) return LanguageType.TURKEY;
        if ("de".equals(language)) return LanguageType.GERMAN;
        if ("it".equals(language)) return LanguageType.ITALIAN;
        if ("vi".equals(language)) return LanguageType.VIETNAMESE;
        if ("ko".equals(language)) return LanguageType.KOREAN;
        if ("fr".equals(language)) return LanguageType.FRANCE;
        if ("pt".equals(language)) return LanguageType.PORTUGUESE;
        if ("th".equals(language)) return LanguageType.THAI;
        if ("es".equals(language)) return LanguageType.SPANISH;
        if ("pl".equals(language)) return LanguageType.POLISH;
        // Java has long reported Indonesian with the old code "in", while newer runtimes may
        // report "id", so both are matched.
        if ("in".equals(language) || "id".equals(language)) return LanguageType.INDONESIAN;
        // "UK" and any language without a case above end up here as ENGLISH_K.
        return LanguageType.ENGLISH_K;
    }
}
