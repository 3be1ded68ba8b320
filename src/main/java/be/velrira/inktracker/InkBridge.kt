/*
 * Exposes e-ink control, screen-on and file saving to page JavaScript. Calls through
 * JavascriptInterface arrive off the main thread, so every method that changes the view or the
 * activity is posted with runOnUiThread and returns before the work runs.
 */
package be.velrira.inktracker

import android.webkit.JavascriptInterface

/** JavaScript-bridge die de webpagina gebruikt om e-ink-updates aan te sturen en bestanden op te slaan. */
class InkBridge(private val activity: MainActivity) {

    /**
     * Runs on the calling thread rather than being posted, because it must return the description
     * to JavaScript synchronously.
     */
    @JavascriptInterface
    fun info(): String = activity.eink.describe()

    @JavascriptInterface
    fun setMode(mode: String) {
        activity.runOnUiThread { activity.eink.setMode(mode) }
    }

    @JavascriptInterface
    fun fullRefresh() {
        activity.runOnUiThread { activity.eink.fullRefresh() }
    }

    @JavascriptInterface
    fun refreshRegion(x: Int, y: Int, w: Int, h: Int, quality: String) {
        activity.runOnUiThread { activity.eink.refreshRegion(x, y, w, h, quality) }
    }

    @JavascriptInterface
    fun keepScreenOn(on: Boolean) {
        activity.runOnUiThread { activity.setKeepScreenOn(on) }
    }

    @JavascriptInterface
    fun saveFile(id: String, name: String, mime: String, base64: String) {
        activity.runOnUiThread { activity.saveFile(id, name, mime, base64) }
    }
}
