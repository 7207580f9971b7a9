/*
 * Builds Android contexts and resources for a chosen locale, and maps short language IDs to Locale
 * objects. getLocale turns an ID string into a Locale. wrapLocale sets that locale on a copied
 * configuration and creates a context from it. getLocaleResource chains the two steps and hands
 * back only the new context's Resources. No state is kept between calls.
 */
package com.soldevel.passport.xdsdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * 国际化语言包
 */
public class LocaleConfigurationWrapper {

    /**
     * 国际化包装
     */
    public static Context wrapLocale(@NonNull Context context, @NonNull Locale locale) {
        Resources res = context.getResources();
        Configuration configuration = new Configuration(res.getConfiguration());
        // The chosen locale is written into a copy of this context's configuration, so the
        // context's own locale stays, and a new context is then built from that copy.
        configuration.setLocale(locale);
        return wrapConfiguration(context, configuration);
    }


    /**
     * Returns a separate context whose resources resolve strings for the given configuration; the
     * context passed in is left unchanged.
     */
    private static Context wrapConfiguration(Context context, Configuration configuration) {
        return context.createConfigurationContext(configuration);
    }


    /**
     * Creates a new configuration context on every call and returns only its Resources. For
     * example, getLocaleResource(ctx, getLocale("jp")) gives resources that resolve for Japanese
     * in Japan.
     */
    public static Resources getLocaleResource(Context context, Locale locale) {
        return wrapLocale(context, locale).getResources();
    }

    /**
     * 根据传来的字符串创建locale实例
     */
    public static Locale getLocale(@NonNull String langID) {
        // A null langID throws NullPointerException at the first equals, which matches the NonNull
        // annotation.
        Locale locale;

        // Matching is exact and case-sensitive, so "TW" or "en-US" fall through to the English
        // default. Several IDs share a result: "jp" and "ja" both give Japan, and "kr" and "ko"
        // both give Korea.
        if (langID.equals("tw")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (langID.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (langID.equals("jp")) {
            locale = Locale.JAPAN;
        } else if (langID.equals("ja")) {
            locale = Locale.JAPAN;
        } else if (langID.equals("kr")) {
            locale = Locale.KOREA;
        } else if (langID.equals("ko")) {
            locale = Locale.KOREA;
        } else if (langID.equals("vi")) {
            locale = new Locale("vi", "VN");
        } else if (langID.equals("th")) {
            locale = new Locale("th", "TH");
        } else if (langID.equals("cn")) {
            locale = Locale.CHINA;
        } else if (langID.equals("es")) {
            locale = new Locale("es", "ES");
        } else if (langID.equals("ru")) {
            locale = new Locale("ru", "RU");
        } else if (langID.equals("tr")) {
            locale = new Locale("tr", "TR");
        } else if (langID.equals("de")) {
            locale = new Locale("de", "DE");
        } else if (langID.equals("fr")) {
            locale = new Locale("fr", "FR");
        } else if (langID.equals("pt")) {
            locale = new Locale("pt", "PT");
        } else if (langID.equals("in")) {
            // "in" and "id" both build the same locale, with language "in" and country "ID".
            locale = new Locale("in", "ID");
        } else if (langID.equals("id")) {
            locale = new Locale("in", "ID");
        } else {
            // Any unlisted ID falls back to English, which has no country.
            locale = Locale.ENGLISH;
        }
        return locale;
    }
}
