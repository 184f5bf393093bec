/*
 * Connects hardware barcode scanners on Cipherlab, Eagle, iMin and Zebra devices to a Flutter UI.
 * Dart calls the reader_manager method channel with a device type. initReader sets up that
 * vendor's path: a broadcast receiver for Cipherlab or iMin, the Eagle decoder callback, or a
 * Zebra DataWedge receiver plus profile. startReader and stopReader then toggle scanning. Every
 * decoded string goes through emitScanResult to the reader_event event channel, and a second
 * channel forwards Flutter log calls to LogManager. deviceType and scanning are shared by the
 * channel handlers and the lifecycle callbacks, which pause and resume Cipherlab and release
 * devices on destroy.
 */
package com.ixletix.seescan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import app.log.LogManager
import com.rscja.barcode.BarcodeDecoder
import com.rscja.barcode.BarcodeFactory
import com.rscja.deviceapi.entity.BarcodeEntity
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import app.prefs.PreferencesRecovery
import reader.manager.CipherReaderManager

/**
 * Acts as its own EventChannel.StreamHandler, so onListen and onCancel keep the one sink that
 * every vendor path feeds.
 */
class MainActivity : FlutterActivity(), EventChannel.StreamHandler {
    /**
     * Created in onCreate but given its stream handler only in startReader.
     */
    private var readerEventChannel: EventChannel? = null
    private lateinit var readerMethodChannel: MethodChannel
    private lateinit var logMethodChannel: MethodChannel

    private val tag: String = "MainActivity"
    /**
     * Starts empty, so no vendor branch matches before the first reader call. Every reader call
     * overwrites it from that call's type argument, and a call without one leaves it null, so
     * start and stop then touch no device.
     */
    private var deviceType: String? = ""
    /**
     * Set by startReader and cleared by stopReader. onPause and onResume read it so Cipherlab is
     * re-activated only when scanning was on before the pause.
     */
    private var scanning = false
    /**
     * Lets onDestroy call the Cipherlab release only after initialize has run.
     */
    private var cipherlabInitialized = false

    /**
     * Holds the filter built for whichever of Cipherlab or iMin was initialized last.
     */
    private var scanFilter: IntentFilter? = null
    /**
     * Non-null only between Dart's listen and cancel; while it is null, emitScanResult drops
     * results.
     */
    private var eventSink: EventChannel.EventSink? = null

//
// Eagle - START
//
    private val decodeCallback = object : BarcodeDecoder.DecodeCallback {
        // Only resultCode 1 is forwarded as a scan; any other code is logged and nothing is
        // emitted.
        override fun onDecodeComplete(barcodeEntity: BarcodeEntity) {
            if (barcodeEntity.resultCode == 1) {
                LogManager.getInstance().writeLog(1, tag, "Eagle DatasReceiver - Decoded datas : ${barcodeEntity.barcodeData}")
                val datas = barcodeEntity.barcodeData
                emitScanResult(datas)

            } else {
                LogManager.getInstance().writeLog(3, tag, "scanReaderMethodChannel : Error on decode barcode on Eagle device")
            }
        }
    }
//
// Eagle - END
//


//
// Cipherlab - START
//
    private val cipherlabReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {

            // Both the soft-trigger and pass-through actions carry the code under Decoder_Data. A
            // missing extra is emitted as the literal text NULL rather than skipped.
            if (intent.action.equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA") || intent.action.equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
                val datas = (intent.getStringExtra("Decoder_Data")) ?: "NULL"
                LogManager.getInstance().writeLog(1, tag, "Cipher BroadcastReceiver - Datas : $datas")
                emitScanResult(datas)

            } else if (intent.action.equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                LogManager.getInstance().writeLog(1, tag, "Cipher BroadcastReceiver INTENT_SERVICE_CONNECTED : ")

                // Configuration waits for the service-connected broadcast rather than running in
                // initReader right after initialize.
                CipherReaderManager.getInstance().configure(false)
            }
        }
    }
//
// Cipherlab - END
//


//
// iMin - START
//
    private val iminReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action

            if (action.equals("com.imin.scanner.api.RESULT_ACTION")) {
                // A missing extra is emitted as the text strData NULL, so Dart receives a value
                // for every result broadcast.
                val datas = (intent.getStringExtra("decode_data_str")) ?: "strData NULL"
                LogManager.getInstance().writeLog(1, tag, "Cipher BroadcastReceiver - Datas : $datas")
                emitScanResult(datas)

            } else if (intent.action.equals("com.imin.scanner.api.DEVICE_CONNECTION")) {
                LogManager.getInstance().writeLog(1, tag, "Imin BroadcastReceiver DEVICE_CONNECTION : USB Connect")

            } else if (intent.action.equals("com.imin.scanner.api.DEVICE_DISCONNECTION")) {
                LogManager.getInstance().writeLog(1, tag, "Imin BroadcastReceiver DEVICE_DISCONNECTION : USB disconnect")

            } else if (intent.action.equals("com.imin.scanner.api.CONNECTION_RESULT")) {
                // A missing status defaults to 0, so only an explicit 1 is logged as connected.
                val status = intent.getIntExtra("com.imin.scanner.api.status", 0)
                val deviceConnect = status == 1

                LogManager.getInstance().writeLog(1, tag, "Imin BroadcastReceiver CONNECTION_BACK_ACTION : device isConnection is : $deviceConnect")
            }
        }
    }
//
// iMin - END
//


//
// Zebra - START
//
    private val zebraReceiver: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            val action = intent.action
            LogManager.getInstance().writeLog(0, tag, "DataWedge Action:$action")
            // Checked before the action switch, so a version-info reply is logged whatever action
            // carried it.
            if (intent.hasExtra("com.symbol.datawedge.api.RESULT_GET_VERSION_INFO")) {
                val versionInfo = intent.getBundleExtra("com.symbol.datawedge.api.RESULT_GET_VERSION_INFO")
                val DWVersion = versionInfo?.getString("DATAWEDGE")
                LogManager.getInstance().writeLog(1, tag, "DataWedge Version: $DWVersion")
            }

            when (action) {
                "com.ixletix.seescan.ACTION" -> {
                    // Scans arrive here through the intent output set up in
                    // createDataWedgeProfile; broadcasts without a data string are ignored.
                    val stringExtra = intent.getStringExtra("com.symbol.datawedge.data_string")
                    if (stringExtra != null) {
                        emitScanResult(stringExtra)
                    }
                }
                "com.symbol.datawedge.api.RESULT_ACTION" -> {
                    // Handles replies to commands sent with SEND_RESULT; only replies that include
                    // RESULT_INFO are logged and shown.
                    if (intent.hasExtra("RESULT") && intent.hasExtra("COMMAND")) {
                        val command = intent.getStringExtra("COMMAND")
                        val result = intent.getStringExtra("RESULT")
                        if (intent.hasExtra("RESULT_INFO")) {
                            val resultInfo = intent.getBundleExtra("RESULT_INFO")
                            val resInfo = resultInfo?.keySet()
                            var info = ""
                            if (resInfo != null) {
                                // Flattens RESULT_INFO into one line per value. A String value
                                // gives key: value, a String array gives one line per element, and
                                // other types are skipped. For example, key a with x and key b
                                // with [y, z] give a: x, b: y, b: z, each ending in a newline.
                                for (key in resInfo) {
                                    val obj = resultInfo?.get(key)
                                    if (obj is String) {
                                        info = info + key + ": " + obj + "\n"
                                    } else if (obj is Array<*>) {
                                        if (obj.isArrayOf<String>()) {
                                            val codes = obj as Array<String>?
                                            for (i in codes!!.indices) {
                                                info = info + key + ": " + codes[i] + "\n"
                                            }
                                        }
                                    }
                                }
                            }
                            LogManager.getInstance().writeLog(0, tag, "Command: $command/n Result: $result/n Result Info: $info".trimIndent())
                            // The toast appears for every reply that has RESULT_INFO, whatever its
                            // RESULT value.
                            Toast.makeText(
                                applicationContext,
                                "Error Resulted. Command:$command\nResult: $result\nResult Info: $info",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
                "com.symbol.datawedge.api.NOTIFICATION_ACTION" -> {
                    if (intent.hasExtra("com.symbol.datawedge.api.NOTIFICATION")) {
                        val notificationExtras = intent.getBundleExtra("com.symbol.datawedge.api.NOTIFICATION")
                        val notificationType = notificationExtras?.getString("NOTIFICATION_TYPE")
                        if (notificationType == "SCANNER_STATUS") {
                            // A missing STATUS or PROFILE_NAME is joined in as the text null.
                            val scannerStatus = notificationExtras?.getString("STATUS") + ", profile: " + notificationExtras?.getString("PROFILE_NAME")
                            LogManager.getInstance().writeLog(1, tag, "Scanner status: $scannerStatus")
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one DataWedge API command as a broadcast with a Bundle payload. SEND_RESULT asks
     * DataWedge to answer with a RESULT_ACTION broadcast, which zebraReceiver handles.
     */
    private fun sendDataWedgeBundleCommand(action: String?, extra: String, bParams: Bundle) {
        val intent = Intent()
        intent.action = action
        intent.putExtra(extra, bParams)
        intent.putExtra("SEND_RESULT", "true")
        this@MainActivity.sendBroadcast(intent)
    }

    /**
     * Same as the Bundle variant, but for commands whose payload is a plain String, such as the
     * profile name.
     */
    private fun sendDataWedgeStringCommand(action: String?, extra: String, bParams: String) {
        val intent = Intent()
        intent.action = action
        intent.putExtra(extra, bParams)
        intent.putExtra("SEND_RESULT", "true")
        this@MainActivity.sendBroadcast(intent)
    }

    /**
     * The receiver is registered before the profile commands are sent, so the result broadcasts
     * those commands trigger can be received.
     */
    private fun registerZebraReceivers() {
        LogManager.getInstance().writeLog(0, tag, "zebraRegisterReceivers()")
        val filter = IntentFilter()
        filter.addAction("com.symbol.datawedge.api.NOTIFICATION_ACTION")
        filter.addAction("com.symbol.datawedge.api.RESULT_ACTION")
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        filter.addAction("com.ixletix.seescan.ACTION")
        filter.addAction("com.ixletix.seescan.service.ACTION")

        // From Android 13 a runtime receiver must state whether other apps may reach it. It is
        // exported because DataWedge broadcasts from a separate app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(zebraReceiver, filter, RECEIVER_EXPORTED)
        } else {
            registerReceiver(zebraReceiver, filter)
        }

        createDataWedgeProfile()
    }

    /**
     * Sends three commands in order: create the Seescan profile, set its barcode plugin with the
     * app association, then set its intent plugin. CONFIG_MODE UPDATE makes both SET_CONFIG
     * commands change the same profile rather than replace it.
     */
    fun createDataWedgeProfile() {
        val profileName = "Seescan"
        sendDataWedgeStringCommand("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.CREATE_PROFILE", profileName)

        // Sending the contents of the profileConfig bundle to DataWedge
        var profileConfig = Bundle()
        profileConfig.putString("PROFILE_NAME", profileName)
        profileConfig.putString("PROFILE_ENABLED", "true")
        profileConfig.putString("CONFIG_MODE", "UPDATE")

        // Create barCodeConfig to contain a set of barcode-specific params to be set
        var barCodeConfig = Bundle()
        barCodeConfig.putString("PLUGIN_NAME", "BARCODE")
        barCodeConfig.putString("RESET_CONFIG", "true")

        var barCodeProps = Bundle()
        // Lets DataWedge pick the scanner and turns on each listed symbology.
        barCodeProps.putString("scanner_selection", "auto")
        barCodeProps.putString("scanner_input_enabled", "true")
        barCodeProps.putString("decoder_code128", "true")
        barCodeProps.putString("decoder_code39", "true")
        barCodeProps.putString("decoder_ean8", "true")
        barCodeProps.putString("decoder_ean13", "true")
        barCodeProps.putString("decoder_i2of5", "true")
        barCodeProps.putString("decoder_qrcode", "true")
        barCodeConfig.putBundle("PARAM_LIST", barCodeProps)
        profileConfig.putBundle("PLUGIN_CONFIG", barCodeConfig)

        var appConfig = Bundle()
        appConfig.putString("PACKAGE_NAME", packageName)
        // The wildcard ties the profile to every activity of this package.
        appConfig.putStringArray("ACTIVITY_LIST", arrayOf<String>("*"))
        profileConfig.putParcelableArray("APP_LIST", arrayOf(appConfig))

        sendDataWedgeBundleCommand("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.SET_CONFIG", profileConfig)
        // The same profileConfig, APP_LIST included, is reused for the second SET_CONFIG with only
        // its plugin swapped.
        profileConfig.remove("PLUGIN_CONFIG")

        val configIntentPlugin = Bundle()
        configIntentPlugin.putString("PLUGIN_NAME", "INTENT")
        configIntentPlugin.putString("RESET_CONFIG", "true")

        val intentProps: Bundle = Bundle()
        intentProps.putString("intent_output_enabled", "true")
        // Must match the action zebraReceiver filters and switches on, or decoded data never
        // reaches emitScanResult.
        intentProps.putString("intent_action", "com.ixletix.seescan.ACTION")
        intentProps.putString("intent_delivery", "2")
        configIntentPlugin.putBundle("PARAM_LIST", intentProps)
        profileConfig.putBundle("PLUGIN_CONFIG", configIntentPlugin)
        sendDataWedgeBundleCommand("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.SET_CONFIG", profileConfig)

        Toast.makeText(applicationContext, "Created profile.  Check DataWedge app UI.", Toast.LENGTH_LONG).show()
    }

//
// Zebra - END
//


    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // Called when Dart starts listening on reader_event; the sink is kept for emitScanResult.
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Every vendor path ends here, so all scans reach Dart as plain strings on the single
     * reader_event stream.
     */
    fun emitScanResult(datas: String) {
        eventSink?.success(datas)
    }

    fun getTag(): String {
        return tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so it happens before FlutterActivity sets up its engine.
        PreferencesRecovery.restoreFromBackup(this)

        super.onCreate(savedInstanceState)

        LogManager.init(context)
        LogManager.getInstance().writeLog(1, tag, "onCreate : Opening Application...")

        // Channel names must match the Dart side exactly.
        readerEventChannel = EventChannel(flutterEngine?.dartExecutor?.binaryMessenger, "com.ixletix.seescan/scan_reader/reader_event")
        // The !! throws if no engine is attached at this point, so the channels cannot be created
        // without one.
        readerMethodChannel = MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger!!, "com.ixletix.seescan/scan_reader/reader_manager")
        readerMethodChannel.setMethodCallHandler { call, result -> handleReaderMethodCall(this, call, result) }

        logMethodChannel = MethodChannel(flutterEngine?.dartExecutor?.binaryMessenger!!, "com.ixletix.seescan/utils/log_manager")
        logMethodChannel.setMethodCallHandler { call, result -> handleLogMethodCall(this, call, result) }
    }


//
// Channels - START
//

    companion object {
        /**
         * Lives in the companion, so the channel lambdas pass the activity in explicitly, and the
         * handler reaches its private fields and receivers through that reference.
         */
        private fun handleReaderMethodCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            activity.deviceType  = call.argument<String>("type")
            when (call.method) {
                "initReader" -> {
                    LogManager.getInstance().writeLog(1, activity.getTag(), "scanReaderMethodChannel : InitReader")

                    if (activity.deviceType == "cipherlab") {
                        LogManager.getInstance().writeLog(1, activity.getTag(), "scanReaderMethodChannel : Init Cipherlab device")
                        // Only the Cipherlab path sets this flag, which later allows the release
                        // in onDestroy.
                        CipherReaderManager.initialize(activity.context)
                        activity.cipherlabInitialized = true

                        activity.scanFilter = IntentFilter().apply {
                            addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")
                            addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")
                            addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")
                        }
                        activity.registerReceiver(activity.cipherlabReceiver, activity.scanFilter)

                    } else if (activity.deviceType == "eagle") {
                        LogManager.getInstance().writeLog(1, activity.getTag(), "scanReaderMethodChannel : Init Eagle device")
                        // Opens the decoder, then attaches decodeCallback; decoding itself starts
                        // only on startReader.
                        BarcodeFactory.getInstance().getBarcodeDecoder().open(activity)
                        BarcodeFactory.getInstance().getBarcodeDecoder().setDecodeCallback(activity.decodeCallback)

                    } else if (activity.deviceType == "imin") {
                        LogManager.getInstance().writeLog(1, activity.getTag(), "scanReaderMethodChannel : Init iMin device")

                        activity.scanFilter = IntentFilter().apply {
                            addAction("com.imin.scanner.api.DEVICE_CONNECTION")
                            addAction("com.imin.scanner.api.DEVICE_DISCONNECTION")
                            addAction("com.imin.scanner.api.RESULT_ACTION")
                            addAction("com.imin.scanner.api.CONNECTION_RESULT")
                        }
                        activity.registerReceiver(activity.iminReceiver, activity.scanFilter)

                    } else if (activity.deviceType == "zebra") {
                        LogManager.getInstance().writeLog(1, activity.getTag(), "scanReaderMethodChannel : Init Zebra device")
                        // Zebra has no start or stop branch below. Its scans flow through
                        // zebraReceiver once it is registered, but they reach Dart only after
                        // startReader sets the stream handler.
                        activity.registerZebraReceivers()

                    } else {
                        LogManager.getInstance().writeLog(1, activity.getTag(), "scanReaderMethodChannel : Unknown device - No init")
                    }

                    // Success is returned even for an unknown type, so the reply does not show
                    // whether a device was set up.
                    result.success("Reader initialized")
                }

                "stopReader" -> {
                    LogManager.getInstance().writeLog(1, activity.getTag(), "scanReaderMethodChannel : StopReader")

                    // Only Cipherlab and Eagle have hardware calls here; for iMin and Zebra the
                    // receivers stay registered and only the flag changes.
                    if (activity.deviceType == "cipherlab") {
                        CipherReaderManager.getInstance().setActive(false)
                    } else if (activity.deviceType == "eagle") {
                        BarcodeFactory.getInstance().getBarcodeDecoder().stopScan()
                    }
                    // Cleared for every type, so onPause and onResume stop toggling Cipherlab.
                    activity.scanning = false
                    result.success("Reader stopped")
                }

                "startReader" -> {
                    LogManager.getInstance().writeLog(1, activity.getTag(), "scanReaderMethodChannel : StartReader")

                    if (activity.deviceType == "cipherlab") {
                        CipherReaderManager.getInstance().setActive(true)
                    } else if (activity.deviceType == "eagle") {
                        BarcodeFactory.getInstance().getBarcodeDecoder().startScan()

                    }
                    activity.scanning = true
                    // The handler is set only here. A Dart listen that arrives before the first
                    // startReader finds no handler, and eventSink stays null.
                    activity.readerEventChannel?.setStreamHandler(activity)
                    result.success("Reader started")

                }

                else -> {
                    LogManager.getInstance().writeLog(1, activity.getTag(), "scanReaderMethodChannel : Error method call : ${call.method}")

                    result.notImplemented()
                }
            }
        }

        private fun handleLogMethodCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "write" -> {
                    // The level arrives as a String and is parsed here; a missing or non-numeric
                    // level throws NumberFormatException before the reply is sent.
                    LogManager.getInstance().writeLog(Integer.parseInt(call.argument<String>("level")), "Flutter", call.argument<String>("log"))
                    result.success("Log wrote")
                }

                "config" -> {
                    // Both settings are passed on as the raw Strings received from Dart.
                    LogManager.getInstance().setLogSettings(call.argument<String>("is_enable"), call.argument<String>("max_files"))
                    result.success("Config done")
                }

                else -> {
                    LogManager.getInstance().writeLog(1, activity.getTag(), "logMethodChannel : Error method call : ${call.method}")

                    result.notImplemented()
                }
            }
        }
    }

//
// Channel - END
//


    override fun onDestroy() {
        super.onDestroy()

        // Each unregister has its own try because only the chosen vendor's receiver was
        // registered. Unregistering one that never was throws, and the catch keeps the other
        // unregisters and the device release below running.
        try {
            unregisterReceiver(cipherlabReceiver)
        } catch (e1: Exception) {
            LogManager.getInstance().writeLog(1, tag, "unregistered Cipherlab receiver error : $e1")
        }

        try {
            unregisterReceiver(iminReceiver)
        } catch (e1: Exception) {
            LogManager.getInstance().writeLog(1, tag, "unregistered iMin receiver error : $e1")
        }

        try {
            unregisterReceiver(zebraReceiver)
        } catch (e1: Exception) {
            LogManager.getInstance().writeLog(1, tag, "unregistered Zebra receiver error : $e1")
        }

        // Release follows the deviceType left by the last reader call.
        if (cipherlabInitialized && deviceType == "cipherlab") {
            CipherReaderManager.getInstance().release()
        } else if (deviceType == "eagle") {
            // Scanning is stopped before the decoder is closed.
            BarcodeFactory.getInstance().getBarcodeDecoder().stopScan()
            BarcodeFactory.getInstance().getBarcodeDecoder().close()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only Cipherlab is deactivated with the activity; no other vendor is touched here.
        if (scanning) {
            if (deviceType == "cipherlab") {
                CipherReaderManager.getInstance().setActive(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Restores the Cipherlab state set by startReader; scanning stays true across the pause,
        // so this check sees it.
        if (scanning) {
            if (deviceType == "cipherlab") {
                CipherReaderManager.getInstance().setActive(true)
            }
        }
     }
}
