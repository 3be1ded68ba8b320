/*
 * Shows a bundled HTML page full-screen in a JavaScript-enabled WebView and lets the page, through
 * the InkBridge object, keep the screen on or save a file. Saving spans two calls: saveFile stores
 * the request and opens the document picker, and onActivityResult writes the bytes and reports
 * back to the page.
 */
package be.velrira.inktracker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.WindowManager
import android.webkit.WebView
import org.json.JSONObject

/** Hoofdscherm: toont de webpagina schermvullend in een WebView en geeft haar de InkBridge. */
class MainActivity : Activity() {

    lateinit var webView: WebView
    lateinit var eink: Eink

    // The page's id and the bytes of the save that waits for the user's pick (the only request).
    private var pending: Pair<String, ByteArray>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        eink = Eink(webView)
        // The interface is added before loadUrl so that the page can reach InkBridge from its
        // first script.
        webView.addJavascriptInterface(InkBridge(this), "InkBridge")
        setContentView(webView)
        webView.loadUrl("file:///android_asset/index.html")
    }

    fun setKeepScreenOn(on: Boolean) {
        val flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        if (on) window.addFlags(flag) else window.clearFlags(flag)
    }

    fun saveFile(id: String, name: String, mime: String, base64: String) {
        // Base64 that cannot be decoded is reported as a failure at once, without opening the
        // picker.
        val bytes = runCatching { Base64.decode(base64, Base64.DEFAULT) }.getOrNull()
            ?: return fileSaved(id, false)
        pending = id to bytes
        val pick = Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(mime)
            .putExtra(Intent.EXTRA_TITLE, name)
        startActivityForResult(pick, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result with no pending save is ignored, and clearing it first means each save is
        // answered only once.
        val (id, bytes) = pending ?: return
        pending = null
        val uri = data?.data
        // A cancelled pick, a missing URI or any write error, including a null stream, all yield
        // false.
        val ok = resultCode == RESULT_OK && uri != null && runCatching {
            contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        }.isSuccess
        fileSaved(id, ok)
    }

    private fun fileSaved(id: String, ok: Boolean) {
        // JSONObject.quote turns the id into a JavaScript string literal, so 7 becomes "7" and
        // quotes inside the id cannot break the script.
        webView.evaluateJavascript("onFileSaved(${JSONObject.quote(id)}, $ok)", null)
    }
}
