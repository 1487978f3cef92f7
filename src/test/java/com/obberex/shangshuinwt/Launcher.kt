package com.obberex.shangshuinwt

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.obberex.shangshuinwt.ui.MainActivity
import com.obberex.shangshuinwt.utils.Api
import farmserver.FarmServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts one screen under Robolectric, the app's host here, against the farm server from stubs/,
 * and does the host's part only: builds the activity, lets it load and prints what it showed.
 *   mvn test -Dtest=Launcher [-Dscreen=map.MapMainActivity] [-Dextras=token=demo,lp_id=1]
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun launch() {
        val server = FarmServer(System.getProperty("newest", BuildConfig.VERSION_NAME))
        System.setProperty(Api.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0))
        val screen = Class.forName(BuildConfig.APPLICATION_ID + "." + System.getProperty("screen", "ui.MainActivity"))
                .asSubclass(Activity::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
        for (extra in System.getProperty("extras", "").split(",").filter { it.contains("=") }) {
            intent.putExtra(extra.substringBefore("="), extra.substringAfter("="))
        }
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("Started ${activity.javaClass.name} against ${System.getProperty(Api.SERVER_PROPERTY)}")
        if (activity is MainActivity) {
            println("Its WebView loaded " + shadowOf(activity.mWebView.view as android.webkit.WebView).lastLoadedUrl)
        }
        server.stop()
    }
}
