/*
 * Robolectric tests that build MainActivity, take the shadow of its WebView and the InkBridge
 * registered on it, and then drive the bridge as the page would. They check the loaded URL, the
 * info report, the keep-screen-on flag and the file-save round trip. JUnit creates a fresh
 * instance for each test, so every test gets its own activity.
 */
package be.velrira.inktracker

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val page = shadowOf(activity.webView)
    private val bridge = page.getJavascriptInterface("InkBridge") as InkBridge

    @Test
    fun startLoadsThePage() {
        assertEquals("file:///android_asset/index.html", page.lastLoadedUrl)
        // Also checks that the bundled index.html exists and begins with a doctype.
        assertEquals("<!DOCTYPE html>", activity.assets.open("index.html").reader().readLines()[0])
    }

    @Test
    fun infoReportsTheHelpersModes() {
        val info = JSONObject(bridge.info())
        assertEquals("geen Onyx e-ink API (geen Boox?)", info["summary"])
        assertEquals(true, info["helper"])
        assertEquals("no", info["setDefaultUpdateMode"])
        // These numbers match the ViewUpdateHelper constants, which here have no entry for
        // UI_MONO_A2_MODE.
        assertEquals("""{"DU":1,"A2":2,"GU":4,"GC":5,"REGAL":6}""", info["modes"].toString())
    }

    @Test
    fun keepScreenOnSetsAndClearsTheFlag() {
        bridge.keepScreenOn(true)
        // Masking with the flag tests only that bit, whatever other window flags are set.
        assertEquals(FLAG_KEEP_SCREEN_ON, activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON)
        bridge.keepScreenOn(false)
        assertEquals(0, activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun saveFileWritesThePickedFileOrReportsFailure() {
        val file = File.createTempFile("notitie", ".txt")
        val shadow = shadowOf(activity)
        bridge.saveFile("7", "notitie.txt", "text/plain", "aGFsbG8gw6k=")
        val pick = shadow.nextStartedActivityForResult.intent
        assertEquals("notitie.txt", pick.getStringExtra(Intent.EXTRA_TITLE))
        // receiveResult hands the picker result to onActivityResult, which writes the decoded
        // bytes into the temp file.
        shadow.receiveResult(pick, RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals("hallo é", file.readText())
        assertEquals("onFileSaved(\"7\", true)", page.lastEvaluatedJavascript)
        bridge.saveFile("8", "notitie.txt", "text/plain", "aGFsbG8=")
        // A cancel with no data must clear the pending save and report false for id 8.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, RESULT_CANCELED, null)
        assertEquals("onFileSaved(\"8\", false)", page.lastEvaluatedJavascript)
        // This payload fails to decode, so false is reported without any picker result being
        // delivered.
        bridge.saveFile("9", "notitie.txt", "text/plain", "a")
        assertEquals("onFileSaved(\"9\", false)", page.lastEvaluatedJavascript)
    }
}
