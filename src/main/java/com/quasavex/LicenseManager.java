/*
 * Activates a barcode-decoder license through the native library and, when the key is accepted,
 * syncs per-symbology and performance settings between the CDSDK_Settings shared preferences and
 * NativeLib. activate submits the key and reads three bitmasks. It turns two of them into the
 * enabledSymbologies and enabledQualityChecks sets, and for each licensed symbology either writes
 * defaults or replays stored values, depending on whether the preferences file exists. It then
 * maps the native result to a status, reports failure through the listener's view, and refreshes
 * the DataCollector policy after a successful activation. getExpirationDate decodes a packed
 * native value, and the static initializer builds the one object that both instance and
 * sharedInstance refer to.
 */
package com.quasavex;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.barcode.BarcodeResultHandler;
import app.barcode.QuasavexPlatformView;
import app.camera.scan.OrientationSwitchMap;
import app.camera.scan.ScanMode;
import app.camera.scan.Symbology;

import util.DriverTypeMapper;
import textutil.CHString;
import com.google.android.gms.internal.measurement.AppContext;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

/**
 * Keeps per-activation state in public mutable fields: each activate call overwrites listener and,
 * when the native key result is 0 or 2, the two enabled sets, so readers see only the outcome of
 * the most recent call.
 */
public final class LicenseManager {
   /**
    * Static, so shared by every LicenseManager. activate writes it before calling the native
    * library, so it holds the latest non-empty key even when that key is then rejected. An empty
    * or null key leaves the previous value in place.
    */
   public static String licenseKey = "";
   /**
    * Both static fields are assigned once, in the static block at the end of the class, to the
    * same object.
    */
   public static final LicenseManager instance;
   public static final LicenseManager sharedInstance;
   /**
    * Assigned at the very start of activate, before the key is checked. Its view receives the
    * error message whenever activation ends in any status other than 1, and on the empty-key path.
    */
   public BarcodeResultHandler listener;
   /**
    * Sent to the native library just before the key. When null or empty, the fixed name
    * ReplaceExpirationLib is sent instead.
    */
   public String libName;
   /**
    * Raw HashSet holding ScanMode values decoded from the quality-check mask. On each activation
    * whose native result is 0 or 2 it is replaced by a fresh copy, not merged.
    */
   public HashSet enabledQualityChecks;
   /**
    * Raw HashSet of Symbology values: the ones decoded from the licensed bitmask plus the ones
    * returned by BarcodeConfig.configureSymbologies. It is replaced as a whole on each activation
    * whose native result is 0 or 2.
    */
   public HashSet enabledSymbologies;
   /**
    * Filled by the constructor from NativeLib.instance. activate and getExpirationDate issue every
    * CRD_Set and CRD_Get through it.
    */
   public NativeLib nativeLib;
   public DataFormatter perfSettings;
   /**
    * Filled from DataCollector.instance. activate calls applyPolicy(1) on it after a status-1
    * activation.
    */
   public DataCollector licenseStore;
   /**
    * When true, every status-1 activation reloads the policy from native. When false, the reload
    * happens only when the first ten key characters differ from the value stored under
    * cdsdk_dc_lks.
    */
   public boolean alwaysRefresh;

   /**
    * Starts with empty sets and takes the three collaborators from their static instance fields.
    * Instance fields begin as null, so each null check below takes its fallback during
    * construction.
    */
   public LicenseManager() {
      this.licenseStore = null;
      this.alwaysRefresh = false;
      this.enabledSymbologies = new HashSet();
      this.enabledQualityChecks = new HashSet();
      if (this.nativeLib == null) {
         this.nativeLib = NativeLib.instance;
      }

      if (this.perfSettings == null) {
         this.perfSettings = DataFormatter.instance;
      }

      if (this.licenseStore == null) {
         this.licenseStore = DataCollector.instance;
      }

   }

   /**
    * Runs the whole activation synchronously on the caller's thread: empty-key check, native setup
    * and key submission, settings sync, status mapping, listener report, and policy refresh. The
    * settings sync and mask reads happen only after the key call has returned 0 or 2. Every other
    * result skips straight to the status mapping.
    */
   public final void activate(String key, BarcodeResultHandler listener) {
      // Local copies of the collaborator fields. Later steps go through these locals, so
      // reassigning a field while this call runs does not change which objects it uses.
      DataCollector licenseStore = this.licenseStore;
      NativeLib nativeLib = this.nativeLib;
      DataFormatter perfSettings = this.perfSettings;
      this.listener = listener;
      // TextUtils.isEmpty treats null and "" alike. Both take this error path without calling the
      // native library or touching licenseKey.
      if (TextUtils.isEmpty(key)) {
         BarcodeResultHandler handler = this.listener;
         describeStatus(3);
         // Both listener and its view must be non-null here, because reportError is called on the
         // view directly.
         QuasavexPlatformView view = handler.view;
         view.reportError("Lizenz konnte nicht aktiviert werden.");
         describeStatus(3);
      } else {
         // Stored before any native call, so the static field reflects the key even if the native
         // library then rejects it.
         licenseKey = key;
         Log.d("CDLicense", "In loadEDKCRD..........................");
         // The native library gets two fixed values, then the library name, then the key, in that
         // order. Only the return code of the final key call is kept and acted on.
         nativeLib.CRD_Set(1, 99, 1782480773);
         nativeLib.CRD_Set(1, 8, 0);
         // Text values are passed through CHString.toWChar before CRD_Set. A null or empty libName
         // is replaced by the literal name.
         nativeLib.CRD_Set(1, 36, CHString.toWChar(TextUtils.isEmpty(this.libName) ? "ReplaceExpirationLib" : this.libName));
         // This single return code drives everything below. The values 0 and 2 enter the settings
         // block, and the switch after the block maps the code to a status.
         int result = nativeLib.CRD_Set(1, 37, CHString.toWChar(key != null ? key : "NoString"));
         int setLicenseResult = result;
         // Result 65 also maps to status 1 further down, but it does not enter this block. On that
         // path the symbology and quality sets stay cleared from nothing, keep their previous
         // contents, and no settings are replayed.
         if (result == 0 || result == 2) {
            // Three masks are read after the key is accepted: the symbology mask walked by the
            // first loop, a second mask handed to BarcodeConfig.configureSymbologies, and the
            // quality-check mask walked by the second loop.
            int enabledSymbs = nativeLib.CRD_Get(1, 41, 0);
            int enabledSymbsCodeType = nativeLib.CRD_Get(1, 42, 0);
            int enabledQualityChecks = nativeLib.CRD_Get(1, 34, 0);
            // The old sets are emptied and later replaced by newly built sets, so any reference
            // taken to the old set object ends up empty.
            this.enabledSymbologies.clear();
            this.enabledQualityChecks.clear();
            // Path of the XML file backing the CDSDK_Settings preferences, built from the package
            // name. Only its presence is checked; its contents are read later through the
            // preference helpers.
            String prefsPath = "/data/data/" + AppContext.context.getPackageName() + "/shared_prefs/" + "CDSDK_Settings" + ".xml";
            // Stored settings are applied when the preferences file exists; otherwise defaults are written.
            boolean setupDefaultSettings = !(new File(prefsPath)).exists();
            // Final symbology set. The mask-derived values go in first, then the values returned
            // by configureSymbologies; as a set it holds each value once.
            HashSet enabledSams = new HashSet();
            String s = BarcodeConfig.logTag;
            HashSet tempEnabledSymbologies = new HashSet();
            // Working copy of the mask used for the bit tests. The loop bound is computed from
            // enabledSymbs separately.
            int myNum = enabledSymbs;

            // Each set bit of the licensed mask enables one symbology.
            for(int i = 0; i < Integer.toBinaryString(enabledSymbs).length(); ++i) {
               // The loop runs over the bit length of the mask. A mask of 6 (binary 110) has
               // length 3, so i runs 0 to 2, and bits 1 and 2 add dataMatrix and qrCode. A zero
               // mask has length 1 and adds nothing. A negative mask has length 32, so bit 31 is
               // also tested.
               if ((myNum & 1 << i) != 0) {
                  switch (i) {
                     // Data Matrix. In the default branch, enabling goes through
                     // setDataMatrixEnabled. Each option is then saved under its CDSDK_SYM key and
                     // sent to the native library with the same value, so the keys the stored
                     // branch reads match what was written.
                     case 1:
                        tempEnabledSymbologies.add(Symbology.dataMatrix);
                        if (setupDefaultSettings) {
                           DataMatrixSymbology.setDataMatrixEnabled(true);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_DataMatrix_Mirror", 1);
                           DataMatrixSymbology.nativeLib.CRD_Set(1, 217, 1);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_DataMatrix_RectDecoding", 1);
                           DataMatrixSymbology.nativeLib.CRD_Set(1, 205, 1);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_DataMatrix_RectExtendedDecoding", 0);
                           DataMatrixSymbology.nativeLib.CRD_Set(1, 225, 0);
                           // The default polarity is derived twice from
                           // DriverTypeMapper.ordinal(3), once for the saved value and once for
                           // the native call. Both use the same conversion: ordinal 0 gives 1,
                           // ordinal 1 gives -1, and any other ordinal gives 0.
                           int param = DriverTypeMapper.ordinal(3);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_DataMatrix_Polarity", param == 0 ? 1 : (param == 1 ? -1 : 0));
                           param = DriverTypeMapper.ordinal(3);
                           DataMatrixSymbology.nativeLib.CRD_Set(1, 209, param == 0 ? 1 : (param == 1 ? -1 : 0));
                        } else {
                           // Every stored flag is normalised with == 1. Any other stored value,
                           // including a missing key read with its fallback of 0, reaches the
                           // native library as 0. For example, a stored 2 is sent as 0.
                           DataMatrixSymbology.nativeLib.CRD_Set(1, 101, AppContext.getIntSettingFromPref("CDSDK_SYM_DataMatrix_Enable", 0) == 1 ? 1 : 0);
                           DataMatrixSymbology.nativeLib.CRD_Set(1, 217, AppContext.getIntSettingFromPref("CDSDK_SYM_DataMatrix_Mirror", 0) == 1 ? 1 : 0);
                           DataMatrixSymbology.nativeLib.CRD_Set(1, 205, AppContext.getIntSettingFromPref("CDSDK_SYM_DataMatrix_RectDecoding", 0) == 1 ? 1 : 0);
                           DataMatrixSymbology.nativeLib.CRD_Set(1, 225, AppContext.getIntSettingFromPref("CDSDK_SYM_DataMatrix_RectExtendedDecoding", 0) == 1 ? 1 : 0);
                           // Stored polarity is turned back into an argument for ordinal: -1
                           // becomes 2, 1 becomes 1, and every other value, including the fallback
                           // 0, becomes 3. The resulting ordinal then goes through the same 0, 1,
                           // other conversion to 1, -1, 0 used when saving.
                           int polarity = AppContext.getIntSettingFromPref("CDSDK_SYM_DataMatrix_Polarity", 0);
                           int polarityOrdinal = DriverTypeMapper.ordinal(polarity != -1 ? (polarity == 1 ? 1 : 3) : 2);
                           DataMatrixSymbology.nativeLib.CRD_Set(1, 209, polarityOrdinal == 0 ? 1 : (polarityOrdinal == 1 ? -1 : 0));
                        }
                        break;
                     case 2:
                        // Bits 2 and 25 run identical QR calls, resetQrDefaults or configureQr.
                        // When both bits are set, the same QR setup runs twice in one activation.
                        tempEnabledSymbologies.add(Symbology.qrCode);
                        if (setupDefaultSettings) {
                           QrSettings.resetQrDefaults();
                        } else {
                           QrSettings.configureQr();
                        }
                        break;
                     case 3:
                        tempEnabledSymbologies.add(Symbology.aztecCode);
                        // Aztec follows the Data Matrix pattern: enabled by default, mirror
                        // decoding saved and sent as 1, and polarity derived from ordinal(3).
                        if (setupDefaultSettings) {
                           AztecSymbology.setAztecEnabled(true);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Aztec_MirrorDecoding", 1);
                           AztecSymbology.nativeLib.CRD_Set(1, 219, 1);
                           int polarityOrdinal = DriverTypeMapper.ordinal(3);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Aztec_Polarity", polarityOrdinal == 0 ? 1 : (polarityOrdinal == 1 ? -1 : 0));
                           polarityOrdinal = DriverTypeMapper.ordinal(3);
                           AztecSymbology.nativeLib.CRD_Set(1, 211, polarityOrdinal == 0 ? 1 : (polarityOrdinal == 1 ? -1 : 0));
                        } else {
                           // Each stored Aztec flag is normalised to 0 or 1 before CRD_Set, and
                           // polarity uses the same mapping as Data Matrix.
                           AztecSymbology.nativeLib.CRD_Set(1, 103, AppContext.getIntSettingFromPref("CDSDK_SYM_Aztec_Enable", 0) == 1 ? 1 : 0);
                           AztecSymbology.nativeLib.CRD_Set(1, 219, AppContext.getIntSettingFromPref("CDSDK_SYM_Aztec_MirrorDecoding", 0) == 1 ? 1 : 0);
                           int polarity = AppContext.getIntSettingFromPref("CDSDK_SYM_Aztec_Polarity", 0);
                           int polarityOrdinal = DriverTypeMapper.ordinal(polarity != -1 ? (polarity == 1 ? 1 : 3) : 2);
                           AztecSymbology.nativeLib.CRD_Set(1, 211, polarityOrdinal == 0 ? 1 : (polarityOrdinal == 1 ? -1 : 0));
                        }
                        break;
                     case 4:
                        tempEnabledSymbologies.add(Symbology.maxiCode);
                        // MaxiCode is added to the licensed set, but its default branch calls
                        // disableMaxiCode. The stored branch replays only the enable flag.
                        if (setupDefaultSettings) {
                           MaxiCodeSettings.disableMaxiCode();
                        } else {
                           MaxiCodeSettings.nativeLib.CRD_Set(1, 104, AppContext.getIntSettingFromPref("CDSDK_SYM_MaxiCode_Enable", 0) == 1 ? 1 : 0);
                        }
                        break;
                     case 5:
                        // Bits 5 and 6 make the same Pdf417Settings calls. Only the symbology
                        // added to the set differs, PDF417 here and MicroPDF417 below.
                        tempEnabledSymbologies.add(Symbology.pdf417);
                        if (setupDefaultSettings) {
                           Pdf417Settings.setPdf417Enabled(true);
                           Pdf417Settings.disableMicroPdf417();
                        } else {
                           Pdf417Settings.configurePdf417();
                        }
                        break;
                     case 6:
                        tempEnabledSymbologies.add(Symbology.microPDF417);
                        if (setupDefaultSettings) {
                           Pdf417Settings.setPdf417Enabled(true);
                           Pdf417Settings.disableMicroPdf417();
                        } else {
                           Pdf417Settings.configurePdf417();
                        }
                        break;
                     case 7:
                        // Bits 7, 8 and 9 each call disableCompositeCode for defaults. The stored
                        // branch sets only the component its bit names, A, B or C, from that
                        // component's own preference key.
                        tempEnabledSymbologies.add(Symbology.databarOmniTruncatedCCA);
                        if (setupDefaultSettings) {
                           CompositeCodeSymbology.disableCompositeCode();
                        } else {
                           // The stored flag becomes a boolean, true only for a stored 1, before
                           // it is passed to the component setter.
                           CompositeCodeSymbology.setCompositeComponentAEnabled(AppContext.getIntSettingFromPref("CDSDK_SYM_CompositeCode_ComponentAEnable", 0) == 1);
                        }
                        break;
                     case 8:
                        tempEnabledSymbologies.add(Symbology.databarOmniTruncatedCCB);
                        if (setupDefaultSettings) {
                           CompositeCodeSymbology.disableCompositeCode();
                        } else {
                           CompositeCodeSymbology.setCompositeComponentBEnabled(AppContext.getIntSettingFromPref("CDSDK_SYM_CompositeCode_ComponentBEnable", 0) == 1);
                        }
                        break;
                     case 9:
                        tempEnabledSymbologies.add(Symbology.databarOmniTruncatedCCC);
                        if (setupDefaultSettings) {
                           CompositeCodeSymbology.disableCompositeCode();
                        } else {
                           CompositeCodeSymbology.setCompositeComponentCEnabled(AppContext.getIntSettingFromPref("CDSDK_SYM_CompositeCode_ComponentCEnable", 0) == 1);
                        }
                        break;
                     case 10:
                        // From here several cases test !setupDefaultSettings, so the stored-replay
                        // branch comes first and the defaults come second.
                        tempEnabledSymbologies.add(Symbology.code39);
                        if (!setupDefaultSettings) {
                           Code39Symbology.nativeLib.CRD_Set(1, 111, AppContext.getIntSettingFromPref("CDSDK_SYM_Code39_Enable", 0) == 1 ? 1 : 0);
                           Code39Symbology.nativeLib.CRD_Set(1, 203, AppContext.getIntSettingFromPref("CDSDK_SYM_Code39_FullASCII", 0) == 1 ? 1 : 0);
                           // StripStartStopChar is read with a fallback of 1 when its key is
                           // missing, while the default branch saves 0. Once the defaults have
                           // been written, the saved 0 is what gets read.
                           Code39Symbology.nativeLib.CRD_Set(1, 261, AppContext.getIntSettingFromPref("CDSDK_SYM_Code39_StripStartStopChar", 1) == 1 ? 1 : 0);
                           // Minimum length is sent as the raw stored integer, not normalised,
                           // with 1 as the fallback.
                           Code39Symbology.nativeLib.CRD_Set(1, 500, AppContext.getIntSettingFromPref("CDSDK_SYM_Code39_MinimumLength", 1));
                           int checksumOption;
                           int as;
                           // Stored checksum 0, 1 and 2 become options 1, 2 and 3, and any other
                           // value becomes 1. The option passes through DriverTypeMapper.ordinal
                           // before CRD_Set. For example, a stored 1 gives option 2, and
                           // ordinal(2) is sent.
                           switch(AppContext.getIntSettingFromPref("CDSDK_SYM_Code39_Checksum", 0)) {
                           case 0:
                              checksumOption = 1;
                              break;
                           case 1:
                              checksumOption = 2;
                              break;
                           case 2:
                              checksumOption = 3;
                              break;
                           default:
                              checksumOption = 1;
                           }

                           as = DriverTypeMapper.ordinal(checksumOption);
                           Code39Symbology.nativeLib.CRD_Set(1, 200, as);
                        } else {
                           // Defaults save checksum 0 and send 0 straight to the native field,
                           // without going through ordinal. On a later replay, that saved 0
                           // becomes option 1 and ordinal(1) is sent.
                           Code39Symbology.disableCode39();
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Code39_MinimumLength", 1);
                           Code39Symbology.nativeLib.CRD_Set(1, 500, 1);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Code39_FullASCII", 0);
                           Code39Symbology.nativeLib.CRD_Set(1, 203, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Code39_StripStartStopChar", 0);
                           Code39Symbology.nativeLib.CRD_Set(1, 261, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Code39_Checksum", 0);
                           Code39Symbology.nativeLib.CRD_Set(1, 200, 0);
                        }
                        break;
                     case 11:
                        tempEnabledSymbologies.add(Symbology.interleaved2of5);
                        if (setupDefaultSettings) {
                           // Defaults pass 8 to setLengthPlusQuietZone. This matches the fallback
                           // 8 that the stored branch uses when reading
                           // CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone.
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_Enable", 1);
                           Interleaved2Of5Settings.nativeLib.CRD_Set(1, 113, 1);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", 0);
                           Interleaved2Of5Settings.nativeLib.CRD_Set(1, 296, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_QuietZone", 0);
                           Interleaved2Of5Settings.setLengthPlusQuietZone(8);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Interleaved2Of5_Checksum", 0);
                           Interleaved2Of5Settings.nativeLib.CRD_Set(1, 201, 0);
                        } else {
                           Interleaved2Of5Settings.nativeLib.CRD_Set(1, 113, AppContext.getIntSettingFromPref("CDSDK_SYM_Interleaved2Of5_Enable", 0) == 1 ? 1 : 0);
                           // Length plus quiet zone is passed as the raw stored integer to the
                           // settings helper, not straight to CRD_Set.
                           Interleaved2Of5Settings.setLengthPlusQuietZone(AppContext.getIntSettingFromPref("CDSDK_SYM_Interleaved2Of5_LengthPlusQuietZone", 8));
                           Interleaved2Of5Settings.nativeLib.CRD_Set(1, 296, AppContext.getIntSettingFromPref("CDSDK_SYM_Interleaved2Of5_RejectPartialDecode", 0) == 1 ? 1 : 0);
                           int checksumSetting;
                           // Same mapping as the Code 39 checksum: stored 0, 1 and 2 give 1, 2 and
                           // 3, and anything else gives 1, before ordinal is applied.
                           switch (AppContext.getIntSettingFromPref("CDSDK_SYM_Interleaved2Of5_Checksum", 0)) {
                              case 0:
                                 checksumSetting = 1;
                                 break;
                              case 1:
                                 checksumSetting = 2;
                                 break;
                              case 2:
                                 checksumSetting = 3;
                                 break;
                              default:
                                 checksumSetting = 1;
                           }

                           Interleaved2Of5Settings.nativeLib.CRD_Set(1, 201, DriverTypeMapper.ordinal(checksumSetting));
                        }
                        break;
                     case 12:
                        tempEnabledSymbologies.add(Symbology.codabar);
                        // The Codabar enable and strip flags are normalised to 0 or 1, while
                        // minimum length is sent raw.
                        if (!setupDefaultSettings) {
                           CodabarSymbology.nativeLib.CRD_Set(1, 114, AppContext.getIntSettingFromPref("CDSDK_SYM_Codabar_Enable", 0) == 1 ? 1 : 0);
                           CodabarSymbology.nativeLib.CRD_Set(1, 260, AppContext.getIntSettingFromPref("CDSDK_SYM_Codabar_StripStartStopChar", 0) == 1 ? 1 : 0);
                           // The key is spelled MinimunLength both here and where the defaults
                           // save it. Changing one spelling without the other would make this read
                           // fall back to 4 every time.
                           CodabarSymbology.nativeLib.CRD_Set(1, 501, AppContext.getIntSettingFromPref("CDSDK_SYM_Codabar_MinimunLength", 4));
                           int csetting;
                           switch (AppContext.getIntSettingFromPref("CDSDK_SYM_Codabar_Checksum", 0)) {
                              case 0:
                                 csetting = 1;
                                 break;
                              case 1:
                                 csetting = 2;
                                 break;
                              case 2:
                                 csetting = 3;
                                 break;
                              default:
                                 csetting = 1;
                           }

                           CodabarSymbology.nativeLib.CRD_Set(1, 202, DriverTypeMapper.ordinal(csetting));
                        } else {
                           CodabarSymbology.setCodabarEnabled(true);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Codabar_MinimunLength", 4);
                           CodabarSymbology.nativeLib.CRD_Set(1, 501, 4);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Codabar_StripStartStopChar", 0);
                           CodabarSymbology.nativeLib.CRD_Set(1, 260, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Codabar_Checksum", 0);
                           CodabarSymbology.nativeLib.CRD_Set(1, 202, 0);
                        }
                        break;
                     case 13:
                        tempEnabledSymbologies.add(Symbology.code128);
                        // Code 128 keeps only the enable flag and the minimum length. Both the
                        // fallback and the default length are 1.
                        if (!setupDefaultSettings) {
                           Code128Symbology.nativeLib.CRD_Set(1, 110, AppContext.getIntSettingFromPref("CDSDK_SYM_Code128_Enable", 0) == 1 ? 1 : 0);
                           Code128Symbology.nativeLib.CRD_Set(1, 502, AppContext.getIntSettingFromPref("CDSDK_SYM_Code128_MinimumLength", 1));
                        } else {
                           Code128Symbology.setCode128Enabled(true);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Code128_MinimumLength", 1);
                           Code128Symbology.nativeLib.CRD_Set(1, 502, 1);
                        }
                        break;
                     case 14:
                        tempEnabledSymbologies.add(Symbology.code93);
                        // Defaults call disableCode93 and then store minimum length 1. Replay
                        // sends the enable flag normalised and the raw length.
                        if (!setupDefaultSettings) {
                           Code93Symbology.nativeLib.CRD_Set(1, 112, AppContext.getIntSettingFromPref("CDSDK_SYM_Code93_Enable", 0) == 1 ? 1 : 0);
                           Code93Symbology.nativeLib.CRD_Set(1, 503, AppContext.getIntSettingFromPref("CDSDK_SYM_Code93_MinimumLength", 1));
                        } else {
                           Code93Symbology.disableCode93();
                           AppContext.saveIntSettingToPref("CDSDK_SYM_Code93_MinimumLength", 1);
                           Code93Symbology.nativeLib.CRD_Set(1, 503, 1);
                        }
                        break;
                     case 15:
                        tempEnabledSymbologies.add(Symbology.upca);
                        // The UPC-A defaults enable the symbology and save seven options as 0,
                        // each also sent to the native library as 0.
                        if (setupDefaultSettings) {
                           UpcaSettings.setUpcaEnabled(true);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_ConvertToEAN13", 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 250, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_StripUPCASysNumberDigit", 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 254, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_StripCheckDigit", 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 256, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_Supplement2Digit", 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 278, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_Supplement5Digit", 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 282, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_SupplementAddSpace", 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 286, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCA_SupplementRequired", 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 290, 0);
                        } else {
                           // Replay sends the enable flag followed by the same seven option keys
                           // in the same order as the defaults, each normalised to 0 or 1.
                           UpcaSettings.nativeLib.CRD_Set(1, 115, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCA_Enable", 0) == 1 ? 1 : 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 250, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCA_ConvertToEAN13", 0) == 1 ? 1 : 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 254, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCA_StripUPCASysNumberDigit", 0) == 1 ? 1 : 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 256, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCA_StripCheckDigit", 0) == 1 ? 1 : 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 278, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCA_Supplement2Digit", 0) == 1 ? 1 : 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 282, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCA_Supplement5Digit", 0) == 1 ? 1 : 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 286, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCA_SupplementAddSpace", 0) == 1 ? 1 : 0);
                           UpcaSettings.nativeLib.CRD_Set(1, 290, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCA_SupplementRequired", 0) == 1 ? 1 : 0);
                        }
                        break;
                     case 16:
                        tempEnabledSymbologies.add(Symbology.upce);
                        // The UPC-E defaults enable the symbology and save eight options as 0.
                        // Replay sends the enable flag plus those eight keys, each normalised to 0
                        // or 1.
                        if (setupDefaultSettings) {
                           UpceSettings.setUpceEnabled(true);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_Expansion", 0);
                           UpceSettings.nativeLib.CRD_Set(1, 207, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_NumberSystem1", 0);
                           UpceSettings.nativeLib.CRD_Set(1, 294, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_StripUPCESysNumberDigit", 0);
                           UpceSettings.nativeLib.CRD_Set(1, 255, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_StripCheckDigit", 0);
                           UpceSettings.nativeLib.CRD_Set(1, 257, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_Supplement2Digit", 0);
                           UpceSettings.nativeLib.CRD_Set(1, 279, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_Supplement5Digit", 0);
                           UpceSettings.nativeLib.CRD_Set(1, 283, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_SupplementAddSpace", 0);
                           UpceSettings.nativeLib.CRD_Set(1, 287, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_UPCE_SupplementRequired", 0);
                           UpceSettings.nativeLib.CRD_Set(1, 291, 0);
                        } else {
                           UpceSettings.nativeLib.CRD_Set(1, 116, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCE_Enable", 0) == 1 ? 1 : 0);
                           UpceSettings.nativeLib.CRD_Set(1, 207, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCE_Expansion", 0) == 1 ? 1 : 0);
                           UpceSettings.nativeLib.CRD_Set(1, 294, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCE_NumberSystem1", 0) == 1 ? 1 : 0);
                           UpceSettings.nativeLib.CRD_Set(1, 255, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCE_StripUPCESysNumberDigit", 0) == 1 ? 1 : 0);
                           UpceSettings.nativeLib.CRD_Set(1, 257, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCE_StripCheckDigit", 0) == 1 ? 1 : 0);
                           UpceSettings.nativeLib.CRD_Set(1, 279, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCE_Supplement2Digit", 0) == 1 ? 1 : 0);
                           UpceSettings.nativeLib.CRD_Set(1, 283, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCE_Supplement5Digit", 0) == 1 ? 1 : 0);
                           UpceSettings.nativeLib.CRD_Set(1, 287, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCE_SupplementAddSpace", 0) == 1 ? 1 : 0);
                           UpceSettings.nativeLib.CRD_Set(1, 291, AppContext.getIntSettingFromPref("CDSDK_SYM_UPCE_SupplementRequired", 0) == 1 ? 1 : 0);
                        }
                        break;
                     case 17:
                        tempEnabledSymbologies.add(Symbology.ean13);
                        // The EAN-13 defaults enable the symbology and save five options as 0.
                        // Replay sends the enable flag plus those five keys normalised.
                        if (setupDefaultSettings) {
                           Ean13Symbology.setEan13Enabled(true);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_StripCheckDigit", 0);
                           Ean13Symbology.nativeLib.CRD_Set(1, 258, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_Supplement2Digit", 0);
                           Ean13Symbology.nativeLib.CRD_Set(1, 280, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_Supplement5Digit", 0);
                           Ean13Symbology.nativeLib.CRD_Set(1, 284, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_SupplementAddSpace", 0);
                           Ean13Symbology.nativeLib.CRD_Set(1, 288, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN13_SupplementRequired", 0);
                           Ean13Symbology.nativeLib.CRD_Set(1, 292, 0);
                        } else {
                           Ean13Symbology.nativeLib.CRD_Set(1, 117, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN13_Enable", 0) == 1 ? 1 : 0);
                           Ean13Symbology.nativeLib.CRD_Set(1, 258, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN13_StripCheckDigit", 0) == 1 ? 1 : 0);
                           Ean13Symbology.nativeLib.CRD_Set(1, 280, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN13_Supplement2Digit", 0) == 1 ? 1 : 0);
                           Ean13Symbology.nativeLib.CRD_Set(1, 284, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN13_Supplement5Digit", 0) == 1 ? 1 : 0);
                           Ean13Symbology.nativeLib.CRD_Set(1, 288, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN13_SupplementAddSpace", 0) == 1 ? 1 : 0);
                           Ean13Symbology.nativeLib.CRD_Set(1, 292, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN13_SupplementRequired", 0) == 1 ? 1 : 0);
                        }
                        break;
                     case 18:
                        tempEnabledSymbologies.add(Symbology.ean8);
                        // The EAN-8 defaults enable the symbology and save six options as 0,
                        // including ConvertToEAN13. Replay sends the enable flag plus the same six
                        // keys normalised.
                        if (setupDefaultSettings) {
                           Ean8Symbology.setEan8Enabled(true);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_StripCheckDigit", 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 259, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_ConvertToEAN13", 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 251, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_Supplement2Digit", 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 281, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_Supplement5Digit", 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 285, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_SupplementAddSpace", 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 289, 0);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_EAN8_SupplementRequired", 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 293, 0);
                        } else {
                           Ean8Symbology.nativeLib.CRD_Set(1, 118, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN8_Enable", 0) == 1 ? 1 : 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 259, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN8_StripCheckDigit", 0) == 1 ? 1 : 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 251, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN8_ConvertToEAN13", 0) == 1 ? 1 : 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 281, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN8_Supplement2Digit", 0) == 1 ? 1 : 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 285, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN8_Supplement5Digit", 0) == 1 ? 1 : 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 289, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN8_SupplementAddSpace", 0) == 1 ? 1 : 0);
                           Ean8Symbology.nativeLib.CRD_Set(1, 293, AppContext.getIntSettingFromPref("CDSDK_SYM_EAN8_SupplementRequired", 0) == 1 ? 1 : 0);
                        }
                        break;
                     case 19:
                        // Bits 19 to 23 cover the GS1 DataBar variants. Only omni-truncated
                        // decoding defaults to on (1); stacked, limited, expanded and
                        // expanded-stacked all default to 0.
                        tempEnabledSymbologies.add(Symbology.gs1DatabarOmniTruncated);
                        if (!setupDefaultSettings) {
                           boolean decoding = AppContext.getIntSettingFromPref("CDSDK_SYM_GS1Databar_OmniTruncatedDecoding", 0) == 1;
                           // Saving back the value just read turns a missing or out-of-range
                           // preference into an explicit 0 or 1, so later reads find a normalised
                           // value.
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_OmniTruncatedDecoding", decoding ? 1 : 0);
                           SymbologyConstants.nativeLib.CRD_Set(1, 119, decoding ? 1 : 0);
                        } else {
                           // The default is saved and sent as 1, unlike the other four DataBar
                           // cases.
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_OmniTruncatedDecoding", 1);
                           SymbologyConstants.nativeLib.CRD_Set(1, 119, 1);
                        }
                        break;
                     case 20:
                        tempEnabledSymbologies.add(Symbology.gs1DatabarStacked);
                        if (!setupDefaultSettings) {
                           boolean decoding = AppContext.getIntSettingFromPref("CDSDK_SYM_GS1Databar_StackedDecoding", 0) == 1;
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_StackedDecoding", decoding ? 1 : 0);
                           SymbologyConstants.nativeLib.CRD_Set(1, 120, decoding ? 1 : 0);
                        } else {
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_StackedDecoding", 0);
                           SymbologyConstants.nativeLib.CRD_Set(1, 120, 0);
                        }
                        break;
                     case 21:
                        tempEnabledSymbologies.add(Symbology.gs1DatabarLimited);
                        if (!setupDefaultSettings) {
                           boolean decoding = AppContext.getIntSettingFromPref("CDSDK_SYM_GS1Databar_LimitedDecoding", 0) == 1;
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_LimitedDecoding", decoding ? 1 : 0);
                           SymbologyConstants.nativeLib.CRD_Set(1, 121, decoding ? 1 : 0);
                        } else {
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_LimitedDecoding", 0);
                           SymbologyConstants.nativeLib.CRD_Set(1, 121, 0);
                        }
                        break;
                     case 22:
                        tempEnabledSymbologies.add(Symbology.gs1DatabarExpanded);
                        if (!setupDefaultSettings) {
                           boolean decoding = AppContext.getIntSettingFromPref("CDSDK_SYM_GS1Databar_ExpandedDecoding", 0) == 1;
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_ExpandedDecoding", decoding ? 1 : 0);
                           SymbologyConstants.nativeLib.CRD_Set(1, 122, decoding ? 1 : 0);
                        } else {
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_ExpandedDecoding", 0);
                           SymbologyConstants.nativeLib.CRD_Set(1, 122, 0);
                        }
                        break;
                     case 23:
                        tempEnabledSymbologies.add(Symbology.gs1DatabarExpandedStacked);
                        if (!setupDefaultSettings) {
                           boolean decoding = AppContext.getIntSettingFromPref("CDSDK_SYM_GS1Databar_ExpandedStackDecoding", 0) == 1;
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_ExpandedStackDecoding", decoding ? 1 : 0);
                           SymbologyConstants.nativeLib.CRD_Set(1, 123, decoding ? 1 : 0);
                        } else {
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GS1Databar_ExpandedStackDecoding", 0);
                           SymbologyConstants.nativeLib.CRD_Set(1, 123, 0);
                        }
                        break;
                     case 24:
                        // Han Xin defaults call disableHanXin. Replay sends only the enable flag.
                        tempEnabledSymbologies.add(Symbology.hanxin);
                        if (setupDefaultSettings) {
                           HanXinSymbology.disableHanXin();
                        } else {
                           HanXinSymbology.nativeLib.CRD_Set(1, 127, AppContext.getIntSettingFromPref("CDSDK_SYM_HanXin_Enable", 0) == 1 ? 1 : 0);
                        }
                        break;
                     case 25:
                        tempEnabledSymbologies.add(Symbology.qrCodeMicro);
                        if (setupDefaultSettings) {
                           QrSettings.resetQrDefaults();
                        } else {
                           QrSettings.configureQr();
                        }
                        break;
                     case 26:
                        tempEnabledSymbologies.add(Symbology.qrCodeModel1);
                        // Bit 26's default branch saves and sends only the Model1 flag. Its stored
                        // branch replays the full QR configuration through configureQr.
                        if (setupDefaultSettings) {
                           AppContext.saveIntSettingToPref("CDSDK_SYM_QR_Model1", 1);
                           QrSettings.nativeLib.CRD_Set(1, 129, 1);
                        } else {
                           QrSettings.configureQr();
                        }
                        break;
                     case 27:
                        tempEnabledSymbologies.add(Symbology.gridMatrix);
                        // Grid Matrix replay sends the enable and mirror flags normalised, and
                        // polarity through the shared polarity mapping.
                        if (!setupDefaultSettings) {
                           GridMatrixSymbology.nativeLib.CRD_Set(1, 130, AppContext.getIntSettingFromPref("CDSDK_SYM_GridMatrix_Enable", 0) == 1 ? 1 : 0);
                           GridMatrixSymbology.nativeLib.CRD_Set(1, 222, AppContext.getIntSettingFromPref("CDSDK_SYM_GridMatrix_MirrorDecoding", 0) == 1 ? 1 : 0);
                           int polarity = AppContext.getIntSettingFromPref("CDSDK_SYM_GridMatrix_Polarity", 0);
                           int polarityOrdinal = DriverTypeMapper.ordinal(polarity != -1 ? (polarity == 1 ? 1 : 3) : 2);
                           GridMatrixSymbology.nativeLib.CRD_Set(1, 214, polarityOrdinal == 0 ? 1 : (polarityOrdinal == 1 ? -1 : 0));
                        } else {
                           GridMatrixSymbology.disableGridMatrix();
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GridMatrix_MirrorDecoding", 1);
                           GridMatrixSymbology.nativeLib.CRD_Set(1, 222, 1);
                           int polarityOrdinal = DriverTypeMapper.ordinal(3);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_GridMatrix_Polarity", polarityOrdinal == 0 ? 1 : (polarityOrdinal == 1 ? -1 : 0));
                           polarityOrdinal = DriverTypeMapper.ordinal(3);
                           GridMatrixSymbology.nativeLib.CRD_Set(1, 214, polarityOrdinal == 0 ? 1 : (polarityOrdinal == 1 ? -1 : 0));
                        }
                        break;
                     case 28:
                        tempEnabledSymbologies.add(Symbology.dotcode);
                        // DotCode is enabled by default, with mirror decoding saved and sent as 1
                        // and polarity derived from ordinal(3), the same as Data Matrix.
                        if (!setupDefaultSettings) {
                           DotCodeSymbology.nativeLib.CRD_Set(1, 133, AppContext.getIntSettingFromPref("CDSDK_SYM_DotCode_Enable", 0) == 1 ? 1 : 0);
                           DotCodeSymbology.nativeLib.CRD_Set(1, 223, AppContext.getIntSettingFromPref("CDSDK_SYM_DotCode_MirrorDecoding", 0) == 1 ? 1 : 0);
                           int polarity = AppContext.getIntSettingFromPref("CDSDK_SYM_DotCode_Polarity", 0);
                           int polarityOrdinal = DriverTypeMapper.ordinal(polarity != -1 ? (polarity == 1 ? 1 : 3) : 2);
                           DotCodeSymbology.nativeLib.CRD_Set(1, 215, polarityOrdinal == 0 ? 1 : (polarityOrdinal == 1 ? -1 : 0));
                        } else {
                           DotCodeSymbology.setDotCodeEnabled(true);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_DotCode_MirrorDecoding", 1);
                           DotCodeSymbology.nativeLib.CRD_Set(1, 223, 1);
                           int polarityOrdinal = DriverTypeMapper.ordinal(3);
                           AppContext.saveIntSettingToPref("CDSDK_SYM_DotCode_Polarity", polarityOrdinal == 0 ? 1 : (polarityOrdinal == 1 ? -1 : 0));
                           polarityOrdinal = DriverTypeMapper.ordinal(3);
                           DotCodeSymbology.nativeLib.CRD_Set(1, 215, polarityOrdinal == 0 ? 1 : (polarityOrdinal == 1 ? -1 : 0));
                        }
                        break;
                     // Mask bits with no case here, such as bit 0 and bits above 28, are tested
                     // but contribute nothing to the set or to the settings.
                     default:
                        break;
                  }
               }
            }

            // -1 marks that no DPM name matched. On the default-settings path the DPM block below
            // is skipped, so the index stays -1.
            int dpmIndex = -1;
            if (!setupDefaultSettings) {
               // These two global settings run on every activation that reaches this block,
               // whatever symbology bits are set. They use the read, normalise and save-back
               // pattern, and default to 0.
               int reduceUPCAggressivness = AppContext.getIntSettingFromPref("CDSDK_REDUCE_UPC_AGGRESSIVENESS", 0) == 1 ? 1 : 0;
               AppContext.saveIntSettingToPref("CDSDK_REDUCE_UPC_AGGRESSIVENESS", reduceUPCAggressivness);
               NativeLib.instance.CRD_Set(1, 614, reduceUPCAggressivness);
            } else {
               AppContext.saveIntSettingToPref("CDSDK_REDUCE_UPC_AGGRESSIVENESS", 0);
               NativeLib.instance.CRD_Set(1, 614, 0);
            }

            if (!setupDefaultSettings) {
               // The AIM symbology-ID flag follows the same normalise-and-save-back pattern as the
               // UPC setting above.
               int aimSSSetting = AppContext.getIntSettingFromPref("CDSDK_SYM_SEND_AIM_SYMB_ID", 0) == 1 ? 1 : 0;
               AppContext.saveIntSettingToPref("CDSDK_SYM_SEND_AIM_SYMB_ID", aimSSSetting);
               NativeLib.instance.CRD_Set(1, 264, aimSSSetting);
            } else {
               AppContext.saveIntSettingToPref("CDSDK_SYM_SEND_AIM_SYMB_ID", 0);
               NativeLib.instance.CRD_Set(1, 264, 0);
            }

            // configureSymbologies gets the second mask and a flag that is true when stored
            // settings are being replayed. Its result is merged with the mask-derived symbologies.
            enabledSams.addAll(tempEnabledSymbologies);
            enabledSams.addAll(BarcodeConfig.configureSymbologies(enabledSymbsCodeType, !setupDefaultSettings));
            // The field now points to the new set, and the set cleared above is no longer
            // referenced by this object.
            this.enabledSymbologies = enabledSams;
            HashSet tempEnabledQualityChecks = new HashSet();
            myNum = enabledQualityChecks;

            // Same bit walk as the symbology loop, but starting at bit 0. Bits 0 to 6 map to the
            // seven ScanMode values in case order. For example, a mask of 5 (binary 101) adds
            // lowContrast and dpm.
            for(int i = 0; i < Integer.toBinaryString(enabledQualityChecks).length(); ++i) {
               if ((myNum & 1 << i) != 0) {
                  switch (i) {
                     case 0:
                        tempEnabledQualityChecks.add(ScanMode.lowContrast);
                        break;
                     case 1:
                        tempEnabledQualityChecks.add(ScanMode.multicode);
                        break;
                     case 2:
                        tempEnabledQualityChecks.add(ScanMode.dpm);
                        break;
                     case 3:
                        tempEnabledQualityChecks.add(ScanMode.dlParsing);
                        break;
                     case 4:
                        tempEnabledQualityChecks.add(ScanMode.gs1Parsing);
                        break;
                     case 5:
                        tempEnabledQualityChecks.add(ScanMode.udiParsing);
                        break;
                     case 6:
                        tempEnabledQualityChecks.add(ScanMode.verifier);
                  }
               }
            }

            // Stored as a fresh copy, so later changes to the temporary set cannot reach the
            // field.
            this.enabledQualityChecks = new HashSet(tempEnabledQualityChecks);
            // Performance settings (verification type, DPM, data formatting and format option) are
            // replayed only when the preferences file existed. The default path leaves them
            // untouched.
            if (!setupDefaultSettings) {
               // Written through a SharedPreferences editor in private mode. apply() updates the
               // in-memory preferences at once and writes to disk in the background.
               int verificationType = DriverTypeMapper.ordinal(DataFormatter.getVerificationType());
               SharedPreferences.Editor editor = AppContext.getApplicationContext().getSharedPreferences("CDSDK_Settings", 0).edit();
               editor.putInt("CDSDK_PERF_VERIFICATION_TYPE_INT", verificationType);
               editor.apply();
               String dpmName = "disable";
               String defaultDpm;
               // widthMap[0] chooses the DPM name used as the fallback when CDSDK_PERF_DPM is
               // unset. Values 2 to 5 give the four DPM names, and anything else gives disable.
               switch (OrientationSwitchMap.widthMap[0]) {
                  case 2:
                     defaultDpm = "dotPeenDarkOnLight";
                     break;
                  case 3:
                     defaultDpm = "dotPeenLightOnDark";
                     break;
                  case 4:
                     defaultDpm = "laserChemEtch";
                     break;
                  case 5:
                     defaultDpm = "dotpeenAndEtch";
                     break;
                  default:
                     defaultDpm = "disable";
               }

               // The stored DPM name becomes an index and then an option. dotpeenAndEtch gives
               // index 0 and option 5, dotPeenDarkOnLight gives 1 and 2, laserChemEtch gives 2 and
               // 4, and dotPeenLightOnDark gives 3 and 3. disable or any unknown name keeps -1 and
               // gives option 1.
               switch (getSetting("CDSDK_PERF_DPM", defaultDpm)) {
                  case "dotpeenAndEtch":
                     dpmIndex = 0;
                     break;
                  case "dotPeenDarkOnLight":
                     dpmIndex = 1;
                     break;
                  case "laserChemEtch":
                     dpmIndex = 2;
                     break;
                  case "dotPeenLightOnDark":
                     dpmIndex = 3;
                     break;
                  default:
                     break;
               }

               // Example: a stored laserChemEtch gives index 2 here and option 4, which is then
               // handed to DriverTypeMapper.ordinal.
               int newPerfDPMOption;
               switch (dpmIndex) {
                  case 0:
                     newPerfDPMOption = 5;
                     break;
                  case 1:
                     newPerfDPMOption = 2;
                     break;
                  case 2:
                     newPerfDPMOption = 4;
                     break;
                  case 3:
                     newPerfDPMOption = 3;
                     break;
                  default:
                     newPerfDPMOption = 1;
               }

               // The ordinal, not the option, picks both the name saved back to CDSDK_PERF_DPM and
               // the native field set below. Ordinals 1 to 4 map to the four names, while 0 and
               // anything above 4 give disable.
               int perferenceType = DriverTypeMapper.ordinal(newPerfDPMOption);
               dpmName = perferenceType == 0 ? "disable" : (perferenceType == 1 ? "dotPeenDarkOnLight" : (perferenceType == 2 ? "dotPeenLightOnDark" : (perferenceType == 3 ? "laserChemEtch" : (perferenceType == 4 ? "dotpeenAndEtch" : "disable"))));
               AppContext.saveStringSettingToPref("CDSDK_PERF_DPM", dpmName);
               // Raw outputs are reset before the switch, and ordinals 1 to 4 then each set one
               // distinct native DPM field to 1. Ordinal 0 and other values reset again instead.
               perfSettings.resetRawOutputs();
               switch (DriverTypeMapper.ordinal(newPerfDPMOption)) {
                  case 0:
                     perfSettings.resetRawOutputs();
                     break;
                  case 1:
                     perfSettings.nativeLib.CRD_Set(1, 359, 1);
                     break;
                  case 2:
                     perfSettings.nativeLib.CRD_Set(1, 360, 1);
                     break;
                  case 3:
                     perfSettings.nativeLib.CRD_Set(1, 361, 1);
                     break;
                  case 4:
                     perfSettings.nativeLib.CRD_Set(1, 362, 1);
                     break;
                  default:
                     perfSettings.resetRawOutputs();
               }

               // Data formatting is applied only when the stored int flag is exactly 1. Otherwise
               // an empty formatting string is passed to the formatter.
               if (AppContext.getApplicationContext().getSharedPreferences("CDSDK_Settings", 0).getInt("CDSDK_PERF_DataFormatting_Enable", 0) == 1) {
                  perfSettings.setDataFormatting(getSetting("CDSDK_PERF_DataFormatting_String", ""));
               } else {
                  perfSettings.setDataFormatting("");
               }

               int[] formatOptionMap = OrientationSwitchMap.shapeMap;
               // Stored format options 1, 2, 4, 5, 6 and 7 map to types 2, 3, 4, 5, 6 and 7.
               // Stored 0, 3 and any other value map to 1. For example, a stored 1 gives type 2.
               int formatOption = AppContext.getApplicationContext().getSharedPreferences("CDSDK_Settings", 0).getInt("cdsdk_format_output_option_validation", 0);
               int formatOptionType;
               switch (formatOption) {
                  case 1:
                     formatOptionType = 2;
                     break;
                  case 2:
                     formatOptionType = 3;
                     break;
                  case 4:
                     formatOptionType = 4;
                     break;
                  case 5:
                     formatOptionType = 5;
                     break;
                  case 6:
                     formatOptionType = 6;
                     break;
                  case 7:
                     formatOptionType = 7;
                     break;
                  default:
                     formatOptionType = 1;
               }

               // The type goes through ordinal and then indexes shapeMap, and the resulting value
               // picks both the format option and the preference key for its string. Values 2 and
               // 3 both read the DL parsing string, and values outside 1 to 7 set nothing.
               switch (formatOptionMap[DriverTypeMapper.ordinal(formatOptionType)]) {
                  case 1:
                     perfSettings.setFormatOption("", 1);
                     break;
                  case 2:
                     perfSettings.setFormatOption(getSetting("CDSDK_PERF_DataParsing_DLParsing_String", ""), 2);
                     break;
                  case 3:
                     perfSettings.setFormatOption(getSetting("CDSDK_PERF_DataParsing_DLParsing_String", ""), 3);
                     break;
                  case 4:
                     perfSettings.setFormatOption(getSetting("CDSDK_PERF_StrMatchReplace_String", ""), 4);
                     break;
                  case 5:
                     perfSettings.setFormatOption(getSetting("CDSDK_PERF_GS1Parsing_String", ""), 5);
                     break;
                  case 6:
                     perfSettings.setFormatOption(getSetting("CDSDK_PERF_UDIParsing_String", ""), 6);
                     break;
                  case 7:
                     perfSettings.setFormatOption(getSetting("CDSDK_PERF_ISOParsing_String", ""), 7);
                     break;
                  default:
                     break;
               }
            }
         }

         // Logs the raw native return code, before it is mapped to a status.
         Log.d("CDLicense", "responseCode=" + setLicenseResult);
         // Status codes: 1 activated, 2 expired, 3 invalid, 4 network issue, 5 unknown.
         int licenseStatus;
         // Native 0 and 65 both become status 1 and native 2 becomes status 2. Every other code
         // becomes 3, so this switch never yields status 4 or 5, even though the log below can
         // name them.
         switch (setLicenseResult) {
            case 0:
               licenseStatus = 1;
               break;
            case 2:
               licenseStatus = 2;
               break;
            case 65:
               licenseStatus = 1;
               break;
            default:
               licenseStatus = 3;
         }

         if (this.getExpirationDate() != null) {
            this.getExpirationDate().toString();
         }

         // From here on, the listener captured at the start of the call is used, and its view must
         // be non-null.
         BarcodeResultHandler handler = this.listener;
         describeStatus(licenseStatus);
         this.getExpirationDate();
         QuasavexPlatformView view = handler.view;
         // Every status other than 1, expired included, is reported to the view with the same
         // failure message.
         if (licenseStatus != 1) {
            view.reportError("Lizenz konnte nicht aktiviert werden.");
         }

         describeStatus(licenseStatus);
         this.getExpirationDate();
         Log.d("CDLicense", "CDLicenseResult.status=" + (licenseStatus == 1 ? "activated" : (licenseStatus == 2 ? "expired" : (licenseStatus == 3 ? "invalid" : (licenseStatus == 4 ? "networkIssue" : (licenseStatus == 5 ? "unknown" : "null"))))));
         // The policy refresh and applyPolicy run only for status 1. That covers native results 0
         // and 65; native 2 maps to status 2 and is excluded.
         if (licenseStatus == 1) {
            String lks;
            // With alwaysRefresh set, the policy is reloaded on every successful activation and
            // cdsdk_dc_lks is neither compared nor updated.
            if (this.alwaysRefresh) {
               DataCollector.loadPolicyFromNative();
            } else {
               // The key must be at least ten characters long here, because substring(0, 10)
               // throws on shorter strings. The reload and the save happen only when this prefix
               // differs from the stored one, so repeated activations with the same prefix skip
               // the reload.
               lks = key.substring(0, 10);
               if (!lks.equals(AppContext.context.getSharedPreferences("CDSDK_Settings", 0).getString("cdsdk_dc_lks", ""))) {
                  AppContext.saveStringSettingToPref("cdsdk_dc_lks", lks);
                  DataCollector.loadPolicyFromNative();
               }
            }

            // Runs after both refresh paths, whether or not the policy was actually reloaded in
            // this call.
            licenseStore.applyPolicy(1);
         }
      }

   }

   // The raw value packs (years since 1900) * 512 + (day of year - 1).
   public final Date getExpirationDate() {
      // The value comes from the native library each time the method is called; nothing is cached
      // on the Java side.
      int nRawVal = this.nativeLib.CRD_Get(1, 33, 0);
      // Despite its name, nExpMonth holds the year offset from 1900, and nExpDay the zero-based
      // day of year. For a raw value of 1030, the quotient is 2 and the remainder 6, which gives
      // offset 2 and, after the increment, day 7.
      int nExpMonth = nRawVal / 512;
      int nExpDay = nRawVal % 512;
      ++nExpDay;
      // A year offset of 0 means there is no expiry date, so any raw value below 512, including 0,
      // returns null.
      if (nExpMonth == 0) {
         return null;
      } else {
         // Calendar.getInstance starts from the current time in the default time zone. Only the
         // year, day of year, hour, minute and second are replaced, so the millisecond field keeps
         // its current value.
         Calendar cal = Calendar.getInstance();
         nExpMonth += 1900;
         // Fields 1, 6, 11, 12 and 13 are Calendar.YEAR, DAY_OF_YEAR, HOUR_OF_DAY, MINUTE and
         // SECOND. Calendar is lenient by default, so a day beyond the year's length rolls into
         // the following year.
         cal.set(1, nExpMonth);
         cal.set(6, nExpDay);
         cal.set(11, 23);
         cal.set(12, 59);
         cal.set(13, 59);
         // The Date is built from the calendar's epoch milliseconds, so it carries the end-of-day
         // time set above.
         Date expireDate = new Date();
         expireDate.setTime(cal.getTimeInMillis());
         return expireDate;
      }
   }

   /**
    * Maps a status number to a message by passing it through DriverTypeMapper.ordinal and then
    * indexing OrientationSwitchMap.orientationMap. Mapped values 1 to 4 select the four specific
    * messages, and any other mapped value selects the generic one.
    */
   public static String describeStatus(int linkStatus) {
      switch (OrientationSwitchMap.orientationMap[DriverTypeMapper.ordinal(linkStatus)]) {
         case 1:
            return "Invalid license information, check license key or customer id.";
         case 2:
            return "License Activated";
         case 3:
            return "License Expired";
         case 4:
            return "Network Issue";
         default:
            return "Unknown license error, contact Example Vendor Ltd.";
      }
   }

   /**
    * Reads a string from the private CDSDK_Settings preferences and returns defval when the key is
    * absent. activate uses it for the DPM name and the formatting and parsing strings.
    */
   public static String getSetting(String setting, String defval) {
      return AppContext.getApplicationContext().getSharedPreferences("CDSDK_Settings", 0).getString(setting, defval);
   }

   static {
      // Creates the single instance while the class is being initialised, so instance and
      // sharedInstance always refer to the same object. The constructor reads NativeLib,
      // DataFormatter and DataCollector instances at that moment.
      LicenseManager created;
      synchronized(LicenseManager.class) {
         instance = new LicenseManager();
         created = instance;
      }

      sharedInstance = created;
   }
}
