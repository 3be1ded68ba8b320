/*
 * Stand-in voor de ViewUpdateHelper van de Onyx Boox-firmware (een apparaat, hier niet te krijgen):
 * alleen de modusconstanten die Eink leest. Staat alleen op het klassenpad van de tests.
 */
package android.onyx

object ViewUpdateHelper {
    const val UI_DU_MODE = 1
    const val UI_A2_QUALITY_MODE = 2
    const val UI_MONO_A2_MODE = 3
    const val UI_GU_MODE = 4
    const val UI_GC_MODE = 5
    const val UI_REGAL_MODE = 6
}
