/*
 * Static factories that assemble each data repository from layered singletons, so callers get a
 * ready object without knowing the wiring. Each method returns whatever the outermost getInstance
 * returns. Methods that touch storage require a non-null context and throw NullPointerException on
 * null.
 */
package com.dortevia.autoclicker.data;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.dortevia.autoclicker.data.guide.source.GuideLoaderSingleton;
import com.dortevia.autoclicker.data.guide.source.impl.GuideResourceReader;
import com.dortevia.autoclicker.data.guide.source.impl.ResourceGuideLoader;
import com.dortevia.autoclicker.data.item.cache.CachedItemRepository;
import com.dortevia.autoclicker.data.item.cache.local.ExecutorItemRepository;
import com.dortevia.autoclicker.data.app.loader.AppLoaderImpl;
import com.dortevia.autoclicker.data.license.impl.LicenseProvider;
import com.dortevia.autoclicker.data.license.impl.LicenseSourceImpl;
import com.dortevia.autoclicker.data.prefs.PrefsStore;
import com.dortevia.autoclicker.data.prefs.SharedPrefsStore;
import com.dortevia.autoclicker.data.setting.source.SettingRepository;
import com.dortevia.autoclicker.data.setting.source.impl.SettingReader;
import com.dortevia.autoclicker.data.setting.source.impl.SettingSourceImpl;
import com.dortevia.autoclicker.util.AppExecutors;

public class Repositories {

    public static CachedItemRepository createItemRepository(Context context) {
        Preconditions.checkNotNull(context);
        // The item chain puts CachedItemRepository over ExecutorItemRepository over the Room
        // ItemDao, with a new AppExecutors passed alongside the DAO on each call.
        MainDatabase database = MainDatabase.getInstance(context);
        return CachedItemRepository.getInstance(ExecutorItemRepository.getInstance(new AppExecutors(), database.getItemDao()));
    }

    public static AppLoaderImpl createLicenseRepository() {
        // LicenseProvider is wrapped in LicenseSourceImpl, and that in AppLoaderImpl. No context
        // is needed.
        return AppLoaderImpl.getInstance(LicenseSourceImpl.getInstance(LicenseProvider.getInstance()));
    }

    public static PrefsStore createSettingsRepository(Context context) {
        Preconditions.checkNotNull(context);
        return SharedPrefsStore.getInstance(context);
    }

    /**
     * The setting chain and the guide chain below share one shape: a reader, then a source, then
     * the outward-facing repository.
     */
    public static SettingRepository createSettingItemRepository() {
        return SettingRepository.getInstance(SettingSourceImpl.getInstance(SettingReader.getInstance()));
    }

    public static GuideLoaderSingleton createGuideRepository() {
        return GuideLoaderSingleton.getInstance(ResourceGuideLoader.getInstance(GuideResourceReader.getInstance()));
    }

}
