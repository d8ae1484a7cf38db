/*
 * Holds the app's SharedPreferences and lazily loads three JSON lookup tables, keyed c, m and v,
 * from one remote document through DocumentLoader. Each getter loads all three tables when its own
 * table is null, then reads the requested key. sp must be assigned first, because DocumentLoader
 * reads and writes it.
 */
package app.remote.net

import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.InputMismatchException

object SettingsStore {
    /**
     * Assigned from outside this object; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sp: SharedPreferences

    // All three lists are filled together from the same remote document
    private var cList:JSONObject? =  null
    /**
     * Public and writable; setting a table to null makes the matching getter reload all three.
     */
    var mList:JSONObject? = null
    var vList:JSONObject? = null

    /**
     * Returns the string for key in the c table; JSONObject.getString throws JSONException when
     * the key is absent.
     */
    suspend fun getFromCList(key:String):String{
        if(cList == null){
            // The block yields a wrapping Exception on failure and null on success, so a non-null
            // result means the load failed.
            val result = withContext(Dispatchers.IO) {
                val dictKeys = DocumentLoader.loadDocument(
                  "gtv",
                    "connection",
                    "agtv_connection_updates_made",
                    "agtv_connection_local_updates_made",
                    "dict_k"
                )
                val exc = dictKeys.exceptionOrNull()
                if(exc != null){
                        Exception(exc)
                } else {
                    val jsonObject = dictKeys.getOrThrow()
                    // getJSONObject throws JSONException if m, c or v is missing, and that
                    // exception leaves this getter instead of becoming result.
                    mList = jsonObject.getJSONObject("m")
                    cList = jsonObject.getJSONObject("c")
                    vList = jsonObject.getJSONObject("v")
                    null
                }
            }
            // A failed load comes out as InputMismatchException, without the original cause
            // attached.
            if(result != null || cList == null){
                throw InputMismatchException("Error: cList didn't parsed properly!")
            }
        }
        return cList!!.getString(key)
    }

    suspend fun getFromMList(key:String):String{
        if(mList == null){
            val result = withContext(Dispatchers.IO) {
                val dictKeys = DocumentLoader.loadDocument(
                    "gtv",
                    "connection",
                    "agtv_connection_updates_made",
                    "agtv_connection_local_updates_made",
                    "dict_k"
                )
                val exc = dictKeys.exceptionOrNull()
                if(exc != null){
                    Exception(exc)
                } else {
                    val jsonObject = dictKeys.getOrThrow()
                    mList = jsonObject.getJSONObject("m")
                    cList = jsonObject.getJSONObject("c")
                    vList = jsonObject.getJSONObject("v")
                    null
                }
            }
            if(result != null || mList == null){
                throw InputMismatchException("Error: mList didn't parsed properly!")
            }
        }
        return mList!!.getString(key)
    }

    /**
     * Returns the raw value for key in the v table, which can be any JSON type; JSONObject.get
     * throws JSONException when the key is absent.
     */
    suspend fun getFromVList(key:String):Any{
        if(vList == null){
            val result = withContext(Dispatchers.IO) {
                val dictKeys = DocumentLoader.loadDocument(
                    "gtv",
                    "connection",
                    "agtv_connection_updates_made",
                    "agtv_connection_local_updates_made",
                    "dict_k"
                )
                val exc = dictKeys.exceptionOrNull()
                if(exc != null){
                    Exception(exc)
                } else {
                    val jsonObject = dictKeys.getOrThrow()
                    mList = jsonObject.getJSONObject("m")
                    cList = jsonObject.getJSONObject("c")
                    vList = jsonObject.getJSONObject("v")
                    null
                }
            }
            if(result != null || vList == null){
                throw InputMismatchException("Error: cList didn't parsed properly!")
            }
        }
        return vList!!.get(key)
    }
}
