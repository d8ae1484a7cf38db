// Stand-in for an Android TV set, for tests and runs: starts one from the command line.
//
//   java stubs.tv.StandInTvMain <POLO|GTV> <name> [pairingPort remotePort] [--host 127.0.0.1]
//                            [--no-advertise] [--templates file.json] [--quiet]
//
// The default ports are the ones the app's POLO connector dials: pairing 6467, remote 6466.
// Typing "ping" (GTV), "events" or "quit" on standard input does what it says.
@file:JvmName("StandInTvMain")

package stubs.tv

import java.io.File
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    val positional = ArrayList<String>()
    var host = "127.0.0.1"
    var advertise = true
    var verbose = true
    var templates = GtvTemplates.DEFAULT
    var i = 0
    while (i < args.size) {
        when (val arg = args[i]) {
            "--host" -> host = args.getOrNull(++i) ?: usage()
            "--no-advertise" -> advertise = false
            "--quiet" -> verbose = false
            "--templates" -> templates = GtvTemplates.fromJson(File(args.getOrNull(++i) ?: usage()).readText())
            "-h", "--help" -> usage()
            else -> positional.add(arg)
        }
        i++
    }
    if (positional.size != 2 && positional.size != 4) usage()
    val kind = try {
        StandInTv.Kind.valueOf(positional[0].uppercase())
    } catch (e: IllegalArgumentException) {
        usage()
    }
    val pairingPort = positional.getOrNull(2)?.toIntOrNull() ?: StandInTv.POLO_PAIRING_PORT
    val remotePort = positional.getOrNull(3)?.toIntOrNull() ?: StandInTv.POLO_REMOTE_PORT

    val tv = StandInTv(kind, positional[1], pairingPort, remotePort, advertise, host, templates = templates)
    tv.verbose = verbose
    tv.start()
    Runtime.getRuntime().addShutdownHook(Thread { tv.stop() })
    println("Stand-in TV ${tv.name} running (pairing ${tv.pairingPort}, remote ${tv.remotePort}); type quit to stop")

    while (true) {
        // With standard input closed (started in the background) it serves until it is killed.
        val line = readLine() ?: Thread.currentThread().join().let { "" }
        when (line.trim()) {
            "quit", "exit" -> break
            "ping" -> if (tv.kind == StandInTv.Kind.GTV) println("ping ${tv.ping()} sent") else println("only GTV pings")
            "events" -> tv.received.forEach { println(it) }
            "" -> {}
            else -> println("commands: ping, events, quit")
        }
    }
    tv.stop()
}

private fun usage(): Nothing {
    System.err.println(
        "usage: StandInTvMain <POLO|GTV> <name> [pairingPort remotePort] " +
            "[--host 127.0.0.1] [--no-advertise] [--templates file.json] [--quiet]",
    )
    exitProcess(2)
}
