// Functions that stood beside the remotes carousel in RemoteUiHelpers.kt: enum-name helpers of
// libraries that no job calls (the host-screen helpers went back into RemoteUiHelpers). This file stays out of the build (README).
package app.dispatch

import popup.BaseView as BottomSheetDialog
import app.dispatch2.DispatchRunnable
import app.enums.EnumValues
import app.feature.FeatureHost
import app.feature.FeatureProvider
import app.ipc.ServiceInterface
import app.ipc.ServiceStub
import app.main.ContentModel
import app.remote5.RemoteViewModel
import app.result.ResultEvent
import app.uri.UriBuilder
import androidx.fragment.app.Fragment

/**
 * Returns the first entry of EnumValues.values(4) whose toDegrees equals the angle. Negative
 * angles are not shifted, so -90 also falls through.
 */
fun degreesToIndex(degrees: Int): Int {
    var angle = degrees
    // Subtracts 360 only once. For example, 450 becomes 90 and maps to index 2, but 720 stays at
    // 360 and falls through.
    if (angle > 360) angle -= 360
    for (i in EnumValues.values(4)) {
        if (angle == toDegrees(i)) return i
    }
    // Any angle that matches no entry maps to 1, the 0-degree index.
    return 1
}

/**
 * A linear search over EnumValues.values(3) that compares each entry's ordinal with value. The
 * first match wins, so duplicate ordinals resolve to the earliest entry.
 */
fun valueToIndex(value: Int): Int {
    for (i in EnumValues.values(3)) {
        if (EnumValues.ordinal(i) == value) return i
    }
    // Any value that matches no ordinal maps to 1.
    return 1
}

/**
 * Null and unknown names both give 0, which parseHttpMethod never returns. Callers can use 0 as
 * "no method".
 */
fun parseMethodSafe(s: String?): Int = s?.let { t -> try { parseHttpMethod(t) } catch (e: IllegalArgumentException) { null } } ?: 0

/**
 * Codes outside the listed range throw a NullPointerException, not an IllegalArgumentException.
 * The same holds for the mappers below.
 */
fun normalizeCode(code: Int): Int = when (code) {
    // Codes 1 to 4 map to themselves, so the call only checks the range.
    1 -> 1; 2 -> 2; 3 -> 3; 4 -> 4; else -> throw NullPointerException()
}

fun isSpecialCode(code: Int): Boolean = when (code) {
    // Splits the five codes into 1 to 3 (false) and 4 to 5 (true); 0 or 6 throws.
    1, 2, 3 -> false; 4, 5 -> true; else -> throw NullPointerException()
}

/**
 * The gaps group the codes into bands of 10, so 2 and 3 sort together ahead of 4.
 */
fun toSortOrder(code: Int): Int = when (code) {
    // Codes 5 and 6 share the band of 30, and 7 and 8 the band of 40, while 1 and 4 each stand
    // alone. Inside a band, the lower code sorts first.
    1 -> 0; 2 -> 10; 3 -> 11; 4 -> 20; 5 -> 30; 6 -> 31; 7 -> 40; 8 -> 41; else -> throw NullPointerException()
}

/**
 * Code 1 is 0 degrees and each further code adds 90, so code 4 is 270. No code gives 360.
 */
fun toDegrees(code: Int): Int = when (code) {
    1 -> 0; 2 -> 90; 3 -> 180; 4 -> 270; else -> throw NullPointerException()
}

fun buildUri(s: String): UriBuilder = UriBuilder(s).build()

/**
 * Copies s into a new builder before appending, so the passed builder is left unchanged.
 */
fun concatBuilder(s: String, builder: StringBuilder): String = StringBuilder(s).append(builder).toString()

/**
 * The parcel is recycled once the binder has been read, so callers must not touch it afterwards.
 */
fun readInterface(parcel: android.os.Parcel): ServiceInterface? =
    ServiceStub.asInterface(parcel.readStrongBinder()).also { parcel.recycle() }

fun postResult(viewModel: RemoteViewModel, event: ResultEvent) = viewModel.uiState.postValue(event)


/**
 * Unknown values return the string "null", not a null reference. The same holds for the name
 * lookups below.
 */
fun getStageName(stage: Int): String = when (stage) {
    // Codes count from 1, so 0 is unknown and gives "null"; 6 is FINISHED.
    1 -> "INITIALIZE"; 2 -> "RESOURCE_CACHE"; 3 -> "DATA_CACHE"
    4 -> "SOURCE"; 5 -> "ENCODE"; 6 -> "FINISHED"; else -> "null"
}

fun getKindName(kind: Int): String = when (kind) {
    1 -> "DECLARATION"; 2 -> "FAKE_OVERRIDE"; 3 -> "DELEGATION"
    4 -> "SYNTHESIZED"; else -> "null"
}

fun getDeviceTypeName(type: Int): String = when (type) {
    // UNKNOWN is the listed name of code 1, distinct from the "null" text of unlisted codes such
    // as 4.
    1 -> "UNKNOWN"; 2 -> "INPUT_DEVICE"; 3 -> "DISPLAY_DEVICE"; else -> "null"
}

fun getMessageTypeName(type: Int): String = when (type) {
    1 -> "UNKNOWN"; 2 -> "PAIRING_REQUEST"; 3 -> "PAIRING_REQUEST_ACK"
    4 -> "OPTIONS"; 5 -> "CONFIGURATION"; 6 -> "CONFIGURATION_ACK"
    7 -> "SECRET"; 8 -> "SECRET_ACK"; else -> "null"
}

fun getValueTypeName(type: Int): String = when (type) {
    // There are twelve codes, with 12 as the not-set marker; 0 or 13 gives "null".
    1 -> "NULL_VALUE"; 2 -> "BOOLEAN_VALUE"; 3 -> "INTEGER_VALUE"
    4 -> "DOUBLE_VALUE"; 5 -> "TIMESTAMP_VALUE"; 6 -> "STRING_VALUE"
    7 -> "BYTES_VALUE"; 8 -> "REFERENCE_VALUE"; 9 -> "GEO_POINT_VALUE"
    10 -> "ARRAY_VALUE"; 11 -> "MAP_VALUE"; 12 -> "VALUETYPE_NOT_SET"; else -> "null"
}

fun getConversionName(conversion: Int): String = when (conversion) {
    // Four codes, 1 to 4; any other code, including 0, gives "null".
    1 -> "ToCycles"; 2 -> "ToIntervals"; 3 -> "ToObsoleteSamsungString"
    4 -> "ToCyclesHtcPattern"; else -> "null"
}

fun getVariantName(variant: Int): String = when (variant) {
    // Seven codes, with the three LG variants at 5 to 7.
    1 -> "Undefined"; 2 -> "Obsolete"; 3 -> "Actual"
    4 -> "HTC"; 5 -> "LG"; 6 -> "LG_WithOutDevice"
    7 -> "LG_Actual"; else -> "null"
}

/**
 * Matching is case-sensitive, so "get" throws. Codes run from 1 to 16 in the order listed.
 */
fun parseHttpMethod(s: String?): Int = when {
    // A null name throws here before any comparison. parseMethodSafe never passes null because it
    // checks for null first.
    s == null -> throw NullPointerException("Name is null")
    s.equals("GET") -> 1
    s.equals("PUT") -> 2
    s.equals("POST") -> 3
    s.equals("DELETE") -> 4
    s.equals("HEAD") -> 5
    s.equals("OPTIONS") -> 6
    s.equals("TRACE") -> 7
    s.equals("CONNECT") -> 8
    s.equals("PATCH") -> 9
    s.equals("PROPFIND") -> 10
    s.equals("PROPPATCH") -> 11
    s.equals("MKCOL") -> 12
    s.equals("MOVE") -> 13
    s.equals("COPY") -> 14
    s.equals("LOCK") -> 15
    s.equals("UNLOCK") -> 16
    else -> throw IllegalArgumentException("No enum constant com.bravovik.remoteforandroidtv.webserver.nanohttpd.NanoHTTPD.Method.$s")
}
