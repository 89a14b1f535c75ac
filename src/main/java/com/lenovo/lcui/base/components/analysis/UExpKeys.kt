/*
 * Event and parameter key names are kept as annotated fields. The two checks find a name by
 * reflection, collecting on every call the values of the fields marked with the matching
 * annotation.
 */
package com.lenovo.lcui.base.components.analysis

/**
 * The UE keys: the events TranslatorAnalysis sends under a code, and their parameters.
 */
internal object UExpKeys {
    @UExpAnalysisEventKey @JvmField val TRANSLATING = "TL101"
    @UExpAnalysisEventKey @JvmField val RECORD_PLAY_COUNT = "TL102"
    @UExpAnalysisEventKey @JvmField val FLOAT_VIEW = "TL103"

    @UExpAnalysisParamKey @JvmField val LANGUAGE1 = "language1"
    @UExpAnalysisParamKey @JvmField val LANGUAGE2 = "language2"
    @UExpAnalysisParamKey @JvmField val DURATION1 = "duration1"
    @UExpAnalysisParamKey @JvmField val DURATION2 = "duration2"
    @UExpAnalysisParamKey @JvmField val DURATION3 = "duration3"
    @UExpAnalysisParamKey @JvmField val DURATION4 = "duration4"
    @UExpAnalysisParamKey @JvmField val COUNT = "count"
    @UExpAnalysisParamKey @JvmField val DURATION = "duration"
}

/** The values of the UExpKeys fields that carry the annotation. */
private fun keysAnnotated(annotation: Class<out Annotation>) = UExpKeys::class.java.declaredFields
    .filter { it.isAnnotationPresent(annotation) }
    .map { it.get(null) }

/**
 * For example, "TL102" is an event key and "count" is not. Each call scans the fields again.
 */
fun isUExpEventKey(name: String) = name in keysAnnotated(UExpAnalysisEventKey::class.java)

/**
 * True for names such as "duration3" that are held by fields marked as parameter keys.
 */
fun isUExpParamKey(name: String) = name in keysAnnotated(UExpAnalysisParamKey::class.java)
