/*
 * Both arrays stay empty until a caller assigns them.
 */
package com.bravovik.remoteforandroidtv.startup.remotes

/** The key (k) and IV (v) of the remote sets, read from Remote Config. */
class RemotePropsHolder {
    var k: ByteArray = ByteArray(0)
    var v: ByteArray = ByteArray(0)
}
