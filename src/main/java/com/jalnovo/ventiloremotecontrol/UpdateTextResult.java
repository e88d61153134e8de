/*
 * Parses the text of an update description into key/value variables and a free-text description,
 * then answers from them whether a newer app package or help file is offered. parse must run
 * first: it fills the variable list, writes one variable into shared preferences as a side effect,
 * and decides whether the required entries are present. The getters and availability checks look
 * values up by key, and getDescription turns the description into HTML with variable values
 * substituted in. The whole result is passed between Android components as a Parcelable,
 * description first and then the variables.
 */
package com.jalnovo.ventiloremotecontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UpdateTextResult implements Parcelable {
    private static final String TAG = "UpdateTextResult";
    /**
     * Each key is matched against the trimmed left side of a variable line, and is also replaced
     * literally wherever it appears in the description.
     */
    private static final String APP_VERSION_KEY = "%_appversion_%";
    private static final String HELP_VERSION_KEY = "%_helpversion_%";
    private static final String HELP_LANGUAGE_KEY = "%_helplang_%";
    private static final String HELP_FILE_KEY = "%_helpfile_%";
    private static final String APP_FILE_KEY = "%_updatefile_%";
    private static final String MIN_SDK_KEY = "%_minSdkVersion_%";
    private static final String VALVE_ANIMATION_TIME_KEY = "%_valveanimationtime_%";
    /**
     * Null until a parse finds description text; a later parse with no text leaves the previous
     * value in place.
     */
    private String mDescription;
    /**
     * Kept in input order; lookups return the first entry with a matching key, so later duplicates
     * are ignored.
     */
    private final ArrayList<InfoVariable> mInfoVariables;

    UpdateTextResult() {
        mInfoVariables = new ArrayList<>();
    }

    boolean parse(ArrayList<String> lines, Context context) {
        if (lines != null) {
            StringBuilder textBuf = new StringBuilder();
            mInfoVariables.clear();
            // state counts the lines that are exactly three backticks seen so far: 0 before the
            // first, 1 inside the variable block, 2 or more after it, so every later line becomes
            // description text.
            int state = 0;
            for (String line : lines) {
                if (state == 1 && line.contains("=")) {
                    // split drops trailing empty pieces, so 'key=' yields one piece and is
                    // skipped, as is any line with two or more '=' signs, such as a value that
                    // contains '='.
                    String[] keyValue = line.split("=");
                    if (keyValue.length == 2) {
                        mInfoVariables.add(new InfoVariable(keyValue[0].trim(), keyValue[1].trim()));
                        // The animation time goes straight to preferences during parsing; a value
                        // that is not an integer throws NumberFormatException out of parse.
                        if (VALVE_ANIMATION_TIME_KEY.equals(keyValue[0].trim())) {
                            SharedPreferences prefs = context.getSharedPreferences(
                                    "JalnovoPreferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor prefsEditor = prefs.edit();
                            prefsEditor.putInt("ValveAnimationTime",
                                    Integer.parseInt(keyValue[1].trim()));
                            prefsEditor.apply();
                        }
                    }
                } else if (state > 1) {
                    textBuf.append(line).append("\n");
                }
                // The fence test runs after the content checks, so the two lines that open and
                // close the variable block are not stored, while any later fence line is already
                // in the text.
                if (line.equals("```")) {
                    state += 1;
                }
            }
            if (!textBuf.toString().isEmpty()) {
                mDescription = textBuf.toString();
            }
            // Help language and animation time are optional for success.
            if (getVariableValue(APP_FILE_KEY) != null && getVariableValue(HELP_FILE_KEY) != null &&
                    getVariableValue(APP_VERSION_KEY) != null &&
                    getVariableValue(HELP_VERSION_KEY) != null &&
                    getMinSdk() > 0) {
                return true;
            }
        }
        return false;
    }

    String getApkVersion() {
        return getVariableValue(APP_VERSION_KEY);
    }

    String getHelpVersion() {
        return getVariableValue(HELP_VERSION_KEY);
    }

    String getHelpLanguage() {
        return getVariableValue(HELP_LANGUAGE_KEY);
    }

    String getHelpFileUrl() {
        return getVariableValue(HELP_FILE_KEY);
    }

    String getApkFileUrl() {
        return getVariableValue(APP_FILE_KEY);
    }

    /**
     * Takes the part after the last slash, e.g. 'dir/app.apk' gives 'app.apk'; null when there is
     * no slash or the path ends with one.
     */
    String getApkFileName() {
        String apkPath = getApkFileUrl();
        if (apkPath != null && apkPath.contains("/") && !apkPath.endsWith("/")) {
            return apkPath.substring(apkPath.lastIndexOf('/')+1);
        }
        return null;
    }

    /**
     * Returns 0 when the entry is missing or not an integer, which parse and apkUpdateAvailable
     * both treat as unusable.
     */
    int getMinSdk() {
        if (getVariableValue(MIN_SDK_KEY) != null) {
            try {
                return Integer.parseInt(getVariableValue(MIN_SDK_KEY));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    boolean apkUpdateAvailable() {
        if (getApkFileUrl() == null || getApkVersion() == null || getMinSdk() <= 0) {
            return false;
        }
        // The package is only offered when the device's SDK level is at least the advertised
        // minimum.
        if (getMinSdk() > Build.VERSION.SDK_INT) {
            return false;
        }
        // Any version string other than this app's own counts as an update; no ordering is compared.
        return !getApkVersion().equals(BuildConfig.VERSION_NAME);
    }

    boolean helpUpdateAvailable(Context context) {
        if (getHelpFileUrl() == null || getHelpVersion() == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("JalnovoPreferences", Context.MODE_PRIVATE);
        // A help file never recorded reads as the empty string, so any advertised help version
        // counts as new.
        String currentHelpVersion = prefs.getString(SettingsActivity.PREFERENCE_UPDATE_HELP_FILE_VERSION, "");
        return !getHelpVersion().equals(currentHelpVersion);
    }

    /**
     * Empty when parse found no description text. Converts the light markup to HTML line by line.
     */
    String getDescription() {
        String[] lines = (mDescription != null ? mDescription : "").split("\n");
        StringBuilder buf = new StringBuilder();
        for (String line : lines) {
            // Lines starting with '// ' or with two backslashes and a space are dropped entirely.
            if (line.startsWith("// ") || line.startsWith("\\\\ ")) {
                continue;
            }
            boolean startNewLine = true;
            // A leading '_ ' joins the line to the previous one with a space instead of a <br>
            // break.
            if (line.startsWith("_ ")) {
                line = line.substring(2);
                startNewLine = false;
            }

            if (startNewLine) {
                if (!buf.toString().isEmpty()) {
                    buf.append("<br>");
                }
            } else {
                if (!buf.toString().isEmpty()) {
                    buf.append(" ");
                }
            }

            // Substitution runs before the markup passes, so the underscores in the keys are gone
            // before italics are paired. Keys and values are replaced as plain text.
            for (InfoVariable variable : mInfoVariables) {
                if (line.contains(variable.mKey)) {
                    line = line.replace(variable.mKey, variable.mValue);
                }
            }

            // Heading runs are tested longest first; once a run is replaced the line no longer
            // starts with '*', so the shorter checks skip it. E.g. '***Title***' fails the seven-
            // to four-star tests and becomes '<h2>Title</h2>'.
            if (line.startsWith("*******") && line.endsWith("*******")) {
                line = line.replaceFirst("\\*\\*\\*\\*\\*\\*\\*", "<h6>");
                line = line.replaceFirst("\\*\\*\\*\\*\\*\\*\\*", "</h6>");
            }

            if (line.startsWith("******") && line.endsWith("******")) {
                line = line.replaceFirst("\\*\\*\\*\\*\\*\\*", "<h5>");
                line = line.replaceFirst("\\*\\*\\*\\*\\*\\*", "</h5>");
            }

            if (line.startsWith("*****") && line.endsWith("*****")) {
                line = line.replaceFirst("\\*\\*\\*\\*\\*", "<h4>");
                line = line.replaceFirst("\\*\\*\\*\\*\\*", "</h4>");
            }

            if (line.startsWith("****") && line.endsWith("****")) {
                line = line.replaceFirst("\\*\\*\\*\\*", "<h3>");
                line = line.replaceFirst("\\*\\*\\*\\*", "</h3>");
            }

            if (line.startsWith("***") && line.endsWith("***")) {
                line = line.replaceFirst("\\*\\*\\*", "<h2>");
                line = line.replaceFirst("\\*\\*\\*", "</h2>");
            }

            if (line.startsWith("**") && line.endsWith("**")) {
                line = line.replaceFirst("\\*\\*", "<h1>");
                line = line.replaceFirst("\\*\\*", "</h1>");
            }

            // Checked after the headings, so a line that became a heading never reaches this test.
            if (line.startsWith("* ")) {
                line = line.substring(2);
                line = "<small>" + line + "</small>";
            }

            // Markers are paired left to right; the loop continues while an opener is unclosed, so
            // it emits whole pairs and leaves a lone last marker as text. E.g. 'a_b_c_' becomes
            // 'a<i>b</i>c_'. Underscores brought in by substituted values are paired here too.
            boolean open = true;
            while (count(line, "_") > 1 || !open) {
                line = line.replaceFirst("_", open ? "<i>" : "</i>");
                open = !open;
            }

            open = true;
            while (count(line, "\\*") > 1 || !open) {
                line = line.replaceFirst("\\*", open ? "<b>" : "</b>");
                open = !open;
            }

            open = true;
            while (count(line, "~") > 1 || !open) {
                line = line.replaceFirst("~", open ? "<del>" : "</del>");
                open = !open;
            }

            if (line.equals("---")) {
                line = "<hr>";
            }

            buf.append(line);
        }
        return buf.toString();
    }

    /**
     * Counts the matches of a regex, hence the escaped "\\*" at the call site.
     */
    private int count(String line, String regex) {
        // Each non-overlapping match adds one; the pattern is compiled on every call.
        int i = 0;
        Matcher matcher = Pattern.compile(regex).matcher(line);
        while (matcher.find()) {
            i++;
        }
        return i;
    }

    /**
     * Linear search; null when the key is absent or its value was empty.
     */
    private String getVariableValue(String key) {
        String value = null;
        for (InfoVariable variable : mInfoVariables) {
            if (variable.mKey.equals(key)) {
                value = variable.mValue;
                break;
            }
        }
        return value;
    }

    /**
     * Reads in the same order writeToParcel writes: description, then the variable list.
     */
    private UpdateTextResult(Parcel in) {
        mDescription = in.readString();
        mInfoVariables = in.createTypedArrayList(InfoVariable.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDescription);
        dest.writeTypedList(mInfoVariables);
    }

    /** @noinspection unused*/
    public static final Creator<UpdateTextResult> CREATOR = new Creator<UpdateTextResult>() {
        @Override
        public UpdateTextResult createFromParcel(Parcel in) {
            return new UpdateTextResult(in);
        }

        @Override
        public UpdateTextResult[] newArray(int size) {
            return new UpdateTextResult[size];
        }
    };

    private static class InfoVariable implements Parcelable {
        String mKey;
        String mValue;

        InfoVariable(String key, String value) {
            mKey = key;
            // A value that trims to empty is stored as null, so getVariableValue reports that key
            // as absent.
            if (value != null && !value.isEmpty()) {
                mValue = value;
            }
        }

        private InfoVariable(Parcel in) {
            mKey = in.readString();
            mValue = in.readString();
        }

        public static final Creator<InfoVariable> CREATOR = new Creator<InfoVariable>() {
            @Override
            public InfoVariable createFromParcel(Parcel in) {
                return new InfoVariable(in);
            }

            @Override
            public InfoVariable[] newArray(int size) {
                return new InfoVariable[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mKey);
            dest.writeString(mValue);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
