/*
 * Application subclass that builds process-wide singletons at startup and exposes them through
 * public static fields, so any class can reach the preferences, the managers, the JSON mapper, the
 * image loader and the Steam community REST client. onCreate fills these fields in a fixed order:
 * the context and mapper first, then the preferences, then the managers, then the item watcher,
 * the image loader, the cookie handler and the REST client. The static fields stay null until
 * onCreate has run. The class also holds a broadcast helper, the current game ID and mode, and
 * analytics helpers that share one lazily created tracker.
 */
package co.fentavan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import co.fentavan.managers.ItemManager;
import co.fentavan.managers.ItemPriceManager;
import co.fentavan.managers.SchemaManager;
import co.fentavan.managers.TabManager;
import co.fentavan.managers.UserManager;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import retrofit.RestAdapter;

public class Fentavan extends Application {

    public static final int GAME_ID_TF2 = 440;

    public static final int MODE_TF2 = 0;
    public static final int MODE_DOTA2 = 1;
	public static final int MODE_STEAM = 2;
    private static int mode;

    public static Context context;
    public static ImageLoader imageloader;
    public static final String BROADCAST_ACTION = "co.fentavan.broadcast";
    public static Intent broadcastIntent = new Intent(BROADCAST_ACTION);
	public static SharedPreferences.Editor prefEdit;
	public static SharedPreferences pref;
	public static TabManager tabManager;
	public static ItemManager itemManager;
	public static ItemPriceManager itemPriceManager;
	public static UserManager userManager;
    public static SchemaManager schemaManager;
    public static ItemWatcher itemWatcher;

	public static ObjectMapper mapper;
    public static CookieManager cookieManager;
    public static SteamCommunityService steamComm;

    @Override
    public void onCreate() {
		super.onCreate();

        // Keeps a context already stored in the static field; otherwise it uses the application
        // context, which outlives any activity.
        if(context == null)
            context = getApplicationContext();

        mapper = new ObjectMapper();

        // JSON written by this mapper leaves out null fields; the same mapper is also handed to
        // the REST converter below.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        pref = context.getSharedPreferences("Fentavan_", MODE_PRIVATE);
        prefEdit = pref.edit();
		// The mode persists across launches under the "mode" key and falls back to MODE_TF2 when
		// it is unset.
		mode = pref.getInt("mode", MODE_TF2);
        setGameID(GAME_ID_TF2);

        // The item watcher built below registers itself with userManager and itemManager in its
        // constructor, so both must exist before it.
        userManager = UserManager.initialize(context);
		itemManager = new ItemManager(context);
		itemPriceManager = new ItemPriceManager(getBaseContext());
		// Prices load in the background, and onCreate carries on without waiting for them.
		itemPriceManager.loadPricesAsync();
        schemaManager = new SchemaManager();
        schemaManager.loadSchemaFromFile(GAME_ID_TF2, true);

        itemWatcher = new ItemWatcher(context);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .showImageForEmptyUri(R.drawable.unknown_icon)
                .showImageOnFail(R.drawable.unknown_icon)
                .delayBeforeLoading(30)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration imageloaderconfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(Runtime.getRuntime().availableProcessors() / 2 + 1)
                .defaultDisplayImageOptions(options)
                .build();


        imageloader = ImageLoader.getInstance();
        imageloader.init(imageloaderconfig);

		UserManager.initialize(getApplicationContext());

        cookieManager = new CookieManager();
        // Accepts every cookie and installs this manager as the default CookieHandler, so
        // connections that consult the default handler share one cookie store.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        // Retrofit builds an implementation of SteamCommunityService whose calls go to this host
        // and whose responses are decoded with the shared Jackson mapper.
        steamComm = new RestAdapter.Builder()
                .setEndpoint("https://steamcommunity.com")
                .setConverter(new JacksonConverter(mapper)).build()
                .create(SteamCommunityService.class);

    }

    public static Context getContext() {
        return context;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Each call reuses the one static broadcastIntent, overwriting its two extras before sending
     * it with the co.fentavan.broadcast action.
     */
    public static void broadcastEvent(String event_trigger, int event) {
        Intent i = broadcastIntent;
        i.putExtra("event_trigger", event_trigger);
        i.putExtra("event", event);
        context.sendBroadcast(i);
    }

    public static int gameid;

    public static void setGameID(int gameID) {
        gameid = gameID;
    }

    public static int getGameID() {
        return gameid;
    }

    private Tracker mTracker;
    /**
     * Synchronized so that concurrent first calls create only one tracker; later calls return the
     * cached one.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker_analytics);
        }
        return mTracker;
    }

    /**
     * The screen name is the fragment's simple class name, and the fragment must be attached,
     * since its activity supplies the application.
     */
    public static void sendScreenView(Fragment fragment) {
        Fentavan application = (Fentavan) fragment.getActivity().getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName(fragment.getClass().getSimpleName());
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void sendScreenName(Activity act, String name) {
        Fentavan application = (Fentavan) act.getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void sendEvent(Activity act, String category, String action, String label, long value) {
        Fentavan application = (Fentavan) act.getApplication();
        Tracker mTracker = application.getTracker();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    /**
     * Returns true only when the build flavor is exactly "free".
     */
    public static boolean isFreeVersion() {
        if("free".equals(BuildConfig.FLAVOR)) {
            return true;
        }
        return false;
    }
}
