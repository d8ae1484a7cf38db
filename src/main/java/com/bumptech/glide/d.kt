/*
 * Static helpers that read app preferences, keep a device name that persists, find a non-loopback
 * IPv4 address and load per-remote files bundled under assets/remotes/dirs. Asset names, the
 * cipher transformation and the key algorithm all come from remote config values reached through
 * ConfigHolder, and each config read first creates ConfigHolder.instance if it is null.
 * remoteProps() parses one JSON config value and caches the result. loadRemoteAsset() builds its
 * key and IV from that result once, so later config changes in the same process have no effect.
 * loadRemoteLayout() reads a gzipped XML layout instead.
 */
package com.bumptech.glide

import android.content.Context
import android.os.Build
import app.remote.model.RemoteItem
import app.xml.XmlUtils
import com.bravovik.remoteforandroidtv.App
import com.bravovik.remoteforandroidtv.startup.remotes.RemotePropsHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig as RemoteConfig
import com.google.gson.Gson
import configloader.ConfigLoader
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.UUID
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.xml.parsers.DocumentBuilderFactory
import keymaps.KeyMaps
import config.ConfigHolder
import org.w3c.dom.Document
import org.w3c.dom.Element
import prefs.AppPreferences
import remotes.RemoteLayout
import resolver.StringResolver

/**
 * Helpers of the app: its preferences, its device name, the phone's IPv4 address and the IR remote
 * sets in the assets.
 */
@Suppress("unused", "UNUSED_PARAMETER", "NO_REFLECTION_IN_CLASS_PATH", "LocalVariableName")
abstract class d {

    /**
     * The fields below are caches shared by every call; each is filled on first need and nothing
     * here clears it.
     */
    companion object {

        /**
         * Created on first use by remoteProps() and reused for every later parse.
         */
        @JvmField
        var gson: Gson? = null

        /**
         * Cipher transformation read once from config key "sets_holder_type" by loadRemoteAsset()
         * and passed to Cipher.getInstance on every call.
         */
        @JvmField
        var transformation: String? = null

        /**
         * Key algorithm name read once from config key "sets_holder_buf" and used only when secretKeySpec is
         * first built.
         */
        @JvmField
        var algorithm: String? = null

        /**
         * Raw JSON from config key "sets_holder_properties"; kept so remoteProps() fetches it at most once.
         */
        @JvmField
        var propsJson: String? = null

        /**
         * Parsed form of propsJson; once set, remoteProps() returns it without reparsing.
         */
        @JvmField
        var props: RemotePropsHolder? = null

        /**
         * Built on the first loadRemoteAsset() call from remoteProps().k and algorithm, then reused for every later decryption.
         */
        @JvmField
        var secretKeySpec: SecretKeySpec? = null

        /**
         * Built on the first loadRemoteAsset() call from remoteProps().v, so every decryption uses the same IV.
         */
        @JvmField
        var ivParameterSpec: IvParameterSpec? = null

        /**
         * Walks the interfaces and their addresses in the order the system lists them and returns
         * the first non-loopback address whose text has no ':' (an IPv4 literal); IPv6 text always
         * contains ':' and is skipped.
         */
        @JvmStatic
        fun ipv4Address(): String? {
            try {
                for (intf in Collections.list<NetworkInterface>(
                    NetworkInterface.getNetworkInterfaces()
                )) {
                    for (addr in Collections.list<InetAddress>(intf.inetAddresses)) {
                        if (!addr.isLoopbackAddress) {
                            // A null host address ends the whole search with null instead of
                            // moving on to the next address.
                            val sAddr = addr.hostAddress ?: return null
                            val isIPv4 = sAddr.indexOf(':') < 0
                            if (isIPv4) return sAddr
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any exception, such as Collections.list receiving a null interface enumeration,
                // is only printed, and the method falls through to null.
                ex.printStackTrace()
            }
            // Also reached when only loopback or IPv6 addresses exist.
            return null
        }

        /**
         * Builds the shared Gson, fetches the JSON text of "sets_holder_properties" and parses it
         * into RemotePropsHolder; each step is skipped once its field is set, so later calls
         * return the cached object.
         */
        @JvmStatic
        fun remoteProps(): RemotePropsHolder {
            if (props == null) {
                if (gson == null) {
                    gson = Gson()
                }
                val jsonParser = gson!!
                if (propsJson == null) {
                    // Creates the config holder on demand, so this works even if no other code has
                    // set ConfigHolder.instance; the same block repeats before each config read
                    // below.
                    if (ConfigHolder.instance == null) {
                        val loader = ConfigLoader()
                        loader.config = ConfigLoader.obtainConfig()
                        ConfigHolder.instance = loader
                        ConfigLoader.obtainConfig()
                    }
                    val holder = ConfigHolder.instance!!
                    // The holder's config is cast to Firebase Remote Config, so a holder carrying
                    // another type throws ClassCastException here.
                    propsJson = (holder.config as RemoteConfig).getValue("sets_holder_properties").asString()
                }
                val properties = propsJson!!
                // If parsing throws, props stays null and the next call retries with the already
                // cached propsJson.
                props = jsonParser.fromJson(properties, RemotePropsHolder::class.java)
            }
            return props!!
        }

        @JvmStatic
        fun p(): AppPreferences {
            // Every preference read and write in this class goes through this app-wide instance.
            return App.preferences.value
        }

        /**
         * Returns the stored name if present; otherwise it builds Build.MODEL plus the first 7
         * characters of a random UUID, saves it and returns it. For example, model "X1" and a UUID
         * starting "3f2a9c1b-" give "X13f2a9c1".
         */
        @JvmStatic
        fun uniqueDeviceName(): String = p().getString("unique_device_name", null)
            ?: (Build.MODEL + UUID.randomUUID().toString().substring(0, 7)).also {
                p().putString("unique_device_name", it)
            }

        // Decrypts a remote's bundled asset with the key and IV from the remote properties.
        @JvmStatic
        fun loadRemoteAsset(context: Context, node: RemoteItem): ByteArray {
            if (ConfigHolder.instance == null) {
                val loader = ConfigLoader()
                loader.config = ConfigLoader.obtainConfig()
                ConfigHolder.instance = loader
                ConfigLoader.obtainConfig()
            }
            val holder = ConfigHolder.instance!!
            // The file name inside each remote directory is a config value, giving
            // remotes/dirs/<dirName>/<value>; a missing asset throws FileNotFoundException to the
            // caller.
            val fileName = (holder.config as RemoteConfig).getValue("sets_holder").asString()
            val path = StringBuilder("remotes/dirs/").append(node.dirName).append("/").append(fileName).toString()
            val stream: InputStream = context.assets.open(path)
            // The whole asset is read into memory because doFinal below needs the complete
            // ciphertext in one array.
            val bytes = BufferedInputStream(stream).readBytes()
            if (transformation == null) {
                if (ConfigHolder.instance == null) {
                    val loader = ConfigLoader()
                    loader.config = ConfigLoader.obtainConfig()
                    ConfigHolder.instance = loader
                    ConfigLoader.obtainConfig()
                }
                val typeHolder = ConfigHolder.instance!!
                transformation = (typeHolder.config as RemoteConfig).getValue("sets_holder_type").asString()
            }
            val cipherTransformation = transformation!!
            // A new Cipher is created on every call, while the key and IV are built once and
            // reused.
            val cipher = Cipher.getInstance(cipherTransformation)
            if (secretKeySpec == null) {
                // The key bytes come from the parsed remote properties, so remoteProps() must succeed before
                // any decryption.
                val keyBytes = remoteProps().k
                if (algorithm == null) {
                    if (ConfigHolder.instance == null) {
                        val loader = ConfigLoader()
                        loader.config = ConfigLoader.obtainConfig()
                        ConfigHolder.instance = loader
                        ConfigLoader.obtainConfig()
                    }
                    val bufHolder = ConfigHolder.instance!!
                    algorithm = (bufHolder.config as RemoteConfig).getValue("sets_holder_buf").asString()
                }
                val keyAlgorithm = algorithm!!
                secretKeySpec = SecretKeySpec(keyBytes, keyAlgorithm)
            }
            val secretKey = secretKeySpec!!
            if (ivParameterSpec == null) {
                // The IV bytes come from remoteProps().v and stay fixed after first use.
                ivParameterSpec = IvParameterSpec(remoteProps().v)
            }
            val ivSpec = ivParameterSpec!!
            // Mode 2 is Cipher.DECRYPT_MODE; doFinal throws if the key, IV or data do not match
            // the transformation.
            cipher.init(2, secretKey, ivSpec)
            return cipher.doFinal(bytes)
        }

        /**
         * Reads the gzipped XML named by config key "conn_made", parses it and returns a key name
         * to text map with the remote's width, height and raw XML bytes. A missing file leaves the
         * missing@ block, logs to Crashlytics and returns null. A document with any rect element
         * also returns null, but without logging.
         */
        @JvmStatic
        fun loadRemoteLayout(context: Context, remoteNode: RemoteItem): RemoteLayout? {
            run missing@{
                val xmlBytes: ByteArray = try {
                    if (ConfigHolder.instance == null) {
                        val loader = ConfigLoader()
                        loader.config = ConfigLoader.obtainConfig()
                        ConfigHolder.instance = loader
                        ConfigLoader.obtainConfig()
                    }
                    val holder = ConfigHolder.instance!!
                    val fileName = (holder.config as RemoteConfig).getValue("conn_made").asString()
                    val path = "remotes/dirs/" + remoteNode.dirName + "/" + fileName
                    GZIPInputStream(context.assets.open(path)).readBytes()
                } catch (ex: FileNotFoundException) {
                    // Leaves the run block, so control goes on to the Crashlytics log at the end.
                    return@missing
                }

                val document: Document? = try {
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                        ByteArrayInputStream(xmlBytes)
                    ).also {
                        it.documentElement.normalize()
                    }
                } catch (ex: Exception) {
                    // A parse failure becomes null so the next block raises its own exception.
                    null
                }

                try {
                    if (document == null) {
                        // This plain Exception is not caught by the FileNotFoundException handler
                        // below, so an unparsable layout reaches the caller as an exception.
                        throw Exception("No late connections!")
                    }
                    // Layouts that contain rect elements are not handled here and yield null.
                    if (XmlUtils.getElements(document, "rect").size != 0) {
                        return null
                    }
                    // Only the first keys element is read.
                    val keyElements = XmlUtils.getChildElements(
                        XmlUtils.getElements(document, "keys")[0] as Element,
                        "key"
                    ) as ArrayList<Element>

                    val values = HashMap<String, String>()
                    for (key: Element in keyElements) {
                        // A repeated name attribute keeps the text of the last key with that name.
                        values[key.getAttribute("name")] = XmlUtils.getText(key)
                    }

                    val remote = XmlUtils.getElements(document, "remote")[0] as Element
                    // A missing attribute gives an empty string, so a missing or non-numeric width
                    // or height makes toInt() throw NumberFormatException.
                    val w = remote.getAttribute("width").toInt()
                    val h = remote.getAttribute("height").toInt()
                    // StringResolver.resolve gets the remote's name and the same map only when
                    // KeyMaps.qualifies accepts it, before the map is stored in the layout.
                    if (KeyMaps.qualifies(values)) {
                        StringResolver.resolve(context, remoteNode.name, values)
                    }
                    return RemoteLayout(values, w, h, xmlBytes)
                } catch (ex: FileNotFoundException) {
                    // Reported as a missing remote below.
                }
            }
            // Reached only when the layout file was not found.
            FirebaseCrashlytics.getInstance().log("RNR: remote is missing. Returning null")
            return null
        }
    }
}
