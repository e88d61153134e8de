/*
 * Shows and stores how often the app looks for new versions, and holds the static routines that do
 * the looking and talk to the update server. onCreate checks the radio button for the stored
 * interval code, and onUpdateInterval writes the code of the clicked button back to
 * MainActivity.sPreferences. checkUpdates runs on a background thread: it fetches and parses a
 * per-language update text, falling back to English, downloads the help file and the APK when
 * newer, posts notifications, and sends a report query string through report. The manual flag
 * picks the report category and bypasses both time gates; showAdvertising asks the same server
 * whether content exists for this device.
 */
package com.jalnovo.ventiloremotecontrol;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class SettingsActivity extends AppCompatActivity
{

	private static final String CHANNEL_ID = "NotificationChannel";	//$NON-NLS-1$
	/** The update and info server; the system property jalnovo.update.server points the app at another one. */
	private static final String UPDATE_SERVER = System.getProperty("jalnovo.update.server", "https://updates.example"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Ends in "?", so a report string appended to it must start with REPORT_ID, which has no
	 * leading "&", while every other REPORT_ fragment starts with "&".
	 */
	static final String UPDATE_CHECK_URL = UPDATE_SERVER + "/update/update-check.php?"; //$NON-NLS-1$
	/**
	 * The %s takes a lowercase language code, e.g. "fr" gives
	 * ".../update/android_remote-control_fr.txt"; "en" is the fallback.
	 */
	private static final String UPDATE_CHECK_FILE_FORMAT = UPDATE_SERVER + "/update/android_remote-control_%s.txt"; //$NON-NLS-1$
	/**
	 * The device id is appended as is.
	 */
	private static final String ADVERTISING_URL = UPDATE_SERVER + "/update/info.php?id="; //$NON-NLS-1$
	/** The help file's name in the external files folder, by language; ManualActivity shows it. */
	static final String HELP_FILE_FORMAT = "help-jalnovo-remote-control_android_%s.html"; //$NON-NLS-1$
	private static final String TAG = "SettingsActivity";	//$NON-NLS-1$
	private static final String REPORT_CATEGORY_MANUAL = "manual";	//$NON-NLS-1$
	private static final String REPORT_CATEGORY_AUTOMATIC = "automatic";	//$NON-NLS-1$
	static final String REPORT_ID = "id="; //$NON-NLS-1$
	static final String REPORT_CATEGORY = "&category="; //$NON-NLS-1$
	static final String REPORT_APK_VERSION_OLD =  "&apk_old_version=";	//$NON-NLS-1$
	static final String REPORT_APK_VERSION_NEW =  "&apk_new_version=";	//$NON-NLS-1$
	static final String REPORT_HELP_VERSION_OLD =  "&manual_old_version=";	//$NON-NLS-1$
	static final String REPORT_HELP_VERSION_NEW =  "&manual_new_version=";	//$NON-NLS-1$
	static final String REPORT_INTERVAL =  "&update_interval=";	//$NON-NLS-1$
	static final String REPORT_REMARK =  "&remark=";	//$NON-NLS-1$

	/**
	 * These codes are what the interval preference stores; interval() and reportInterval() map
	 * them to milliseconds and report labels, and any code not listed there counts as never.
	 */
	private static final int PREFERENCE_UPDATE_NEVER = 0;
	private static final int PREFERENCE_UPDATE_WEEKLY = 1;
	private static final int PREFERENCE_UPDATE_TWO_WEEKLY = 3;
	private static final int PREFERENCE_UPDATE_MONTHLY = 4;
	private static final int PREFERENCE_UPDATE_THREE_MONTHLY = 5;
	/**
	 * Epoch milliseconds of the last APK check, compared against the chosen interval.
	 */
	private static final String PREFERENCE_LAST_APK_UPDATE_CHECK = "LastApkUpdateCheck";	//$NON-NLS-1$
	/**
	 * Epoch milliseconds of the last overall check, which limits automatic checks to one per 24
	 * hours.
	 */
	private static final String PREFERENCE_LAST_UPDATE_CHECK = "LastUpdateCheck";	//$NON-NLS-1$
	private static final String PREFERENCE_UPDATE_CHECK_INTERVAL = "UpdateCheckInterval";	//$NON-NLS-1$
	/**
	 * Version string saved after each successful help download and reported as the old version
	 * next time; "NA" is reported when none is saved.
	 */
	static final String PREFERENCE_UPDATE_HELP_FILE_VERSION = "HelpFileVersion";	//$NON-NLS-1$

    /**
     * Each id is both the notificationType in createNotification and the id given to notify, so a
     * new notification of one kind replaces the earlier one of that kind.
     */
    private static final int NOTIFICATION_ID = 0;
	private static final int NOTIFICATION_UPDATE_ID = 1;
	private static final int NOTIFICATION_UPDATE_HELP_ID = 2;
	/**
	 * Milliseconds, used for both connect and read timeouts, so one request can wait up to 30 s
	 * per phase.
	 */
	private static final int CONNECTION_TIMEOUT = 30000;


	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

		// Defaults to never when nothing is stored; a code outside the switch leaves no button
		// checked.
		int updateInterval = MainActivity.sPreferences.getInt(PREFERENCE_UPDATE_CHECK_INTERVAL, PREFERENCE_UPDATE_NEVER);
		switch(updateInterval)
		{
			case (PREFERENCE_UPDATE_NEVER):
			{
				RadioButton radioButton = findViewById(R.id.settings_check_updates_never);
				radioButton.setChecked(true);
				break;
			}
			case (PREFERENCE_UPDATE_WEEKLY):
			{
				RadioButton radioButton = findViewById(R.id.settings_check_updates_weekly);
				radioButton.setChecked(true);
				break;
			}
			case (PREFERENCE_UPDATE_TWO_WEEKLY):
			{
				RadioButton radioButton = findViewById(R.id.settings_check_updates_two_weekly);
				radioButton.setChecked(true);
				break;
			}
			case (PREFERENCE_UPDATE_MONTHLY):
			{
				RadioButton radioButton = findViewById(R.id.settings_check_updates_monthly);
				radioButton.setChecked(true);
				break;
			}
			case (PREFERENCE_UPDATE_THREE_MONTHLY):
			{
				RadioButton radioButton = findViewById(R.id.settings_check_updates_three_monthly);
				radioButton.setChecked(true);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.menu_manual)
		{
			Intent intent = new Intent(this, ManualActivity.class);
			startActivity(intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * checks for updates.
	 * @param view the calling view
	 */
	public void onCheckUpdates(View view)
	{
		// Manual mode skips the 24 hour gate and the APK interval gate, and only manual checks
		// notify the user when the update text can't be fetched.
		checkUpdates(this, true);
	}

	/**
	 * set update interval.
	 * @param view the calling view
	 */
	public void onUpdateInterval(View view)
	{
		SharedPreferences.Editor editor = MainActivity.sPreferences.edit();
		// Any view other than the first four ids falls to the last branch and stores the
		// three-monthly code.
		if(view.getId() == R.id.settings_check_updates_never)
			editor.putInt(PREFERENCE_UPDATE_CHECK_INTERVAL, PREFERENCE_UPDATE_NEVER);
		else if(view.getId() == R.id.settings_check_updates_weekly)
			editor.putInt(PREFERENCE_UPDATE_CHECK_INTERVAL, PREFERENCE_UPDATE_WEEKLY);
		else if(view.getId() == R.id.settings_check_updates_two_weekly)
			editor.putInt(PREFERENCE_UPDATE_CHECK_INTERVAL, PREFERENCE_UPDATE_TWO_WEEKLY);
		else if(view.getId() == R.id.settings_check_updates_monthly)
			editor.putInt(PREFERENCE_UPDATE_CHECK_INTERVAL, PREFERENCE_UPDATE_MONTHLY);
		else
			editor.putInt(PREFERENCE_UPDATE_CHECK_INTERVAL, PREFERENCE_UPDATE_THREE_MONTHLY);

		// apply writes asynchronously; onCreate reads the value back the next time the screen
		// opens.
		editor.apply();
	}

	/**
	 * Fetch and parse the update text file.
	 * @return the parsed update text, null if it can not be fetched or parsed
	 */
	private static UpdateTextResult getUpdateTextResult(String urlString, Context context)
	{
		// Any exception, a status other than 200 or a failed parse gives null, which checkUpdates
		// treats as "try the English file", then as "give up".
		try
		{
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
			// getResponseCode opens the connection and sends the request.
			int statusCode = urlConnection.getResponseCode();
			if(statusCode == HttpURLConnection.HTTP_OK)
			{
				// The whole body is read first, one entry per line with line terminators stripped,
				// and parsed only after the stream is closed.
				ArrayList<String> fileText = new ArrayList<>();
				BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

				String line = bufferedReader.readLine();
				while(line != null)
				{
					fileText.add(line);
					line = bufferedReader.readLine();
				}
				bufferedReader.close();
				UpdateTextResult updateTextResult = new UpdateTextResult();
				if(updateTextResult.parse(fileText, context))
					return updateTextResult;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Download a file into a File
	 * @return true upon success, false otherwise
	 */
	private static boolean downloadFile(String urlString, File file, Context context)
	{
		// The storage permission is checked only when a context is passed; checkUpdates passes
		// null for the help file in the app's external files folder and a context for the APK in
		// the public Downloads folder.
		if(context != null && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			return false;

		try
		{
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(CONNECTION_TIMEOUT);

			// HttpURLConnection throws here on an error status, which lands in the catch and
			// returns false.
			InputStream inputStream = urlConnection.getInputStream();
			FileOutputStream fileOutputStream = new FileOutputStream(file);

			// Copies 4096-byte chunks, writing only the count actually read each time.
			byte[] buffer = new byte[4096];
			int count;
			while((count = inputStream.read(buffer)) != -1)
				fileOutputStream.write(buffer, 0, count);

			fileOutputStream.close();
			inputStream.close();

			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Create a notification.
	 */
	private static void createNotification(Context context, String title, String text, UpdateTextResult updateTextResult, int notificationType)
	{
		// Create the notification channel on Android O and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CharSequence name = context.getString(R.string.channel_name);
			String description = context.getString(R.string.channel_description);
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}

		// setAutoCancel removes the notification when tapped, and BigTextStyle shows the full text
		// when expanded.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
			.setSmallIcon(R.drawable.notification_small)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
			.setContentTitle(title)
			.setContentText(text)
			.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
			.setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setAutoCancel(true);

		// Only an update notification with a parsed result gets a tap action; it opens
		// UpdateActivity with the result as an extra.
		if(updateTextResult != null && notificationType == NOTIFICATION_UPDATE_ID)
		{
			Intent updateIntent =  new Intent(context, UpdateActivity.class);
			updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			updateIntent.putExtra(UpdateActivity.UPDATE_RESULT_EXTRA, updateTextResult);
			// Request code 0 with FLAG_UPDATE_CURRENT means a later update notification replaces
			// the extras of the pending intent, so tapping shows the newest result.
			PendingIntent updatePendingIntent = PendingIntent.getActivity(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notificationBuilder.setContentIntent(updatePendingIntent);
		}

		if(notificationType == NOTIFICATION_UPDATE_HELP_ID)
		{
			Intent manualIntent =  new Intent(context, ManualActivity.class);
			manualIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent manualPendingIntent = PendingIntent.getActivity(context, 0, manualIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notificationBuilder.setContentIntent(manualPendingIntent);
		}

		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
		// Reusing notificationType as the id replaces any still-shown notification of the same
		// type.
		notificationManagerCompat.notify(notificationType, notificationBuilder.build());
	}

	/**
	 * checks for apk and online updates.
	 * downloads update if available and create a notification with next step
	 * @param manual true if executed from settings activity, false when started from timer
	 */
	static void checkUpdates(Context context, boolean manual)
	{
		Log.d(TAG, "Checking for apk and manual updates");
		final SharedPreferences sharedPreferences = context.getSharedPreferences("JalnovoPreferences", MODE_PRIVATE); //$NON-NLS-1$
		long lastUpdateCheck = sharedPreferences.getLong(PREFERENCE_LAST_UPDATE_CHECK, 0);
		// 24 * 60 * 60 * 1000 = 86,400,000 ms; with a stored check at time T, an automatic call
		// before T + 86,400,000 does nothing, while the default 0 lets the first run through.
		if(lastUpdateCheck + 24 * 60 * 60 * 1000 < System.currentTimeMillis() || manual)
		{
			// Network work runs on a new thread, so checkUpdates returns at once and its callers
			// don't block.
			new Thread(() ->
			{
				// A missing device id yields "id=&category=automatic" for an automatic run.
				String reportString = REPORT_ID + sharedPreferences.getString("JalnovoDeviceId", "") //$NON-NLS-1$
					+ REPORT_CATEGORY + (manual ? REPORT_CATEGORY_MANUAL : REPORT_CATEGORY_AUTOMATIC);

				// The default locale's language picks the file, e.g. a German device asks for the
				// "de" file.
				UpdateTextResult updateTextResult = getUpdateTextResult(String.format(Locale.getDefault(), UPDATE_CHECK_FILE_FORMAT, Locale.getDefault().getLanguage().toLowerCase()), context);
				if(updateTextResult == null)
				{
					updateTextResult = getUpdateTextResult(String.format(Locale.getDefault(), UPDATE_CHECK_FILE_FORMAT, "en"), context); //$NON-NLS-1$
					if(updateTextResult == null)
					{
						if(manual)
						{
							// Automatic checks fail silently, and this path returns before any
							// report is sent.
							SettingsActivity.createNotification(context, context.getString(R.string.notification_title_updates), context.getString(R.string.notification_text_updates), null, NOTIFICATION_ID);
						}
						return;
					}
				}
				// The help language comes from the parsed result and may differ from the device
				// language.
				String helpFileName = String.format(Locale.getDefault(), HELP_FILE_FORMAT, updateTextResult.getHelpLanguage());
				File helpFile = new File(context.getExternalFilesDir(null), helpFileName);
				// Downloads when a newer help version exists or the local file can't be read, so a
				// deleted help file comes back on the next check.
				if(updateTextResult.helpUpdateAvailable(context) || !helpFile.canRead())
				{
					if(downloadFile(updateTextResult.getHelpFileUrl(), helpFile, null))
					{
						// The old version is read before it is overwritten below.
						reportString += REPORT_HELP_VERSION_OLD + sharedPreferences.getString(PREFERENCE_UPDATE_HELP_FILE_VERSION, "NA");	//$NON-NLS-1$
						reportString += REPORT_HELP_VERSION_NEW + updateTextResult.getHelpVersion();
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(PREFERENCE_UPDATE_HELP_FILE_VERSION, updateTextResult.getHelpVersion());
						editor.apply();
						createNotification(context, context.getString(R.string.notification_title_updates), context.getString(R.string.notification_text_update_help), null, NOTIFICATION_UPDATE_HELP_ID);
					}
				}
				// Never maps to 0, which disables the automatic APK check.
				long interval = interval(sharedPreferences.getInt(PREFERENCE_UPDATE_CHECK_INTERVAL, PREFERENCE_UPDATE_NEVER));
				long lastApkUpdateCheck = sharedPreferences.getLong(PREFERENCE_LAST_APK_UPDATE_CHECK, 0);
				// && binds tighter, so this is (interval > 0 && due) || manual; weekly with a last
				// APK check eight days ago gives 691,200,000 > 604,800,000 and proceeds.
				if(interval > 0 && lastApkUpdateCheck + interval < System.currentTimeMillis() || manual)
				{
					if(updateTextResult.apkUpdateAvailable())
					{
						// The APK goes to the public Downloads folder under the result's file
						// name, where UpdateActivity looks for it.
						File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), updateTextResult.getApkFileName());
						if(downloadFile(updateTextResult.getApkFileUrl(), file, context))
						{
							reportString += REPORT_APK_VERSION_OLD + BuildConfig.VERSION_NAME;
							reportString += REPORT_APK_VERSION_NEW + updateTextResult.getApkVersion();
							// The interval label is reported only together with a successful APK
							// download.
							reportString += REPORT_INTERVAL + reportInterval(sharedPreferences.getInt(PREFERENCE_UPDATE_CHECK_INTERVAL, PREFERENCE_UPDATE_NEVER));
							createNotification(context, context.getString(R.string.notification_title_updates), context.getString(R.string.notification_text_update_available), updateTextResult, NOTIFICATION_UPDATE_ID);
						}
					}
					// The APK timestamp is stored whether or not an update was found or
					// downloaded, so after a failed download the next automatic try waits a full
					// interval.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putLong(PREFERENCE_LAST_APK_UPDATE_CHECK, System.currentTimeMillis());
					editor.apply();
				}
				// Sent on every path that gets this far, even when nothing was downloaded.
				SettingsActivity.report(reportString);
			}).start();
			// Stored on the calling thread right after the thread starts, before the check
			// finishes, so a failed fetch still blocks automatic checks for 24 hours.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(PREFERENCE_LAST_UPDATE_CHECK, System.currentTimeMillis());
			editor.apply();
		}
	}

	/**
	 * Sends the query string as a GET on its own thread and ignores the answer; values are
	 * appended without URL encoding.
	 */
	static void report(String reportString)
	{
		new Thread(() ->
		{
			try
			{
				String urlString = UPDATE_CHECK_URL + reportString;
				URL url = new URL(urlString);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
				urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
				// Calling getResponseCode is what makes the request go out; the code itself is not
				// used.
				@SuppressWarnings("unused") int statusCode = urlConnection.getResponseCode();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}).start();
	}

	/**
	 * Show Advertising.
	 * @param context the context.
	 * @return the advertising URL if the server returns content, null otherwise
	 */
	static String showAdvertising(Context context)
	{
		String urlString = null;
		try
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences("JalnovoPreferences", Context.MODE_PRIVATE); //$NON-NLS-1$
			// A missing id is appended as the text "null" by the string concatenation below.
			String deviceId = sharedPreferences.getString("JalnovoDeviceId", null); //$NON-NLS-1$

			urlString = ADVERTISING_URL + deviceId;
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
			// This call blocks on the network, so the caller must not be on the main thread, where
			// Android throws NetworkOnMainThreadException.
			int statusCode = urlConnection.getResponseCode();
			if(statusCode == HttpURLConnection.HTTP_OK)
			{
				InputStream inputStream = urlConnection.getInputStream();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

				StringBuilder stringBuilder = new StringBuilder();
				String line = bufferedReader.readLine();
				while(line != null)
				{
					stringBuilder.append(line);
					line = bufferedReader.readLine();
				}
				bufferedReader.close();

				// Only the presence of content matters; the URL is returned, not the body, and a
				// body of blank lines counts as empty because readLine strips terminators.
				if(!stringBuilder.toString().isEmpty())
					return urlString;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Turns an interval code into milliseconds, 0 for never or unknown codes; weekly is
	 * 604,800,000, and three months is 7,776,000,000, which needs the 60L to keep the product
	 * long.
	 */
	private static long interval(int preferenceUpdateInterval)
	{
		long interval = 0;

		switch(preferenceUpdateInterval)
		{
			case(PREFERENCE_UPDATE_WEEKLY):
				interval = 60L * 60 * 24 * 7 * 1000; // one week
				break;
			case(PREFERENCE_UPDATE_TWO_WEEKLY):
				interval = 60L * 60 * 24 * 14 * 1000; // two weeks
				break;
			case(PREFERENCE_UPDATE_MONTHLY):
				interval = 60L * 60 * 24 * 30 * 1000; // one month
				break;
			case(PREFERENCE_UPDATE_THREE_MONTHLY):
				interval = 60L * 60 * 24 * 90 * 1000; // three months
				break;
		}

		return interval;
	}

	/**
	 * Report label for an interval code; the default covers never and any unknown code.
	 */
	private static String reportInterval(int preferenceUpdateInterval)
	{
		String interval;

		switch(preferenceUpdateInterval)
		{
			case(PREFERENCE_UPDATE_WEEKLY):
				interval = "weekly";
				break;
			case(PREFERENCE_UPDATE_TWO_WEEKLY):
				interval = "two_weekly";
				break;
			case(PREFERENCE_UPDATE_MONTHLY):
				interval = "monthly";
				break;
			case(PREFERENCE_UPDATE_THREE_MONTHLY):
				interval = "three_monthly";
				break;
			default:
				interval = "never";
				break;
		}

		return interval;
	}
}
