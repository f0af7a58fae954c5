/*
 * Sets up the app's process-wide singletons once at start-up, then tracks activity lifecycle
 * events. onCreate runs in a fixed order: optional crash reporting, the ORM database for three
 * entity classes, up to eight custom typefaces, the account service, the image manager, and the
 * ManifestRepository's URLs, HTTP client and DAOs. After that it resets and reloads AppConfig's
 * caches, filters, settings, navigation, languages, tag lists and sections, and configures
 * NotificationHelper only when a PushManager is available. Finally it registers itself for
 * activity callbacks, which keep PushManager's current activity and a pause timestamp up to date.
 */
package com.selsaria.tci.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.elnobex.core.business.DatabaseHelper;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.data.pojo.TCINote;
import com.selsaria.tci.core.data.pojo.TCIPoi;
import com.selsaria.tci.core.data.pojo.TCIPoiManifestChunk;
import com.selsaria.tci.core.push.PushNotificationBackActivity;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.FontManager;
import unnamed.HttpClient;
import unnamed.ImageFileManager;
import unnamed.ManifestRepository;
import unnamed.NotificationHelper;
import unnamed.PushBundleListener;
import unnamed.PushManager;
import unnamed.PushTokenListener;

public class TCIApplication
    extends MultiDexApplication
    implements Application.ActivityLifecycleCallbacks
{

    /**
     * Null until the first resume; each resume replaces it with a fresh AtomicLong holding -1, and
     * each pause stores the wall-clock time in it. The pause callback dereferences it, so it
     * relies on a resume having run first.
     */
    private AtomicLong pausedAtMillis;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Crash reporting only for signed release builds
        if(getResources().getBoolean(R.bool.isSignedRelease))
        {
            // Registers the Crashlytics kit with Fabric; when the isSignedRelease resource is
            // false, no crash reporter is set up at all.
            Fabric.with(this, new Crashlytics());
        }

        // Setup state
        pausedAtMillis = null;

        // Setup database
        DatabaseHelper.initDatabase(
            new Class[] {
                TCIPoiManifestChunk.class,
                TCIPoi.class,
                TCINote.class
            }
        );

        // Setup typefaces
        Context context = getApplicationContext();
        // Each of the eight blocks below reads an asset path from a string resource and loads a
        // typeface only if that asset exists, so a missing file just leaves its FontFamily key out
        // of the map. Primary styles 1 to 4 go to Custom1 to Custom4, and secondary styles 1 to 4
        // go to Custom5 to Custom8.
        String fontFile;
        /* Primary font */
        fontFile = getString(R.string.cfg_font_primary_style_1);
        if(AppUtils.assetExists(context,fontFile))
        {
            FontManager.getInstance().typefaces.put(
                FontManager.FontFamily.Custom1,
                FontManager.loadTypeface(context,fontFile)
            );
        }
        fontFile = getString(R.string.cfg_font_primary_style_2);
        if(AppUtils.assetExists(context,fontFile))
        {
            FontManager.getInstance().typefaces.put(
                FontManager.FontFamily.Custom2,
                FontManager.loadTypeface(context,fontFile)
            );
        }
        fontFile = getString(R.string.cfg_font_primary_style_3);
        if(AppUtils.assetExists(context,fontFile))
        {
            FontManager.getInstance().typefaces.put(
                FontManager.FontFamily.Custom3,
                FontManager.loadTypeface(context,fontFile)
            );
        }
        fontFile = getString(R.string.cfg_font_primary_style_4);
        if(AppUtils.assetExists(context,fontFile))
        {
            FontManager.getInstance().typefaces.put(
                FontManager.FontFamily.Custom4,
                FontManager.loadTypeface(context,fontFile)
            );
        }
        /* Secondary font */
        fontFile = getString(R.string.cfg_font_secondary_style_1);
        if(AppUtils.assetExists(context,fontFile))
        {
            FontManager.getInstance().typefaces.put(
                FontManager.FontFamily.Custom5,
                FontManager.loadTypeface(context,fontFile)
            );
        }
        fontFile = getString(R.string.cfg_font_secondary_style_2);
        if(AppUtils.assetExists(context,fontFile))
        {
            FontManager.getInstance().typefaces.put(
                FontManager.FontFamily.Custom6,
                FontManager.loadTypeface(context,fontFile)
            );
        }
        fontFile = getString(R.string.cfg_font_secondary_style_3);
        if(AppUtils.assetExists(context,fontFile))
        {
            FontManager.getInstance().typefaces.put(
                FontManager.FontFamily.Custom7,
                FontManager.loadTypeface(context,fontFile)
            );
        }
        fontFile = getString(R.string.cfg_font_secondary_style_4);
        if(AppUtils.assetExists(context,fontFile))
        {
            FontManager.getInstance().typefaces.put(
                FontManager.FontFamily.Custom8,
                FontManager.loadTypeface(context,fontFile)
            );
        }

        // Setup Gigya
        AccountManager.init(getApplicationContext(), getResources().getString(R.string.cfg_gigya_api_key));

        // Setup image managers
        ImageFileManager.getInstance().setup(getApplicationContext());

        // Setup data managers
        ManifestRepository dataSvc = ManifestRepository.getInstance();
        Context appContext = getApplicationContext();
        String baseUrl = appContext.getString(R.string.cfg_base_url);
        // The endpoints are joined to the base URL by plain concatenation with no separator added,
        // so the resource values themselves must supply any slash between them.
        dataSvc.bootstrapUrl = baseUrl + appContext.getString(R.string.cfg_poi_manifest_endpoint);
        dataSvc.settingsUrl = baseUrl + appContext.getString(R.string.cfg_settings_endpoint);
        dataSvc.httpClient = new HttpClient.Builder().build();
        // The DAOs fetched here are for the same three entity classes passed to initDatabase
        // above, and that call runs first.
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
        dataSvc.manifestChunkDao = dbHelper.getIntDao(TCIPoiManifestChunk.class);
        dataSvc.poiDao = dbHelper.getIntDao(TCIPoi.class);
        dataSvc.noteDao = dbHelper.getIntDao(TCINote.class);

        // Initialize AppConfig
        AppConfig appCfg = AppConfig.getInstance();
        Context appHelperContext = getApplicationContext();
        // Clear cache
        appCfg.sortFieldBySection = new HashMap<>();
        // Replacing every map with a new empty one drops whatever the AppConfig singleton held
        // before, so loadSettings and loadSections below start from empty sort, cache, selection
        // and filter state.
        appCfg.defaultSortFieldBySection = new HashMap<>();
        appCfg.sectionCache = new HashMap<>();
        appCfg.selectedValueKeys = new HashMap<>();
        // Reset filters
        appCfg.switchFilters = new HashMap<>();
        appCfg.listFilterValues = new HashMap<>();
        appCfg.loadSettings(appHelperContext);
        // Read navigation tree
        appCfg.loadNavigationTree(appHelperContext);
        appCfg.loadLanguages(appHelperContext);
        // Each tag list is parsed from a JSON file bundled in the app's assets, one file per list,
        // and stored on AppConfig before loadSections runs.
        appCfg.adTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "additionalData.json")
        );
        appCfg.csnTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "cuisines.json")
        );
        appCfg.dayTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "openingDays.json")
        );
        appCfg.priceTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "pricing.json")
        );
        appCfg.prizeTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "prizes.json")
        );
        appCfg.rateFilterTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "ratingFilters.json")
        );
        appCfg.rateTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "ratings.json")
        );
        appCfg.routeTypeTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "routeTypes.json")
        );
        appCfg.serviceTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "services.json")
        );
        appCfg.subtypeTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "subtypes.json")
        );
        appCfg.tagTags = AppConfig.TagItem.parseTags(
            appHelperContext,
            ImageFileManager.readAssetText(appHelperContext, "tags.json")
        );
        // Load sections
        appCfg.loadSections(appHelperContext);

        // Notifications setup
        Context notificationContext = getApplicationContext();
        // A null result from getInstance means push is unavailable, and NotificationHelper is then
        // left unconfigured; the listeners below wrap the static PushManager.instance.
        if(PushManager.getInstance(notificationContext) != null)
        {
            NotificationHelper notificationSvc = NotificationHelper.getInstance(notificationContext);
            notificationSvc.targetActivity = PushNotificationBackActivity.class;
            notificationSvc.bundleListener = new PushBundleListener(PushManager.instance);
            notificationSvc.tokenListener = new PushTokenListener(PushManager.instance);
            // Start with the current time
            notificationSvc.notificationId                          = (int)System.currentTimeMillis();
        }

        // Set up activity life cycle listener
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Only the resume, pause and stop callbacks do anything; the others are required by the
     * interface and are empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        if(pausedAtMillis == null)
        {
            pausedAtMillis = new AtomicLong(-1L);
        }
        // Whichever branch is taken, each resume leaves a new AtomicLong set to -1, marking the
        // app as not paused.
        pausedAtMillis = new AtomicLong(-1L);
        // Records the activity most recently resumed on the push manager, but only when one
        // exists.
        if(PushManager.instance != null)
        {
            PushManager.instance.currentActivity = activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // Stores the pause time; the next resume replaces the object, so the value lasts only
        // until then.
        pausedAtMillis.set(System.currentTimeMillis());

    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        // The identity check matters because Android resumes the next activity before it stops the
        // previous one. Clearing the field unconditionally would wipe out the activity that has
        // just been recorded as current.
        if(PushManager.instance != null && PushManager.instance.currentActivity == activity)
        {
            PushManager.instance.currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }

}
