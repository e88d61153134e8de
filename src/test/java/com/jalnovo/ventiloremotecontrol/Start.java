package com.jalnovo.ventiloremotecontrol;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import updateserver.UpdateServer;
import valves.ShadowValve;

/**
 * The app's start in its host, Robolectric (not a test): pairs two valve stand-ins, points the app
 * at the update server stand-in, grants the permissions and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowValve.class, ShadowValve.Connection.class})
public class Start {
    @Test
    public void start() throws Exception {
        App.pair("00:11:22:33:44:01", "Garden valve");
        App.pair("00:11:22:33:44:02", "Pool valve");
        MainActivity activity = App.start();
        System.out.println("update server: " + UpdateServer.address());
        RecyclerView list = App.list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("valve: " + ((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText());
        }
    }
}
