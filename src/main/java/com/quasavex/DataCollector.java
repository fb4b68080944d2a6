/*
 * Turns a 16-hex-digit sampling policy, fetched from the native library along with an endpoint and
 * API key, into occasional JSON usage reports. loadPolicyFromNative stores the three values under
 * the keys that applyPolicy and sendReport later read, so it has to run first. applyPolicy parses
 * the policy and, depending on the static mode, calls checkSamplingInterval (a persisted call
 * counter) or checkSamplingFrequency (a persisted last-send time). Both hand off to
 * buildAndSendReport, which assembles the sections the policy enables. It then calls sendReport,
 * which resets the matching counter or timestamp and posts the upload task on a short-lived
 * background HandlerThread.
 */
package com.quasavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.internal.measurement.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.camera.scan.ThreadQuitTask;
import app.task.CodablockBridge;

public final class DataCollector
{
	/**
	 * Written by applyPolicy and read by buildAndSendReport to label the event, so the label
	 * follows the most recent applyPolicy call on any instance.
	 */
	public static int mode; // 0 - decode, 1 - activation

	public static DataCollector instance = null;

	public static final DataCollector sharedInstance;

	// SINGLETON pattern
	static
	{
		DataCollector current;
		// Runs once during class initialisation, so sharedInstance and instance refer to the same
		// object unless the public instance field is reassigned later.
		synchronized (DataCollector.class)
		{
			if (instance == null)
			{
				instance = new DataCollector();
			}
			current = instance;
		}
		sharedInstance = current;
	}

    /**
     * Prefixes 0x so Integer.decode reads the digits as hex, e.g. "1f" gives 31; empty or non-hex
     * input throws NumberFormatException, which applyPolicy does not catch.
     */
    public static int hexToInt(String hexStr) {
        return Integer.decode("0x"+hexStr);
    }

    /**
     * Expands the low 8 bits most-significant first and ignores higher bits: 0xA0 (160) has bits 7
     * and 5 set, giving true at indices 0 and 2.
     */
    public static boolean[] bitsToBooleans(int bits) {
        boolean[] result = new boolean[8];
        for (int i = 0; i < 8; i++)
        {
            result[7-i] = ((bits & (1<<i)) != 0);
        }
        return result;
    }

    /**
     * Reads all three values the same way: CRD_Get on one parameter returns a length, and only a
     * length from 1 to 199 leads to fetching that many bytes from the next parameter and saving
     * the decoded text; any other length leaves the stored value untouched.
     */
    public static void loadPolicyFromNative()
    {
        NativeLib nativeLib = NativeLib.sharedInstance;

        int polLength = nativeLib.CRD_Get(1, 91, 0);
        if (polLength > 0 && polLength < 200)
        {
            String policy = BarcodeConfig.decodeAscii(nativeLib.CRD_Get2(1, 92, polLength));
            AppContext.saveStringSettingToPref("cdsdk_dc_policy", policy);
            Log.i("f", "Data Collection\nPolicy: ".concat(policy));
        }

        int apiKeyLength = nativeLib.CRD_Get(1, 93, 0);
        if (apiKeyLength > 0 && apiKeyLength < 200)
        {
            String apiKey = BarcodeConfig.decodeAscii(nativeLib.CRD_Get2(1, 94, apiKeyLength));
            AppContext.saveStringSettingToPref("cdsdk_dc_api_key", apiKey);
            Log.i("f", "Data Collection\nApiKey: <redacted>");
        }

        int endPointLength = nativeLib.CRD_Get(1, 95, 0);
        if (endPointLength > 0 && endPointLength < 200)
        {
            String endPointUrl = BarcodeConfig.decodeAscii(nativeLib.CRD_Get2(1, 96, endPointLength));
            AppContext.saveStringSettingToPref("cdsdk_dc_end_point", endPointUrl);
            Log.i("f", "Data Collection\nUrl: ".concat(endPointUrl));
        }
    }

	/**
	 * Does nothing unless the stored policy is exactly 16 characters, not all zeros, and starts
	 * with byte 00. Example "00F8000000090005": F8 turns on all five report sections, chunk 5 "09"
	 * selects value 9 (counted on any event), and chunk 7 "05" becomes an interval of 500 calls.
	 */
	public final void applyPolicy(int mode){
		// Stored before any early return, so the event label changes even when the policy is then
		// rejected.
		DataCollector.mode = mode; // 0 - decode, 1 - activation
		SharedPreferences sp = AppContext.context.getSharedPreferences("CDSDK_Settings", Context.MODE_PRIVATE);
        String rawPolicy = sp.getString("cdsdk_dc_policy", "");
        if (TextUtils.isEmpty(rawPolicy))
            return;
        if (rawPolicy.length()!=16)
            return;
        if (rawPolicy.equals("0000000000000000"))
            return;

        List<String> chunkedPolicy = new ArrayList<>();
        // Because the length is already fixed at 16, this yields exactly eight two-character
        // chunks, indexed 0 to 7 below.
        for (int i=0; i < rawPolicy.length(); i += 2){
            chunkedPolicy.add(rawPolicy.substring(i, Math.min(rawPolicy.length(), i+2)));
        }
        String[] chunkedPolicy2 = chunkedPolicy.toArray(new String[0]);

        int reserved              = hexToInt(chunkedPolicy2[0]);
        if (reserved!=0)
            return;
        // Because bitsToBooleans is most-significant first, the five flags come from bits 0x80
        // down to 0x08 of the second byte.
        boolean[] licseSection    = bitsToBooleans(hexToInt(chunkedPolicy2[1]));
        boolean report_lic_info   = licseSection[0];
        boolean report_lib_info   = licseSection[1];
        boolean report_app_info   = licseSection[2];
        boolean report_os_info    = licseSection[3];
        boolean report_hw_info    = licseSection[4];

        boolean[] event_types_dc  = bitsToBooleans(hexToInt(chunkedPolicy2[2]));
        boolean[] event_types_act = bitsToBooleans(hexToInt(chunkedPolicy2[3]));
        boolean[] event_types_inv = bitsToBooleans(hexToInt(chunkedPolicy2[4]));

        // The sixth byte is split into two nibbles; only the low nibble selects the sampling case
        // below, and the last byte is the count or time parameter.
        int timeVal_type = hexToInt(chunkedPolicy2[5].substring(0,1));
        int samplingMode = hexToInt(chunkedPolicy2[6]);
        int timeVal_value = hexToInt(chunkedPolicy2[5].substring(1,2));
        int timeVal_param = hexToInt(chunkedPolicy2[7]);

        // Even values use the parameter as is; odd values scale it
        // (by 100 for counted samples, by 60 for timed samples).
        switch(timeVal_value){
            // Low-nibble values 12 to 15 match no case, so no report is considered for them.
            case 0: // Counted, on decode
            case 1:
                if (mode==0)
                    checkSamplingInterval(timeVal_value==1 ? timeVal_param*100 : timeVal_param, report_lic_info, report_lib_info, report_app_info, report_os_info, report_hw_info);
                break;

            case 2: // Timed, on decode
            case 3:
                if (mode==0)
                    checkSamplingFrequency(timeVal_value==3 ? timeVal_param*60 : timeVal_param, report_lic_info, report_lib_info, report_app_info, report_os_info, report_hw_info);
                break;

            case 4: // Counted, on activation
            case 5:
                if (mode==1)
                    checkSamplingInterval(timeVal_value==5 ? timeVal_param*100 : timeVal_param, report_lic_info, report_lib_info, report_app_info, report_os_info, report_hw_info);
                break;

            case 6: // Timed, on activation
            case 7:
                if (mode==1)
                    checkSamplingFrequency(timeVal_value==7 ? timeVal_param*60 : timeVal_param, report_lic_info, report_lib_info, report_app_info, report_os_info, report_hw_info);
                break;

            case 8: // Counted, on any event
            case 9:
                checkSamplingInterval(timeVal_value==9 ? timeVal_param*100 : timeVal_param, report_lic_info, report_lib_info, report_app_info, report_os_info, report_hw_info);
                break;

            case 10: // Timed, on any event
            case 11:
                checkSamplingFrequency(timeVal_value==11 ? timeVal_param*60 : timeVal_param, report_lic_info, report_lib_info, report_app_info, report_os_info, report_hw_info);
                break;
        }
    }

	/**
	 * Compares whole minutes since the last timed send against interval, and a stored time of 0
	 * sends at once. Example: 1000 s since the last send gives 16 minutes, which meets an interval
	 * of 15; odd policy codes multiply the parameter by 60, so 2 becomes 120 minutes.
	 */
	public final void checkSamplingFrequency(int interval, boolean sendLicenseParam, boolean sendLibParam, boolean sendAppParam , boolean sendOsParam, boolean sendHwParam){
        SharedPreferences sharedPrefs = AppContext.context.getSharedPreferences("CDSDK_Settings", Context.MODE_PRIVATE);
        long lastSend = sharedPrefs.getLong("cdsdk_dc_sampling_freq", 0);
        long nowTime = System.currentTimeMillis()/1000;
        int curFreq = (int)(nowTime - lastSend)/60;
        if (lastSend==0 || curFreq >= interval){
            buildAndSendReport(sendLicenseParam, sendLibParam, sendAppParam, sendOsParam, sendHwParam, 2);
        }
    }

	/**
	 * Action 1 comes from the counted path and zeroes its call counter; action 2 comes from the
	 * timed path and records the send time in seconds. Both run before the endpoint check, so
	 * sampling restarts even when no endpoint or key is stored and nothing is posted.
	 */
	public final void sendReport(JSONObject jsonBody, int action){
        if (action==1) {
            AppContext.saveIntSettingToPref("cdsdk_dc_sampling_interval", 0);
        } else if (action==2) {
            long curTime = System.currentTimeMillis() / 1000;
            SharedPreferences sp1 = AppContext.context.getSharedPreferences("CDSDK_Settings", Context.MODE_PRIVATE);
            sp1.edit().putLong("cdsdk_dc_sampling_freq", curTime).apply();
        }

        SharedPreferences sp = AppContext.context.getSharedPreferences("CDSDK_Settings", Context.MODE_PRIVATE);
        String endPointUrl = sp.getString("cdsdk_dc_end_point", "");
        String orgKey = sp.getString("cdsdk_dc_api_key", "");

        if (TextUtils.isEmpty(endPointUrl) || TextUtils.isEmpty(orgKey)){
            return;
        }

        CodablockBridge task = new CodablockBridge(endPointUrl, orgKey, jsonBody, 12);

        // A thread is created whenever no handler is held, and because the fields are cleared
        // below, that happens on every call.
        if (backgroundHandler == null) {
            synchronized (this) {
                if (backgroundThread != null) {
                    Log.e("f", "Background thread already started!");
                } else{
                    backgroundThread = new HandlerThread("LicenseBackground", Process.THREAD_PRIORITY_BACKGROUND);
                    backgroundThread.start();
                    backgroundHandler = new Handler(backgroundThread.getLooper());
                }
            }
        }

        if (backgroundHandler != null)
        {
            // The quit task goes to the same handler after the upload task, so the queue runs the
            // upload first; clearing the fields afterwards makes the next report start its own
            // thread.
            backgroundHandler.post(task);
            // Perform a graceful shutdown of the background thread.
            synchronized (this) {
                if (backgroundHandler != null) {
                    if (backgroundThread != null) {
                        backgroundHandler.post(new ThreadQuitTask(backgroundThread, 1));
                    }
                    backgroundThread = null;
                    backgroundHandler = null;
                }
            }
        }
        else
        {
            Log.e("f", "mBackgroundHandler is null!");
        }
    }

    /**
     * Non-null only between thread creation and the clearing step in sendReport; both steps run
     * under synchronized(this).
     */
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;

	/**
	 * Builds one event map, wraps it as {"data":[event]} and turns it into a JSONObject via a JSON
	 * string before calling sendReport; an exception while reparsing or sending is printed and the
	 * report is dropped.
	 */
	public final void buildAndSendReport(boolean sendLicenseParam, boolean sendLibParam, boolean sendAppParam , boolean sendOsParam, boolean sendHwParam, int action){
        Map<String, Object> data = new HashMap<String, Object>();
        String evt = (mode==1)?"activate":"decode";
        data.put("ver", "1.1");
        data.put("event", evt);
        // node_id is Settings.Secure.ANDROID_ID, and time is epoch milliseconds, unlike the
        // seconds stored by the timed sampler.
        data.put("node_id", Settings.Secure.getString(AppContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        data.put("time", System.currentTimeMillis());

        if (sendLicenseParam){
            LicenseManager lm = LicenseManager.instance;
            Map<String, Object> license = new HashMap<String, Object>();
            license.put("type", "EDK");
            // Takes the first ten characters of the key; a shorter key makes substring throw
            // outside the try below.
            license.put("key_id", LicenseManager.licenseKey.substring(0, 10));
            license.put("cust_id", lm.libName);
            license.put("exp", lm.getExpirationDate().getTime());
            data.put("license", license);
        }

        if (sendLibParam){
            Map<String, Object> lib_info = new HashMap<String, Object>();
            lib_info.put("sdk_ver", "4.7.1");
            int len = BarcodeDecoder.getNativeParam(398);
            // A native length of 0 or less reports cd(Unknown) instead of reading version bytes.
            String cdVer = (len>0)?BarcodeConfig.decodeAscii(NativeLib.sharedInstance.CRD_Get2(1, 399, len)):"cd(Unknown)";
            lib_info.put("cd_ver", cdVer);
            data.put("lib_info", lib_info);
        }


        if (sendAppParam) {
            Map<String, Object> app_info = new HashMap<String, Object>();

            app_info.put("id", AppContext.getApplicationContext().getPackageName());

            // Reused for both label and version: a failed label lookup keeps "", and a failed
            // version lookup resets it to "".
            String appVerName = "";
            try {
                appVerName = AppContext.getApplicationContext().getApplicationInfo().loadLabel(AppContext.getApplicationContext().getPackageManager()).toString();
            } catch(Exception e){
                // pass
            }
            app_info.put("name", appVerName);

            try {
                appVerName = AppContext.getApplicationContext().getPackageManager().getPackageInfo(AppContext.getApplicationContext().getPackageName(), 0).versionName;
            } catch(Exception e){
                appVerName = "";
            }
            app_info.put("ver", appVerName);
            data.put("app_info", app_info);
        }

        if (sendOsParam){
            Map<String, Object> os_info = new HashMap<String, Object>();
            os_info.put("type", "Android");
            os_info.put("ver", String.valueOf(Build.VERSION.SDK_INT));
            data.put("os_info", os_info);
        }

        if (sendHwParam){
            Map<String, Object> hw_info = new HashMap<String, Object>();
            hw_info.put("model", Build.MODEL);
            data.put("hw_info", hw_info);
        }

        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        dataList.add(data);
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("data", dataList);
        String jsonStr  = new JSONObject(jsonMap).toString();
        try {
            JSONObject jsonBody = new JSONObject(jsonStr);
            sendReport(jsonBody, action);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Counts calls in a persisted integer and sends once the count reaches interval, after which
	 * sendReport resets it to 0. With interval 3 the stored count goes 1, 2, 3 and the fourth call
	 * sends, so a report goes out every interval+1 calls; interval 0 sends on every call.
	 */
	public final void checkSamplingInterval(int interval, boolean sendLicenseParam, boolean sendLibParam, boolean sendAppParam , boolean sendOsParam, boolean sendHwParam){
        int curVal = AppContext.getIntSettingFromPref("cdsdk_dc_sampling_interval", 0);
        if (curVal>=interval){
            buildAndSendReport(sendLicenseParam, sendLibParam, sendAppParam, sendOsParam, sendHwParam, 1);
        } else {
            curVal += 1;
            AppContext.saveIntSettingToPref("cdsdk_dc_sampling_interval", curVal);
        }
    }
}
