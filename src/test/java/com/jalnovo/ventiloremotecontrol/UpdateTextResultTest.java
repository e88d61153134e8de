/*
 * These tests check UpdateTextResult.parse on line lists. It needs the five keys in KEYS as
 * key=value lines between two ``` fences; lines after the closing fence become the description,
 * rendered as HTML. One instance is parsed again and again, so each assertion rests on the latest
 * parse. Parsed values are also checked by apkUpdateAvailable, helpUpdateAvailable and the
 * ValveAnimationTime preference.
 */
package com.jalnovo.ventiloremotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdateTextResultTest {
    /**
     * Each of these five keys is required; parseNeedsEveryRequiredKeyInsideTheFences drops them
     * one at a time.
     */
    private static final String[] KEYS = {"%_appversion_%=0.42.0", "%_helpversion_%=3", "%_helpfile_%=http://h/help.html",
            "%_updatefile_%=http://h/app.apk", "%_minSdkVersion_%=23"};
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final UpdateTextResult mResult = new UpdateTextResult();

    private boolean parse(String... lines) {
        // The lines are copied into a new ArrayList because parse takes an ArrayList.
        return mResult.parse(new ArrayList<>(Arrays.asList(lines)), mContext);
    }

    /** Parses the required keys, these extra lines in the fenced block, and the description after it. */
    private boolean parseWith(String extraKey, String... description) {
        // A line before the opening fence is skipped rather than read as a key.
        ArrayList<String> lines = new ArrayList<>(Arrays.asList("ignored=before", "```"));
        lines.addAll(Arrays.asList(KEYS));
        lines.add(extraKey);
        lines.add("```");
        lines.addAll(Arrays.asList(description));
        return mResult.parse(lines, mContext);
    }

    @Test
    public void parseNeedsEveryRequiredKeyInsideTheFences() {
        assertTrue(parseWith("a=b=c", "text"));
        assertEquals("0.42.0", mResult.getApkVersion());
        assertEquals("app.apk", mResult.getApkFileName());
        // Leaving out any one required key makes parse fail, even inside proper fences.
        for (String key : KEYS) {
            ArrayList<String> lines = new ArrayList<>(Arrays.asList(KEYS));
            lines.remove(key);
            lines.add(0, "```");
            lines.add("```");
            assertFalse(key, mResult.parse(lines, mContext));
        }
        // Keys without fences fail, a null list fails, and a non-numeric minSdkVersion fails.
        assertFalse(parse(KEYS));
        assertFalse(mResult.parse(null, mContext));
        assertFalse(parse("```", KEYS[0], KEYS[1], KEYS[2], KEYS[3], "%_minSdkVersion_%=new", "```"));
    }

    @Test
    public void parseStoresTheValveAnimationTime() {
        // %_valveanimationtime_% is stored as the int preference ValveAnimationTime, here 1500.
        assertTrue(parseWith("%_valveanimationtime_%=1500"));
        assertEquals(1500, mContext.getSharedPreferences("JalnovoPreferences", Context.MODE_PRIVATE).getInt("ValveAnimationTime", 0));
    }

    @Test
    public void descriptionMarkupBecomesHtml() {
        // Traced: **x** gives h1, ***x*** gives h2, seven stars give h6; lines starting with // or
        // \\ are dropped. A "* " line gives small text, and a "_ " line joins the previous one
        // with a space instead of <br>. The first _b_ pair becomes <i>b</i>, dropping the spaces
        // around it. *x* gives b and ~x~ gives del. "---" gives hr, a lone star stays as is, and a
        // later fence stays literal. %_name_% is replaced by its value.
        parseWith("%_name_%=Garden", "**Title**", "***Sub***", "*******Six*******", "// comment", "\\\\ comment too",
                "* small", "_ continued", "a _b_ c", "*bold* and ~gone~", "a_b_c_d", "---", "single *", "```", "%_name_% valve");
        assertEquals("<h1>Title</h1><br><h2>Sub</h2><br><h6>Six</h6><br><small>small</small> continued<br>a <i>b</i> c"
                + "<br><b>bold</b> and <del>gone</del><br>a<i>b</i>c_d<br><hr><br>single *<br>```<br>Garden valve", mResult.getDescription());
    }

    @Test
    public void anApkUpdateIsAnotherVersionThatThisDeviceCanRun() {
        // 0.42.0 differs from the installed version, the 0.41.10 that the reports show, so an
        // update is offered.
        parseWith("x=y");
        assertTrue(mResult.apkUpdateAvailable());
        parse("```", "%_appversion_%=0.41.10", "%_updatefile_%=http://h/app.apk", "%_minSdkVersion_%=23", "```");
        // The same version as installed gives no update, and neither does a minSdkVersion of 99,
        // above the SDK the tests run on.
        assertFalse(mResult.apkUpdateAvailable());
        parse("```", "%_appversion_%=0.42.0", "%_updatefile_%=http://h/app.apk", "%_minSdkVersion_%=99", "```");
        assertFalse(mResult.apkUpdateAvailable());
    }

    @Test
    public void aHelpUpdateIsAnotherVersionThanTheStoredOne() {
        // Help version 3 against none stored is an update; once "3" is stored as HelpFileVersion
        // it is not.
        parseWith("x=y");
        assertTrue(mResult.helpUpdateAvailable(mContext));
        mContext.getSharedPreferences("JalnovoPreferences", Context.MODE_PRIVATE).edit().putString("HelpFileVersion", "3").commit();
        assertFalse(mResult.helpUpdateAvailable(mContext));
    }
}
