/*
 * Finds the Onyx e-ink helper class and the View update methods by reflection once, when the
 * object is built, and keeps each result as a nullable value. On a device without that API, every
 * lookup is null and every public call quietly does nothing. Each public method picks a mode
 * constant and goes through call, whose false result triggers the next fallback.
 */
package be.velrira.inktracker

import android.util.Log
import android.view.View
import java.lang.reflect.Method

/** Bridge naar de Onyx/Boox e-ink API, met reflectie zodat de app ook op een gewone tablet draait. */
class Eink(private val view: View) {

    private val helper: Class<*>? = try {
        Class.forName("android.onyx.ViewUpdateHelper")
    } catch (t: Throwable) {
        null
    }

    private val intType: Class<Int> = Int::class.javaPrimitiveType!!

    /**
     * Tries the field names in order and returns the first static int that can be read, so the
     * earlier names take priority; it returns null if none can be read.
     */
    private fun modeField(vararg names: String): Int? {
        val c = helper ?: return null
        for (n in names) {
            val v = runCatching {
                c.getDeclaredField(n).apply { isAccessible = true }.getInt(null)
            }.getOrNull()
            if (v != null) return v
        }
        return null
    }

    private fun viewMethod(name: String, vararg params: Class<*>): Method? =
        runCatching { View::class.java.getMethod(name, *params) }.getOrNull()

    val modeDU = modeField("UI_DU_MODE")
    val modeA2 = modeField("UI_X_A2_MODE", "UI_A2_QUALITY_MODE", "UI_MONO_A2_MODE")
    val modeGU = modeField("UI_GU_MODE")
    val modeGC = modeField("UI_GC_MODE", "UI_DEEP_GC_MODE")
    val modeRegal = modeField("UI_REGAL_MODE")

    private val setDefaultUpdateMode = viewMethod("setDefaultUpdateMode", intType)
    private val resetUpdateMode = viewMethod("resetUpdateMode")
    private val refreshScreen = viewMethod("refreshScreen", intType)
    private val refreshScreenRegion =
        viewMethod("refreshScreen", intType, intType, intType, intType, intType)
    /**
     * Uses invalidate(int) if it exists, otherwise invalidateWithUpdateMode(int).
     */
    private val invalidateWithMode = viewMethod("invalidate", intType)
        ?: viewMethod("invalidateWithUpdateMode", intType)

    /**
     * Requires both the helper class and setDefaultUpdateMode, since setMode cannot change
     * anything without the latter.
     */
    val available: Boolean get() = helper != null && setDefaultUpdateMode != null

    /**
     * Returns false both for a missing method and for an invocation that throws, logging only the
     * throw; callers treat false as a cue to try their fallback.
     */
    private fun call(method: Method?, vararg args: Any): Boolean {
        if (method == null) return false
        return try {
            method.invoke(view, *args)
            true
        } catch (t: Throwable) {
            Log.w(TAG, "${method.name} failed", t)
            false
        }
    }

    /**
     * "fastest" prefers A2 and falls back to DU. Any other string, such as "normal", first tries
     * resetUpdateMode and only sets REGAL if that call is missing or fails.
     */
    fun setMode(mode: String) {
        when (mode) {
            "fast" -> modeDU?.let { call(setDefaultUpdateMode, it) }
            "fastest" -> (modeA2 ?: modeDU)?.let { call(setDefaultUpdateMode, it) }
            else -> if (!call(resetUpdateMode)) modeRegal?.let { call(setDefaultUpdateMode, it) }
        }
    }

    /**
     * Does nothing when no GC constant was found; if refreshScreen fails, it invalidates the view
     * with the GC mode instead.
     */
    fun fullRefresh() {
        modeGC?.let { gc ->
            if (!call(refreshScreen, gc)) call(invalidateWithMode, gc)
        }
    }

    fun refreshRegion(x: Int, y: Int, w: Int, h: Int, quality: String) {
        // Only the exact string "GC" picks GC; "gc" or any other value uses GU.
        val mode = if (quality == "GC") modeGC else modeGU
        mode?.let { m ->
            if (!call(refreshScreenRegion, x, y, w, h, m)) call(invalidateWithMode, m)
        }
    }

    /**
     * Null mode constants come out as the JSON literal null through the string templates, so the
     * result stays valid JSON.
     */
    fun describe(): String {
        val summary = if (available) "Onyx e-ink API gevonden" else "geen Onyx e-ink API (geen Boox?)"
        fun m(x: Method?) = if (x != null) "yes" else "no"
        return "{" +
            "\"summary\":\"$summary\"," +
            "\"helper\":${helper != null}," +
            "\"setDefaultUpdateMode\":\"${m(setDefaultUpdateMode)}\"," +
            "\"refreshScreen\":\"${m(refreshScreen)}\"," +
            "\"refreshRegion\":\"${m(refreshScreenRegion)}\"," +
            "\"invalidate\":\"${m(invalidateWithMode)}\"," +
            "\"modes\":{\"DU\":$modeDU,\"A2\":$modeA2,\"GU\":$modeGU,\"GC\":$modeGC,\"REGAL\":$modeRegal}" +
            "}"
    }

    companion object {
        private const val TAG = "InkTracker"
    }
}
