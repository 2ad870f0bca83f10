/*
 * Keeps a fixed catalogue of watch apps and answers questions about it for whichever app is
 * running, which is identified by Context.getPackageName(). The static initializer builds ALL_APPS
 * once. Every static query scans that array in declaration order, so the array's order sets the
 * order of the returned lists. getThisApp maps the running package to its App entry, and most
 * queries start from that entry's collection to group, order or filter the other entries. Each App
 * reads its own what's-new and features text from bundled assets when asked. Every method body is
 * wrapped so that, while the toggle flags are set, the method's arguments are passed to RT on
 * entry and on a throw, and the exception is then rethrown unchanged.
 */
package com.jalnetra.marketing;

import android.content.Context;
import android.text.TextUtils;

import com.jalnetra.googleapis.R;
import com.jalnetra.googleapis.inappbilling.GooglePlayInAppBillingService;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.FieldMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.OnEnterToggle;
import com.raldavio.runtime.OnThrowToggle;
import com.raldavio.runtime.RT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@ClassMetadata(clazz=833670076573252320L,container=833670076573252320L,user=true)
public class JalnetraWearApps {

	/**
	 * A static boolean defaults to false, so every onEnter call in this class is skipped until the
	 * flag is set.
	 */
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;

	/**
	 * Also defaults to false, so the catch blocks rethrow without calling onThrow unless this flag
	 * is set.
	 */
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	/**
	 * Holds one catalogue entry. The constructor sets the public fields, and the text getters read
	 * the assets named by the two path fields.
	 */
	@ClassMetadata(clazz=-3323135681284695685L,container=-3323135681284695685L,user=true)
	public static class App {

		@OnEnterToggle
		private static boolean $ON_ENTER_TOGGLE;

		@OnThrowToggle
		private static boolean $ON_THROW_TOGGLE;

		/**
		 * Read by the outer isReleased(Context, String). It is true for every entry in ALL_APPS.
		 */
		@FieldMetadata(field=362004756827940909L)
		public boolean isReleased;

		/**
		 * Stays null when the constructor receives anything other than a byte[] or a String.
		 */
		@FieldMetadata(field=-3842377282809266004L)
		public byte[] publicKey;

		/**
		 * A grouping label compared with equals. Entries with exactly the same string form one
		 * bundle.
		 */
		@FieldMetadata(field=1655814444928444008L)
		public String collection;

		/**
		 * A drawable resource id from R, returned by getAppIcon for the running app.
		 */
		@FieldMetadata(field=113829738640885047L)
		public int icon;

		/**
		 * The lookup key compared with Context.getPackageName() and with callers' arguments. The
		 * comparison is exact and case-sensitive.
		 */
		@FieldMetadata(field=-4040974458176796819L)
		public String packageName;

		@FieldMetadata(field=120209554434963121L)
		public String name;

		@FieldMetadata(field=-4148460813403704312L)
		public String description;

		/**
		 * An asset path relative to the asset root, opened through the Context's AssetManager on
		 * every call to getWhatsNewLines.
		 */
		@FieldMetadata(field=3227152025122150048L)
		public String newsAssetPath;

		/**
		 * Works like newsAssetPath, but getFeaturesLines reads it.
		 */
		@FieldMetadata(field=755323534514822624L)
		public String featuresPath;

		static {
			RT.onClassInit(App.class);
		}

		/**
		 * publicKey is typed Object so the table can pass either raw bytes or a string. A byte[]
		 * is stored as the same array reference, a String is converted through keyToBytes, and
		 * null or any other type leaves the field null.
		 */
		@MethodMetadata(method=4375858320953940384L)
		public App(boolean isReleased, String packageName, String collection, Object publicKey, int icon, String name, String description, String newsAssetPath, String featuresPath) {
			
// Catching Throwable and rethrowing it compiles without a throws clause because the body throws
// only unchecked exceptions. Callers therefore see the original exception type.
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-5804202191908341873L,null,new Object[]{new Boolean(isReleased),packageName,collection,publicKey,new Integer(icon),name,description,newsAssetPath,featuresPath});

			this.isReleased = isReleased;
			if(publicKey instanceof byte[]) {
				this.publicKey = (byte[])publicKey;
			} else if(publicKey instanceof String) {
				// Calls the outer class's private helper. If it throws while the table is being
				// built, the failure escapes the outer static initializer and initialization of
				// JalnetraWearApps fails.
				this.publicKey = keyToBytes((String)publicKey);
			}
			this.collection = collection;
			this.icon = icon;
			this.packageName = packageName;
			this.name = name;
			this.description = description;
			this.newsAssetPath = newsAssetPath;
			this.featuresPath = featuresPath;
		
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -5804202191908341873L, null, new Object[]{new Boolean(isReleased),packageName,collection,publicKey,new Integer(icon),name,description,newsAssetPath,featuresPath});
throw $raldavio_exception;}}
		

		/**
		 * Joins the lines with "\n" and adds no trailing newline. Because readLine strips line
		 * terminators, an asset holding "a\r\nb\n" gives "a\nb", and an empty or unreadable asset
		 * gives the empty string.
		 */
		@MethodMetadata(method=-185787557764999608L)
		public String getWhatsNewText(Context context) {
			
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-408379966306924780L,this,context);

			return TextUtils.join("\n", getWhatsNewLines(context));
		
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -408379966306924780L, this, context);
throw $raldavio_exception;}}

		
		/**
		 * Reopens and rereads the asset on each call, and nothing is cached. The reader uses the
		 * platform default charset because no charset is given to InputStreamReader.
		 */
		@MethodMetadata(method=-3447952150939290452L)
		public List<String> getWhatsNewLines(Context context) {
			
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(480283843676688880L,this,context);

			List<String> lines = new ArrayList<String>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(newsAssetPath)));
				String inputLine;
				// readLine returns null only at end of stream, so a final line without a
				// terminator is still added.
				while ((inputLine = in.readLine()) != null) {
					lines.add(inputLine);
				}
				in.close();
			} catch (IOException e) {
				// unreadable asset: return the lines read so far
			}
			return lines;
		
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, 480283843676688880L, this, context);
throw $raldavio_exception;}}

		
		/**
		 * Works the same way as getWhatsNewText, but the text comes from featuresPath.
		 */
		@MethodMetadata(method=-5376741086689332972L)
		public String getFeaturesText(Context context) {
			
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-4907597304014495840L,this,context);

			return TextUtils.join("\n", getFeaturesLines(context));
		
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -4907597304014495840L, this, context);
throw $raldavio_exception;}}

		
		/**
		 * Mirrors getWhatsNewLines step for step, but opens featuresPath.
		 */
		@MethodMetadata(method=-617472962832663072L)
		public List<String> getFeaturesLines(Context context) {
			
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(2982273538337445220L,this,context);

			List<String> lines = new ArrayList<String>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(featuresPath)));
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					lines.add(inputLine);
				}
				in.close();
			} catch (IOException e) {
				// unreadable asset: return the lines read so far
			}
			return lines;
		
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, 2982273538337445220L, this, context);
throw $raldavio_exception;}}

	}

	/**
	 * Filled once by the static block below with 18 entries: twelve in "Productivity" followed by
	 * six in "Instruments". The array order is the order that lookups and bundle lists follow.
	 */
	@FieldMetadata(field=1270585005921569464L)
	private static App[] ALL_APPS;

	static {
try {
		// Comes before the table is built, so RT.onClassInit sees the class before any App is
		// constructed.
		RT.onClassInit(JalnetraWearApps.class);
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(2620306243648965771L,null);

	// If any App constructor throws here, the catch rethrows, class initialization fails, and
	// later uses of JalnetraWearApps throw NoClassDefFoundError instead of retrying.
	ALL_APPS = new App[] {
			// @formatter:off
			new App(true, "com.jalnetra.wearmessages",
					"Productivity",
					new byte[]{},
					R.drawable.ic_launcher_messages, "Messages",
					"Message with keyboard via SMS/WhatsApp/Facebook/Hangouts on your watch",
					"whatsnew/wearmessages-whatsnew.txt", "features/wearmessages-features.txt"),
			new App(true, "com.jalnetra.wearphotos",
					"Productivity",
					new byte[]{},
					R.drawable.ic_launcher_photos, "Photo Gallery", 
					"Photo gallery on your smartwatch", 
					"whatsnew/wearphotos-whatsnew.txt",
					"features/wearphotos-features.txt"),
			new App(true, "com.jalnetra.wearmail",
					"Productivity",
					new byte[]{},
					R.drawable.ic_launcher_mail, "Mail Client for Gmail",
					"Full featured Gmail client for your smartwatch", 
					"whatsnew/wearmail-whatsnew.txt",
					"features/wearmail-features.txt"),
			new App(true, "com.jalnetra.wearbrowser",
					"Productivity",
					new byte[]{},
					R.drawable.ic_launcher_wib, "Web Browser", 
					"The internet, less than an arm's length away",
					"whatsnew/wearbrowser-whatsnew.txt",
					"features/wearbrowser-features.txt"),
			new App(true, "com.jalnetra.wearcalendar",
					"Productivity",
					new byte[]{},
					R.drawable.ic_launcher_calendar, "Calendar",
					"Full featured calendar for your smartwatch",
					"whatsnew/wearcalendar-whatsnew.txt",
					"features/wearcalendar-features.txt"),
			new App(true, "com.jalnetra.wearwifi",
					"Productivity",
					new byte[]{}, R.drawable.ic_launcher_wifi,
					"Wi-Fi Manager",
					"Standalone Wi-Fi manager for your watch",
					"whatsnew/wearwifi-whatsnew.txt",
					"features/wearwifi-features.txt"),
			new App(true, "com.jalnetra.weartube",
					"Productivity",
					new byte[]{}, R.drawable.ic_launcher_youtube,
					"Video Player for YouTube", 
					"Play videos on your watch, powered by YouTube",
					"whatsnew/weartube-whatsnew.txt",
					"features/weartube-features.txt"),
			new App(true, "com.jalnetra.wearweather",
					"Productivity",
					new byte[]{}, R.drawable.ic_launcher_weather,
					"Weather", 
					"View current weather and forecasts on your smartwatch",
					"whatsnew/wearweather-whatsnew.txt",
					"features/wearweather-features.txt"),
			new App(true, "com.jalnetra.wearvideos",
					"Productivity",
					new byte[]{},
					R.drawable.ic_launcher_videos, "Video Gallery",
					"View your videos on your smartwatch",
					"whatsnew/wearvideos-whatsnew.txt",
					"features/wearvideos-features.txt"),
			new App(true, "com.jalnetra.weardocuments",
					"Productivity",
					new byte[]{},
					R.drawable.ic_launcher_documents, "Document Viewer",
					"View your documents on your smartwatch",
					"whatsnew/weardocuments-whatsnew.txt",
					"features/weardocuments-features.txt"),
			new App(true, "com.jalnetra.wearlauncher",
					"Productivity",
					new byte[]{},
					R.drawable.ic_launcher_launcher, "Launcher",
					"App launcher with swipe-to-open",
					"whatsnew/wearlauncher-whatsnew.txt",
					"features/wearlauncher-features.txt"),
			new App(true, "com.jalnetra.wearkeyboard",
					"Productivity",
					new byte[]{},
					R.drawable.ic_launcher_keyboard, "Keyboard",
					"Customizable smartwatch keyboard", 
					"whatsnew/wearkeyboard-whatsnew.txt",
					"features/wearkeyboard-features.txt"),
			new App(true, "com.jalnetra.weartracker",
					"Instruments",
					"",
					R.drawable.ic_launcher_tracker, "GPS Tracker",
					"GPS Tracker with map view",
					"whatsnew/weartracker-whatsnew.txt",
					"features/weartracker-features.txt"),
			new App(true, "com.jalnetra.wearspeedometer",
					"Instruments",
					"",
					R.drawable.ic_launcher_speedometer, "Speedometer",
					"GPS Speedometer with recording",
					"whatsnew/wearspeedometer-whatsnew.txt",
					"features/wearspeedometer-features.txt"),
			new App(true, "com.jalnetra.wearaltimeter",
					"Instruments",
					"",
					R.drawable.ic_launcher_altimeter, "Altimeter",
					"Precise barometric altimeter",
					"whatsnew/wearaltimeter-whatsnew.txt",
					"features/wearaltimeter-features.txt"),
			new App(true, "com.jalnetra.wearcompass",
					"Instruments",
					"",
					R.drawable.ic_launcher_compass, "Compass",
					"Compass with astro functions",
					"whatsnew/wearcompass-whatsnew.txt",
					"features/wearcompass-features.txt"),
			new App(true, "com.jalnetra.wearstopwatch",
					"Instruments",
					"",
					R.drawable.ic_launcher_stopwatch, "Stopwatch",
					"Stopwatch with history",
					"whatsnew/wearstopwatch-whatsnew.txt",
					"features/wearstopwatch-features.txt"),
			new App(true, "com.jalnetra.wearinstruments",
					"Instruments",
					"",
					R.drawable.ic_launcher_instruments, "Instruments",
					"All instruments in one app",
					"whatsnew/wearinstruments-whatsnew.txt",
					"features/wearinstruments-features.txt") 
			// @formatter:on
	};

} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, 2620306243648965771L, null);
throw $raldavio_exception;}}

	/**
	 * Returns null when the running package is not in ALL_APPS. The callers below dereference the
	 * result directly, so in that case they throw NullPointerException.
	 */
	@MethodMetadata(method=-1939883824018023647L)
	public static App getThisApp(Context context) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(997897185336924385L,null,context);

		return getApp(context.getPackageName());
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, 997897185336924385L, null, context);
throw $raldavio_exception;}}

	
	/**
	 * An unknown package throws NullPointerException here. A known package returns the stored
	 * array itself, not a copy, so a caller that writes into it changes the catalogue entry.
	 */
	@MethodMetadata(method=-1981345852952949399L)
	public static byte[] getPublicKey(String packageName) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-834314807230361343L,null,packageName);

		return getApp(packageName).publicKey;
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -834314807230361343L, null, packageName);
throw $raldavio_exception;}}

	
	/**
	 * Scans ALL_APPS linearly in table order, and the first equal packageName wins if names
	 * repeat. A null argument matches nothing and yields null, because equals(null) is false.
	 */
	@MethodMetadata(method=737196388680493920L)
	private static App getApp(String packageName) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-2438463874585358592L,null,packageName);

		for (App app : ALL_APPS) {
			if (app.packageName.equals(packageName)) {
				return app;
			}
		}
		return null;
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -2438463874585358592L, null, packageName);
throw $raldavio_exception;}}

	
	/**
	 * Gives the launcher drawable of the running app, for example R.drawable.ic_launcher_compass
	 * when running as com.jalnetra.wearcompass.
	 */
	@MethodMetadata(method=-348578640587693584L)
	public static int getAppIcon(Context context) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-994736373388693320L,null,context);

		return getThisApp(context).icon;
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -994736373388693320L, null, context);
throw $raldavio_exception;}}

	
	@MethodMetadata(method=-5645445750943074608L)
	public static String getFeaturesText(Context context) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(2973885276241870848L,null,context);

		// The lookup happens first, so an unknown package fails before any asset is opened.
		App app = getThisApp(context);
		return app.getFeaturesText(context);
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, 2973885276241870848L, null, context);
throw $raldavio_exception;}}

	
	@MethodMetadata(method=-772873085616810400L)
	public static String getWhatsNewText(Context context) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-2440364642350406424L,null,context);

		// Has the same lookup and null behaviour as getFeaturesText above, but for the news asset.
		return getThisApp(context).getWhatsNewText(context);
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -2440364642350406424L, null, context);
throw $raldavio_exception;}}

	
	/**
	 * A HashSet has no defined iteration order. The 18 distinct package names give a set of size
	 * 18, and a repeated name would be counted once.
	 */
	@MethodMetadata(method=-1799388436437588261L)
	public static Set<String> getAllAppIds() {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(1669620766424509707L,null);

		Set<String> packages = new HashSet<String>();
		for (App app : ALL_APPS) {
			packages.add(app.packageName);
		}
		return packages;
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, 1669620766424509707L, null);
throw $raldavio_exception;}}

	
	/**
	 * Two passes put the running app's collection first and the other collections after it, each
	 * name once, in order of first appearance. Running as com.jalnetra.wearcompass gives
	 * [Instruments, Productivity], and running as com.jalnetra.wearmail gives [Productivity,
	 * Instruments].
	 */
	@MethodMetadata(method=5777147192693413659L)
	public static List<String> getAppsCollections(Context context) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(129915276177930355L,null,context);

		List<String> collections = new ArrayList<String>();
		String thisCollection = getThisApp(context).collection;
		// This pass can add at most one string, since every match equals thisCollection. The
		// contains check stops "Productivity" from being added twelve times.
		for (App appLoop : ALL_APPS) {
			if (appLoop.collection.equals(thisCollection)) {
				if (!collections.contains(appLoop.collection)) {
					collections.add(appLoop.collection);
				}
			}
		}
		// Collects the remaining collections in the order they first appear in ALL_APPS.
		for (App appLoop : ALL_APPS) {
			if (!appLoop.collection.equals(thisCollection)) {
				if (!collections.contains(appLoop.collection)) {
					collections.add(appLoop.collection);
				}
			}
		}
		return collections;
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, 129915276177930355L, null, context);
throw $raldavio_exception;}}

	
	/**
	 * Equals the second pass of getAppsCollections: running as com.jalnetra.wearmail gives
	 * [Instruments]. The list is empty if every entry shares the running app's collection.
	 */
	@MethodMetadata(method=-790305158172763919L)
	public static List<String> getOtherAppsCollections(Context context) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-963086836750272999L,null,context);

		List<String> collections = new ArrayList<String>();
		String thisCollection = getThisApp(context).collection;
		for (App appLoop : ALL_APPS) {
			if (!appLoop.collection.equals(thisCollection)) {
				if (!collections.contains(appLoop.collection)) {
					collections.add(appLoop.collection);
				}
			}
		}
		return collections;
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -963086836750272999L, null, context);
throw $raldavio_exception;}}

	
	/**
	 * Builds the bundle for the running app's own collection. It throws NullPointerException if
	 * the running package is not catalogued.
	 */
	@MethodMetadata(method=990114793644263747L)
	public static List<App> getFlatBundleApps(Context context) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-1173166084714093965L,null,context);

		App app = getThisApp(context);
		return getFlatBundleApps(context, app.collection);
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -1173166084714093965L, null, context);
throw $raldavio_exception;}}

	
	/**
	 * Puts the running package first if it belongs to the collection, then every other member in
	 * table order. For com.jalnetra.wearcompass and "Instruments" the result is compass, tracker,
	 * speedometer, altimeter, stopwatch, instruments. An uncatalogued running package gets no
	 * first slot, and an unknown collection name gives an empty list.
	 */
	@MethodMetadata(method=534768569687850453L)
	public static List<App> getFlatBundleApps(Context context, String collection) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-3228294506453485043L,null,context,collection);

		List<App> collectionApps = new ArrayList<App>();
		// Uses the package name only for ordering, so this overload needs no catalogue entry for
		// the running app.
		String thisPackageName = context.getPackageName();
		for (App app : ALL_APPS) {
			if (app.packageName.equals(thisPackageName)
					&& app.collection.equals(collection)) {
				collectionApps.add(app);
			}
		}
		for (App app : ALL_APPS) {
			if (!app.packageName.equals(thisPackageName)
					&& app.collection.equals(collection)) {
				collectionApps.add(app);
			}
		}
		return collectionApps;
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -3228294506453485043L, null, context, collection);
throw $raldavio_exception;}}

	
	/**
	 * Returns true when packageName is listed under the running app's collection, including the
	 * running package itself. Running as com.jalnetra.wearcompass, com.jalnetra.wearstopwatch
	 * gives true and com.jalnetra.wearmail gives false.
	 */
	@MethodMetadata(method=-6305513450195918112L)
	public static boolean isInFlatBundleCollection(Context context, String packageName) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(-5140836747437731224L,null,context,packageName);

		String thisCollection = getThisApp(context).collection;
		for (App app : ALL_APPS) {
			if (app.packageName.equals(packageName)
					&& app.collection.equals(thisCollection)) {
				return true;
			}
		}
		return false;
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, -5140836747437731224L, null, context, packageName);
throw $raldavio_exception;}}

	
	/**
	 * Returns true if any member of the named collection is released. The running app's place in
	 * the list cannot change the answer, and an unknown collection name yields an empty list and
	 * false.
	 */
	@MethodMetadata(method=-449772924233550883L)
	public static boolean isReleased(Context context, String collection) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(1847499905095261389L,null,context,collection);

		for (App app : getFlatBundleApps(context, collection)) {
			if (app.isReleased) {
				return true;
			}
		}
		return false;
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, 1847499905095261389L, null, context, collection);
throw $raldavio_exception;}}

	
	/**
	 * Is called only from App's constructor for String keys, and so runs during the outer static
	 * initializer. It returns whatever GooglePlayInAppBillingService.keyToBytes produces.
	 */
	@MethodMetadata(method=199593135022229820L)
	private static byte[] keyToBytes(final String key) {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(624576196473255340L,null,key);

		return GooglePlayInAppBillingService.keyToBytes(key);
	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, 624576196473255340L, null, key);
throw $raldavio_exception;}}

/**
 * Has no instance state to set; every other member of this class is static, and App is a static
 * nested class.
 */
@MethodMetadata(method=1382097452925158855L)
	public JalnetraWearApps() {
		
try {
if($ON_ENTER_TOGGLE) com.raldavio.runtime.RT.onEnter(2369987736790672035L,null);

	
} catch(Throwable $raldavio_exception) { 
if($ON_THROW_TOGGLE) com.raldavio.runtime.RT.onThrow($raldavio_exception, 2369987736790672035L, null);
throw $raldavio_exception;}}


}
