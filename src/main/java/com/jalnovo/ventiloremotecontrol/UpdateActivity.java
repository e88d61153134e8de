/*
 * Shows a downloaded update and starts its installation. onCreate reads the UpdateTextResult that
 * the update notification puts in the intent, shows its version, and renders its HTML description
 * with a tag handler that turns each hr tag into a drawn horizontal line. onDoUpdates, when the
 * APK named in the result is readable in the public Downloads folder, sends an install report and
 * hands the file to the package installer through a FileProvider content URI.
 */
package com.jalnovo.ventiloremotecontrol;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;

import java.io.File;

import org.xml.sax.XMLReader;

public class UpdateActivity extends AppCompatActivity
{
	static final String UPDATE_RESULT_EXTRA = "UpdateResult";   //$NON-NLS-1$
	private static final String TAG = "UpdateActivity"; //$NON-NLS-1$
	private static final String REPORT_CATEGORY_INSTALL = "install";    //$NON-NLS-1$
	/**
	 * Both are copied from the result in onCreate and read by onDoUpdates.
	 */
	private String mApkFileVersion;
	private String mApkFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);

		Intent intent = getIntent();
		// The intent must carry this extra; without it the next line throws a
		// NullPointerException.
		UpdateTextResult updateTextResult = intent.getParcelableExtra(UPDATE_RESULT_EXTRA);

		mApkFileName = updateTextResult.getApkFileName();
		mApkFileVersion = updateTextResult.getApkVersion();
		TextView textView = findViewById(R.id.update_version);
		textView.setText(getString(R.string.update_update_version, updateTextResult.getApkVersion()));

		HtmlTagHandler tagHandler = new HtmlTagHandler();
		// Html calls the tag handler only for tags it doesn't handle itself, such as hr.
		Spanned spanned = HtmlCompat.fromHtml(updateTextResult.getDescription(), HtmlCompat.FROM_HTML_MODE_LEGACY, null, tagHandler);
		textView = findViewById(R.id.update_description);
		textView.setText(spanned);
	}

	/**
	 * Do Updates.
	 *
	 * @param view the calling view.
	 */
	@SuppressWarnings("deprecation")
	public void onDoUpdates(View view)
	{
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mApkFileName);
		// When the APK is missing or unreadable the tap does nothing and no report is sent.
		if(file.canRead())
		{
			String reportString = SettingsActivity.REPORT_ID + getSharedPreferences("JalnovoPreferences", MODE_PRIVATE).getString("JalnovoDeviceId", "") + SettingsActivity.REPORT_CATEGORY + REPORT_CATEGORY_INSTALL;	//$NON-NLS-1$ //$NON-NLS-2$
			reportString += SettingsActivity.REPORT_APK_VERSION_OLD + BuildConfig.VERSION_NAME;
			reportString += SettingsActivity.REPORT_APK_VERSION_NEW + mApkFileVersion;
			SettingsActivity.report(reportString);

			Intent intent = new Intent(Intent.ACTION_VIEW);

			// The authority must match a FileProvider declared for this app, or getUriForFile
			// throws.
			intent.setDataAndType(FileProvider.getUriForFile(this, "com.jalnovo.ventiloremotecontrol.provider", file), "application/vnd.android.package-archive"); //$NON-NLS-1$
			// The read grant lets the installer open the content URI.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		}
	}

	private static class HtmlTagHandler implements Html.TagHandler
	{
		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
		{
			if(tag.equals("hr")) //$NON-NLS-1$
				handleHrTag(opening, output);
		}

		private void handleHrTag(boolean opening, Editable output)
		{
			// The opening tag appends three characters and the closing one spans those last three,
			// e.g. "abc" becomes "abc\n-\n" with the span on 3 to 6; this holds because an hr has
			// no content between its tags.
			if(opening)
				output.insert(output.length(), "\n-\n"); //$NON-NLS-1$
			else
				output.setSpan(new HrSpan(), output.length() - 3, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private static class HrSpan extends ReplacementSpan
	{
		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
		{
			// Zero width keeps the dash from taking room; draw paints the line across the whole
			// canvas instead.
			return 0;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(8);

			// top + bottom is an int division, so the centre is truncated before becoming float,
			// e.g. top 10 and bottom 25 give 17.
			float yPos = (top + bottom) / 2;
			canvas.drawLine(0, yPos, canvas.getWidth(), yPos, paint);
		}
	}
}
