/*
 * Holds a snapshot of the SDK's test, location, export, quota and video settings, and turns a
 * downloaded deployment configuration into those stored settings. Building an instance copies
 * values from static stores such as TestSettings, LocationSettings, SettingsRepository and
 * SdkBootstrap. It also has side effects: it pushes file limits to CursorUtils, pushes minimum
 * video deltas to VideoTestScheduler and draws a randomized export frequency. The static side gets
 * or creates the shared DeploymentConfiguration through ConfigStore, flattens its "nat" and "meta"
 * sections with jsonToMap, and writes them through applyConfiguration and applyMetaConfig. It then
 * broadcasts whether a restart is wanted, and instances built afterwards see the new values.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are read-only snapshots: almost every field is final and is set once in the
 * constructor from the static setting stores. Static methods on the same class do the writing.
 * They parse the deployment configuration, store each value and manage refresh scheduling. Because
 * of this split, a change applied by applyConfiguration only reaches code that builds a new
 * ConfigurationContainer afterwards. An existing instance keeps the values it captured.
 */
final class ConfigurationContainer {

    private static final String LOG_TAG = "TNAT_SDK_ConfigurationContainer";
    /**
     * Shared by every instance and every static call. It starts at the default, is overwritten by
     * applyMetaConfig whenever the meta section carries a parsable updateFrequency (0 included),
     * and is read through getUpdateFrequency. A missing or unparsable value leaves it at whatever
     * it last held.
     */
    private static long updateFrequency = Defaults.DEFAULT_UPDATE_FREQUENCY;
    final boolean locationEnabled;
    final boolean networkSsidEnabled;
    final boolean useLocationAvailability;
    final boolean mobileTpEnabled;
    final boolean mobileSrEnabled;
    final int wifiTpFrequency;
    final int wifiSrFrequency;
    final boolean throughputTestEnabled;
    final int throughputTestFrequency;
    final int throughputTestRandomizationFactor;
    protected final boolean qosTestOnConnectivityChange;
    protected final boolean qosTestOnLocationChange;
    final boolean cellularServerResponseTestEnabled;
    final boolean cellularThroughputTestEnabled;
    final boolean downloadDiagnosticAwsEnabled;
    final boolean uploadDiagnosticAwsEnabled;
    private int downloadThroughputPostDelay;
    private int uploadThroughputPostDelay;
    private int serverResponsePostDelay;
    final boolean exportEnabled;
    final int exportFrequency;
    /**
     * The export period after random spreading in the constructor. It differs from exportFrequency
     * unless exportFrequency is 0, in which case both are 0.
     */
    final int randomizedExportFrequency;
    final boolean exportOnCellular;
    final boolean exportOnWifi;
    private long softFileLimit;
    private long hardFileLimit;
    final int locationUpdateDistance;
    final int locationUpdateTime;
    final int locationPassiveUpdateTime;
    final int locationBackgroundUpdateTime;
    final LocationRequestType locationRequestType;
    final int locationServerResponseTestDelta;
    final int locationThroughputTestDelta;
    final int minimumLocationAge;
    final int minimumLocationAccuracy;
    final int minimumHailLocationAge;
    final int minimumHailLocationAccuracy;
    final boolean useLocationAvailabilityFlag;
    final boolean useLocationAvailabilityFlagHail;
    final boolean runTestsOnPassiveLocationUpdate;
    final int locationTestTimeDelta;
    final boolean dataCollectionEnabled;
    final boolean backgroundCollectionTurnedOff;
    final boolean secondaryCellInfoEnabled;
    final boolean secondaryCellInfoOnPassive;
    final long secondaryCellTimeDelta;
    final boolean collectOnlyRegisteredCells;
    final boolean allowNullCellIdentifierInserts;
    final boolean informationElementsEnabled;
    final int informationElementsCount;
    final int informationElementsByteLimit;
    final boolean serviceStateWifiEnabled;
    final boolean serviceStateCellularEnabled;
    final boolean secondaryCellChangeTriggerEnabled;
    final boolean wifiScanEnabled;
    final long minPassiveTestDelta;
    final long minResponseTestDelta;
    final int connectivityQosTestDelta;
    final int minCellularThroughputTestDelta;
    final int minWifiThroughputTestDelta;
    final boolean exportErrorLogsWithData;
    final boolean icmpTestEnabled;
    final boolean tracerouteEnabled;
    final String icmpTestUrl;
    final int icmpTestCount;
    final int icmpTestSize;
    final long icmpTimeout;
    final int icmpTestPeriod;
    final String icmpTestArguments;
    final List<String> icmpTestServers;
    final int tracerouteNodeTimeout;
    final int tracerouteMaxHopCount;
    final int tracerouteTestPeriod;
    final int tracerouteTestTimeout;
    final int tracerouteTestCount;
    final int tracerouteFirstCellularHop;
    final int tracerouteFirstWifiHop;
    final String tracerouteIpv4Mask;
    final String tracerouteIpv6Mask;
    final int tracerouteIpMaskHopCount;
    final boolean dashSupported;
    final boolean hlsSupported;
    final boolean videoTestOnConnectivityChange;
    final boolean videoTestOverCellular;
    final boolean videoTestOverWifi;
    final boolean periodicVideoTestEnabled;
    final int periodicVideoTestFrequency;
    final int minVideoCellularTestDelta;
    final int minVideoWifiTestDelta;
    final int connectivityVideoTestDelta;
    final String deploymentRegion;
    final List<VideoTestConfig> videoTests;
    final QosConfig defaultConfig;
    final List<QosConfig> conditionalConfigs;
    /**
     * Read by a field initializer, so it is fixed when the object is created. It runs before the
     * constructor body, and later consent changes are not seen by this instance.
     */
    private TestSettings.ConsentState consentState = TestSettings.getConsentState();
    final long cellularQuotaBytes;
    final long wifiQuotaBytes;
    final long cellularUsageBytes;
    final long wifiUsageBytes;
    final String lastConfigHash;
    final boolean quotaEnabled;
    final boolean roamingAllowed;
    final int maxDailyTests;
    final int maxHourlyTests;
    final boolean geofenceEnabled;
    /**
     * Not final, but set from SettingsRepository in the constructor and consulted by isEnabled
     * when a context is available.
     */
    private boolean historicalsEnabled;
    final ArrayList<Double[]> includedRegions;
    final ArrayList<Double[]> excludedRegions;
    final long lastRefreshTime;
    final String deploymentKey;
    final boolean geofenceStrict;
    final long configVersion;
    final boolean periodicPassiveTestEnabled;
    final int periodicPassiveTestFrequency;
    final int periodicPassiveTestRandomizationFactor;
    final int foregroundConnectivityQosTestDelta;
    final int foregroundConnectivityVideoTestDelta;
    final int foregroundLocationServerResponseTestDelta;
    final int foregroundLocationThroughputTestDelta;
    final int foregroundLocationTestTimeDelta;
    final long foregroundMinPassiveTestDelta;
    final long foregroundMinResponseTestDelta;
    final int foregroundMinCellularThroughputTestDelta;
    final int foregroundMinWifiThroughputTestDelta;
    final int foregroundMinVideoCellularTestDelta;
    final int foregroundMinVideoWifiTestDelta;
    final int maxDailyVideoTests;
    final int maxHourlyVideoTests;
    final int videoQuotaLimit;
    final boolean videoQuotaEnabled;
    final boolean videoRoamingAllowed;
    final boolean enableHistoricals;
    final int historicalSamplingPeriod;
    final int historicalEntriesPerTechnology;
    final int historicalTimestampRounding;
    final int historicalDownloadThroughputRounding;
    final long historicalTransceivedBytesRounding;
    final boolean reportRawUdp;
    final boolean appStandbyBucketDeltaFactorEnabled;
    final int inclusiveFavourableAppStandbyBucket;
    final double unfavourableAppStandbyBucketDeltaFactor;
    final double favourableAppStandbyBucketDeltaFactor;

    /**
     * The order of steps matters here. The three post-delay fields must be assigned before
     * buildDefaultConfig runs, because that method copies them into the default QosConfig. The
     * default must exist before TestSettings.getConditionalConfigs receives it. The constructor
     * reads ConfigStore.getContext() many times, so a context is expected to be set before
     * construction.
     */
    protected ConfigurationContainer() {
        this.backgroundCollectionTurnedOff = TestSettings.isBackgroundCollectionTurnedOff();
        this.dataCollectionEnabled = TestSettings.isDataCollectionEnabled();
        this.exportEnabled = TestSettings.isExportEnabled();

        // exportFrequency keeps the configured value, while the local is reused to hold the
        // randomized one.
        int frequency = TestSettings.getExportFrequency();
        this.exportFrequency = frequency;
        // Picks a random export frequency within +/-50% of the configured one, never equal to it
        if (frequency != 0) {
            double base = frequency;
            // Half the configured value on each side, rounded with Math.round. For 1440 the spread
            // is 720, giving lower 720 and upper 2160.
            double spread = base * 0.5;
            int lower = (int) Math.round(base - spread);
            int upper = (int) Math.round(base + spread);
            // Guarantees that nextInt gets a bound of at least one when rounding collapses both
            // ends onto the same integer. A negative configured frequency makes upper smaller than
            // lower, and nextInt then throws IllegalArgumentException.
            if (upper == lower) {
                upper++;
            }

            // nextInt(n) returns 0..n-1, so upper itself is never drawn. For 1440 the draw is
            // nextInt(1440) + 720, a value in 720..2159. For a frequency of 1 the ends are
            // round(0.5)=1 and round(1.5)=2, so the draw is always 1.
            int randomized = new Random().nextInt(upper - lower) + lower;
            // A draw equal to the configured value is pushed up by one. A frequency of 1 therefore
            // always becomes 2. A frequency of 2 has ends 1 and 3, so it yields 1 or 3.
            if (randomized == frequency) {
                frequency = randomized + 1;
            } else {
                frequency = randomized;
            }
        }

        // When the configured frequency is 0 the block is skipped, so the randomized value stays 0
        // as well. That is the value applyConfiguration stores when the export string is "0".
        this.randomizedExportFrequency = frequency;
        this.exportOnCellular = TestSettings.isExportOnCellular();
        this.exportOnWifi = TestSettings.isExportOnWifi();
        // Each field here is filled from the getter shown on its line, not from a getter matching
        // the field's name. useLocationAvailability holds the ethernet-as-wifi flag,
        // networkSsidEnabled holds the periodic server-response switch, and wifiTpFrequency and
        // wifiSrFrequency hold the server-response frequency and randomization factor. Check the
        // getter before relying on a field's meaning.
        this.useLocationAvailability = TestSettings.isEthernetAsWifiEnabled();
        this.throughputTestEnabled = TestSettings.isThroughputTestEnabled();
        this.throughputTestFrequency = TestSettings.getThroughputTestFrequency();
        this.throughputTestRandomizationFactor = TestSettings.getThroughputTestRandomizationFactor();
        this.networkSsidEnabled = TestSettings.isServerResponseTestEnabled();
        this.wifiTpFrequency = TestSettings.getServerResponseTestFrequency();
        this.wifiSrFrequency = TestSettings.getServerResponseTestRandomizationFactor();
        this.cellularServerResponseTestEnabled = TestSettings.isCellularServerResponseTestEnabled();
        this.cellularThroughputTestEnabled = TestSettings.isCellularThroughputTestEnabled();
        // mobileTpEnabled and mobileSrEnabled come from the wifi throughput and wifi
        // server-response flags. locationEnabled, further down, holds the passive-test flag.
        this.mobileTpEnabled = TestSettings.isWifiThroughputTestEnabled();
        this.mobileSrEnabled = TestSettings.isWifiServerResponseTestEnabled();
        this.wifiScanEnabled = TestSettings.isWifiScanEnabled();
        this.qosTestOnConnectivityChange = TestSettings.isQosTestOnConnectivityChangeEnabled();
        this.qosTestOnLocationChange = TestSettings.isQosTestOnLocationChangeEnabled();
        this.locationEnabled = TestSettings.isPassiveTestEnabled();
        this.periodicPassiveTestEnabled = TestSettings.isPeriodicPassiveTestEnabled();
        this.periodicPassiveTestFrequency = TestSettings.getPeriodicPassiveTestFrequency();
        this.periodicPassiveTestRandomizationFactor = TestSettings.getPeriodicPassiveTestRandomizationFactor();
        this.minPassiveTestDelta = TestSettings.getMinPassiveTestDelta();
        this.minResponseTestDelta = TestSettings.getMinResponseTestDelta();
        this.minCellularThroughputTestDelta = TestSettings.getMinCellularThroughputTestDelta();
        this.minWifiThroughputTestDelta = TestSettings.getMinWifiThroughputTestDelta();
        this.exportErrorLogsWithData = TestSettings.isExportErrorLogsWithData();
        this.connectivityQosTestDelta = TestSettings.getConnectivityQosTestDelta();
        this.downloadThroughputPostDelay = TestSettings.getDownloadThroughputPostDelay();
        this.uploadThroughputPostDelay = TestSettings.getUploadThroughputPostDelay();
        this.serverResponsePostDelay = TestSettings.getServerResponsePostDelay();
        this.downloadDiagnosticAwsEnabled = TestSettings.isDownloadDiagnosticAwsEnabled();
        this.uploadDiagnosticAwsEnabled = TestSettings.isUploadDiagnosticAwsEnabled();
        this.locationUpdateDistance = LocationSettings.getLocationUpdateDistance();
        this.locationUpdateTime = LocationSettings.getLocationUpdateTime();
        this.locationPassiveUpdateTime = LocationSettings.getLocationPassiveUpdateTime();
        this.locationBackgroundUpdateTime = LocationSettings.getLocationBackgroundUpdateTime();
        this.locationRequestType = LocationSettings.getLocationRequestType();
        this.minimumLocationAge = LocationSettings.getMinimumLocationAge();
        this.minimumLocationAccuracy = LocationSettings.getMinimumLocationAccuracy();
        this.minimumHailLocationAge = LocationSettings.getMinimumHailLocationAge();
        this.minimumHailLocationAccuracy = LocationSettings.getMinimumHailLocationAccuracy();
        this.useLocationAvailabilityFlag = LocationSettings.isUseLocationAvailabilityFlag();
        this.useLocationAvailabilityFlagHail = LocationSettings.isUseLocationAvailabilityFlagHail();
        this.runTestsOnPassiveLocationUpdate = LocationSettings.isRunTestsOnPassiveLocationUpdate();
        this.locationTestTimeDelta = LocationSettings.getLocationTestTimeDelta();
        this.locationServerResponseTestDelta = LocationSettings.getLocationServerResponseTestDelta();
        this.locationThroughputTestDelta = LocationSettings.getLocationThroughputTestDelta();
        // The limits are read from SdkBootstrap into private fields first. CursorUtils then
        // receives the same pair in one call, so both ends see identical values.
        this.softFileLimit = SdkBootstrap.getSoftFileLimit();
        this.hardFileLimit = SdkBootstrap.getHardFileLimit();
        this.secondaryCellInfoEnabled = TestSettings.isSecondaryCellInfoEnabled();
        this.secondaryCellInfoOnPassive = TestSettings.isSecondaryCellInfoOnPassiveEnabled();
        this.secondaryCellTimeDelta = TestSettings.getSecondaryCellTimeDelta();
        this.collectOnlyRegisteredCells = TestSettings.isCollectOnlyRegisteredCells();
        this.allowNullCellIdentifierInserts = TestSettings.isAllowNullCellIdentifierInserts();
        this.informationElementsEnabled = TestSettings.isInformationElementsEnabled();
        this.informationElementsCount = TestSettings.getInformationElementsCount();
        this.informationElementsByteLimit = TestSettings.getInformationElementsByteLimit();
        this.serviceStateWifiEnabled = TestSettings.isServiceStateWifiEnabled();
        this.serviceStateCellularEnabled = TestSettings.isServiceStateCellularEnabled();
        this.secondaryCellChangeTriggerEnabled = TestSettings.isSecondaryCellChangeTriggerEnabled();

        // A side effect of building a container: each new instance pushes the current soft and
        // hard file limits to CursorUtils.
        CursorUtils.setFileLimits(this.softFileLimit, this.hardFileLimit);

        this.icmpTestEnabled = TestSettings.isIcmpTestEnabled();
        this.tracerouteEnabled = TestSettings.isTracerouteEnabled();
        this.icmpTestUrl = TestSettings.getIcmpTestUrl();
        this.icmpTestCount = TestSettings.getIcmpTestCount();
        this.icmpTestSize = TestSettings.getIcmpTestSize();
        this.icmpTestPeriod = TestSettings.getIcmpTestPeriod();
        this.icmpTestArguments = TestSettings.getIcmpTestArguments();
        this.icmpTestServers = TestSettings.getIcmpTestServers();
        this.icmpTimeout = TestSettings.getIcmpTimeout();
        this.tracerouteMaxHopCount = TestSettings.getTracerouteMaxHopCount();
        this.tracerouteNodeTimeout = TestSettings.getTracerouteNodeTimeout();
        this.tracerouteTestPeriod = TestSettings.getTracerouteTestPeriod();
        this.tracerouteTestTimeout = TestSettings.getTracerouteTestTimeout();
        this.tracerouteTestCount = TestSettings.getTracerouteTestCount();
        this.tracerouteFirstCellularHop = TestSettings.getTracerouteFirstCellularHop();
        this.tracerouteFirstWifiHop = TestSettings.getTracerouteFirstWifiHop();
        this.tracerouteIpv4Mask = TestSettings.getTracerouteIpv4Mask();
        this.tracerouteIpv6Mask = TestSettings.getTracerouteIpv6Mask();
        this.tracerouteIpMaskHopCount = TestSettings.getTracerouteIpMaskHopCount();

        // DASH and HLS support require both the ExoPlayer library and its specific media-source
        // class on the classpath. The checks are made by class name at runtime, so an app that
        // leaves out either module gets false for that format.
        boolean exoPlayerAvailable = TimeUtils.isExoPlayerAvailable();
        this.dashSupported = exoPlayerAvailable
                && TimeUtils.isClassAvailable("com.google.android.exoplayer2.source.dash.DashMediaSource");
        this.hlsSupported = exoPlayerAvailable
                && TimeUtils.isClassAvailable("com.google.android.exoplayer2.source.hls.HlsMediaSource");

        this.videoTestOnConnectivityChange = TestSettings.isVideoTestOnConnectivityChangeEnabled();
        this.videoTestOverCellular = TestSettings.isVideoTestOverCellularEnabled();
        this.videoTestOverWifi = TestSettings.isVideoTestOverWifiEnabled();
        this.periodicVideoTestEnabled = TestSettings.isPeriodicVideoTestEnabled();
        this.periodicVideoTestFrequency = TestSettings.getPeriodicVideoTestFrequency();
        this.videoTests = TestSettings.getVideoTests();
        this.connectivityVideoTestDelta = TestSettings.getConnectivityVideoTestDelta();
        int minVideoCellular = TestSettings.getMinVideoCellularTestDelta();
        this.minVideoCellularTestDelta = minVideoCellular;
        int minVideoWifi = TestSettings.getMinVideoWifiTestDelta();
        this.minVideoWifiTestDelta = minVideoWifi;
        // Another side effect of construction. The minimum video deltas just read are handed to
        // VideoTestScheduler together with the shared context, so the scheduler tracks the values
        // this snapshot holds.
        VideoTestScheduler.updateMinimumTestDeltas(ConfigStore.getContext(), minVideoCellular, minVideoWifi);

        // Quota, usage, geofence, region and versioning values come from the SettingsRepository
        // singleton for the shared context. Each line fetches the instance again rather than
        // caching it. The result is the same as long as getInstance returns one object per
        // context.
        this.cellularQuotaBytes = SettingsRepository.getInstance(ConfigStore.getContext()).getCellularQuotaBytes();
        this.wifiQuotaBytes = SettingsRepository.getInstance(ConfigStore.getContext()).getWifiQuotaBytes();
        this.cellularUsageBytes = SettingsRepository.getInstance(ConfigStore.getContext()).getCellularUsageBytes();
        this.wifiUsageBytes = SettingsRepository.getInstance(ConfigStore.getContext()).getWifiUsageBytes();
        this.lastConfigHash = SettingsRepository.getInstance(ConfigStore.getContext()).getLastConfigHash();
        this.quotaEnabled = SettingsRepository.getInstance(ConfigStore.getContext()).isQuotaEnabled();
        this.roamingAllowed = SettingsRepository.getInstance(ConfigStore.getContext()).isRoamingAllowed();
        this.maxDailyTests = SettingsRepository.getInstance(ConfigStore.getContext()).getMaxDailyTests();
        this.maxHourlyTests = SettingsRepository.getInstance(ConfigStore.getContext()).getMaxHourlyTests();
        this.geofenceEnabled = SettingsRepository.getInstance(ConfigStore.getContext()).isGeofenceEnabled();
        this.historicalsEnabled = SettingsRepository.getInstance(ConfigStore.getContext()).isHistoricalsEnabled();
        this.includedRegions = SettingsRepository.getInstance(ConfigStore.getContext()).getIncludedRegions();
        this.excludedRegions = SettingsRepository.getInstance(ConfigStore.getContext()).getExcludedRegions();
        this.deploymentRegion = SettingsRepository.getInstance(ConfigStore.getContext()).getDeploymentRegion();
        // The deployment key is the one value in this group taken from AppSettings instead of
        // SettingsRepository.
        this.deploymentKey = AppSettings.getDeploymentKey(ConfigStore.getContext());
        this.geofenceStrict = SettingsRepository.getInstance(ConfigStore.getContext()).isGeofenceStrict();
        this.configVersion = SettingsRepository.getInstance(ConfigStore.getContext()).getConfigVersion();

        // Builds the default QosConfig, stores it in defaultConfig, and passes that same object to
        // TestSettings.getConditionalConfigs in one expression. Conditional configs are resolved
        // against this default, so it has to be created first.
        this.conditionalConfigs = TestSettings.getConditionalConfigs(this.defaultConfig = this.buildDefaultConfig());

        // Foreground variants of the background deltas. applyConfiguration stores the background
        // value in each of these whenever the configuration omits an override, so by default the
        // two sets match.
        this.foregroundConnectivityQosTestDelta = TestSettings.getForegroundConnectivityQosTestDelta();
        this.foregroundConnectivityVideoTestDelta = TestSettings.getForegroundConnectivityVideoTestDelta();

        this.foregroundLocationServerResponseTestDelta = LocationSettings.getForegroundLocationServerResponseTestDelta();
        this.foregroundLocationThroughputTestDelta = LocationSettings.getForegroundLocationThroughputTestDelta();
        this.foregroundLocationTestTimeDelta = LocationSettings.getForegroundLocationTestTimeDelta();

        this.foregroundMinPassiveTestDelta = TestSettings.getForegroundMinPassiveTestDelta();
        this.foregroundMinResponseTestDelta = TestSettings.getForegroundMinResponseTestDelta();
        this.foregroundMinCellularThroughputTestDelta = TestSettings.getForegroundMinCellularThroughputTestDelta();
        this.foregroundMinWifiThroughputTestDelta = TestSettings.getForegroundMinWifiThroughputTestDelta();
        this.foregroundMinVideoCellularTestDelta = TestSettings.getForegroundMinVideoCellularTestDelta();
        this.foregroundMinVideoWifiTestDelta = TestSettings.getForegroundMinVideoWifiTestDelta();
        this.maxDailyVideoTests = SettingsRepository.getInstance(ConfigStore.getContext()).getMaxDailyVideoTests();
        this.maxHourlyVideoTests = SettingsRepository.getInstance(ConfigStore.getContext()).getMaxHourlyVideoTests();
        this.videoQuotaLimit = SettingsRepository.getInstance(ConfigStore.getContext()).getVideoQuotaLimit();
        this.videoQuotaEnabled = SettingsRepository.getInstance(ConfigStore.getContext()).isVideoQuotaEnabled();
        this.videoRoamingAllowed = SettingsRepository.getInstance(ConfigStore.getContext()).isVideoRoamingAllowed();
        this.lastRefreshTime = SettingsRepository.getInstance(ConfigStore.getContext()).getLastRefreshTime();

        // enableHistoricals comes from TestSettings. The separate historicalsEnabled field comes
        // from SettingsRepository, and only the latter feeds isEnabled.
        this.enableHistoricals = TestSettings.isHistoricalsEnabled();
        this.historicalSamplingPeriod = TestSettings.getHistoricalSamplingPeriod();
        this.historicalEntriesPerTechnology = TestSettings.getHistoricalEntriesPerTechnology();
        this.historicalTimestampRounding = TestSettings.getHistoricalTimestampRounding();
        this.historicalDownloadThroughputRounding = TestSettings.getHistoricalDownloadThroughputRounding();
        this.historicalTransceivedBytesRounding = TestSettings.getHistoricalTransceivedBytesRounding();
        this.reportRawUdp = TestSettings.isReportRawUdp();

        // App standby bucket settings: a switch, an inclusive bucket threshold and two
        // multipliers. applyConfiguration defaults them to false, 30, 1.0 and 1.0, so the factors
        // have no effect unless configured.
        this.appStandbyBucketDeltaFactorEnabled = TestSettings.isAppStandbyBucketDeltaFactorEnabled();
        this.inclusiveFavourableAppStandbyBucket = TestSettings.getInclusiveFavourableAppStandbyBucket();
        this.unfavourableAppStandbyBucketDeltaFactor = TestSettings.getUnfavourableAppStandbyBucketDeltaFactor();
        this.favourableAppStandbyBucketDeltaFactor = TestSettings.getFavourableAppStandbyBucketDeltaFactor();
    }

    /**
     * Uses the shared DeploymentConfiguration without triggering a refresh, creating it first if
     * none exists yet, and cancels any refresh it has scheduled.
     */
    static void cancelConfigRefresh() {
        DeploymentConfiguration configuration = getConfiguration(ConfigStore.getContext(), false, false);


        configuration.cancelRefresh();
    }

    /**
     * Writes every setting from raw configuration strings into the static stores, in this
     * parameter order. A null string means "use the default shown in its else branch". A non-null
     * string must parse: one bad number throws, the outer catch logs it and returns false.
     * Settings written before the failing line stay written, so a failure can leave a mix of old
     * and new values.
     */
    private static boolean applyConfiguration(String connectivityQoSTestDelta, String connectivityVideoTestDelta, String enableEthernetAsWiFi, String SREnabled, String TPEnabled, String ConChangeQoSTest, String MobileTPEnabled, String MobileSREnabled, String enableDltpDiagnosticAWS, String enableUltpDiagnosticAWS, String ScanForWifi, String enableCollectingSecondaryCellInfo, String enableCollectingSCIOnPassive, String secondaryCellTimeDelta, String sciCollectOnlyRegisteredCells, String sciAllowNullCellIdentifierInserts, String enableCollectingInformationElements, String informationElementsCount, String informationElementsByteLimit, String enableCollectingServiceStateWifi, String enableCollectingServiceStateCellular, String enableCollectingSecondaryCellChangeTrigger, String exportFrequency, String exportOnCell, String exportOnWifi, String LocDist, String LocTimeActive, String LocTimePassive, String LocTimeBackground, String LocType, String minimumLocationAge, String minimumLocationAccuracy, String minimumHAILLocationAge, String minimumHAILLocationAccuracy, String useLocationAvailabilityFlag, String useLocationAvailabilityFlagHAIL, String runTestsOnPassiveLocationUpdate, String locationServerResponseTestDelta, String locationThroughputTestDelta, String locationTestTimeDelta, String SRFreq, String periodicServerResponseTestRandomizationFactor, String TPFreq, String periodicThroughputTestRandomizationFactor, String SoftFileLimit, String HardFileLimit, String enableAppStandbyBucketDeltaFactor, String inclusiveFavourableAppStandByBucket, String unfavourableAppStandbyBucketDeltaFactor, String favourableAppStandbyBucketDeltaFactor, String sRPackets, String sRPacketSize, String SRTimeout, String DLTPTimeout, String tSize, String ULTPTimeout, String serverResponseUrl, String downloadUrl, String uploadUrl, String uploadMethod, JSONArray qtServersJson, String passiveModeEnabled, String qosTestOnLocChange, String exportErrorLogsWithData, JSONArray networkSSIDTestFilter, JSONArray networkMCCMNCTestFilter, JSONArray networkMCCCountryTestFilter, JSONArray locationFilter, JSONArray networkTypeFilter, String minPassiveTestDelta, String minResponseTestDelta, String WiFiTPEnabled, String WifiSREnabled, String sRPacketDelay, String enableICMPTest, String enableTraceroute, String icmpTestUrl, String icmpTestCount, String icmpTestSize, String icmpTestPeriod, String icmpTimeout, String icmpTestArguments, String icmpTracerouteNodeTimeout, String icmpTracerouteMaxHopCount, String icmpTracerouteTestPeriod, String icmpTracerouteTestTimeout, String icmpTracerouteTestCount, String icmpTracerouteFirstCellularHop, String icmpTracerouteFirstWiFiHop, JSONArray icmpTestServers, String icmpTracerouteIPv4Mask, String icmpTracerouteIPv6Mask, String icmpTracerouteIPMaskHopCount, String enableVideoTestOnConnectivityChange, String enableVideoTestOverWifi, String enableVideoTestOverCellular, String enablePeriodicVideoTest, String periodicVideoTestFrequency, String videoStreamErrorLimit, JSONArray videoTests, JSONArray videoMccTestFilterJSONArray, JSONArray videoMccmncTestFilterJSONArray, JSONArray videoSsidTestFilterJSONArray, JSONArray videoNetworkTypeFilterJSONArray, JSONArray videoLocationFilterJSONArray, String dynamicTest, String dlTpPostDelay, String ulTpPostDelay, String srPostDelay, String minCellularThroughputTestDelta, String minWiFiThroughputTestDelta, String minVideoCellularTestDelta, String minVideoWiFiTestDelta, String turnOffBackgroundCollection, String uploadThroughputTestUrlSuffixRange, String enablePeriodicPassiveTest, String periodicPassiveTestFrequency, String periodicPassiveTestRandomizationFactor, String foregroundConnectivityQoSTestDelta, String foregroundConnectivityVideoTestDelta, String foregroundLocationServerResponseTestDelta, String foregroundLocationThroughputTestDelta, String foregroundLocationTestTimeDelta, String foregroundMinPassiveTestDelta, String foregroundMinResponseTestDelta, String foregroundMinCellularThroughputTestDelta, String foregroundMinWiFiThroughputTestDelta, String foregroundMinVideoCellularTestDelta, String foregroundMinVideoWiFiTestDelta, String dltpMonitorCollectionRate, String ultpMonitorCollectionRate, String enableHistoricals, String samplingPeriod, String numberOfEntriesPerTechnology, String timestampRoundToSeconds, String downloadThroughputRoundToKbps, String transceivedBytesRoundToBytes, String diagnosticsConfigString) {
        try {
            // Absent means false here. Boolean.parseBoolean is case-insensitive and treats any
            // text other than "true" as false, so "yes" or "1" also turn the flag off.
            if (turnOffBackgroundCollection != null) {
                TestSettings.setTurnOffBackgroundCollection(Boolean.parseBoolean(turnOffBackgroundCollection));
            } else {
                TestSettings.setTurnOffBackgroundCollection(false);
            }

            // The only string check here that also treats an empty string as absent. Everywhere
            // else an empty string reaches Integer.parseInt and throws NumberFormatException,
            // which aborts the whole apply.
            if (uploadThroughputTestUrlSuffixRange != null && !uploadThroughputTestUrlSuffixRange.isEmpty()) {
                TestSettings.setUploadUrlSuffixRange(Integer.parseInt(uploadThroughputTestUrlSuffixRange));
            } else {
                TestSettings.setUploadUrlSuffixRange(Defaults.getUploadUrlSuffixRange());
            }

            // Monitor collection rates for download and upload fall back to the Defaults getters
            // when missing.
            if (dltpMonitorCollectionRate != null) {
                TestSettings.setDownloadMonitorCollectionRate(Integer.parseInt(dltpMonitorCollectionRate));
            } else {
                TestSettings.setDownloadMonitorCollectionRate(Defaults.getDownloadMonitorCollectionRate());
            }

            if (ultpMonitorCollectionRate != null) {
                TestSettings.setUploadMonitorCollectionRate(Integer.parseInt(ultpMonitorCollectionRate));
            } else {
                TestSettings.setUploadMonitorCollectionRate(Defaults.getUploadMonitorCollectionRate());
            }

            if (enableEthernetAsWiFi != null) {
                TestSettings.setEthernetAsWifiEnabled(Boolean.parseBoolean(enableEthernetAsWiFi));
            } else {
                TestSettings.setEthernetAsWifiEnabled(false);
            }

            // Passive-test switches default from Defaults constants. The periodic passive
            // frequency below defaults to a literal 30, and its randomization factor defaults to
            // 0.
            if (passiveModeEnabled != null) {
                TestSettings.setPassiveTestEnabled(Boolean.parseBoolean(passiveModeEnabled));
            } else {
                TestSettings.setPassiveTestEnabled(Defaults.PASSIVE_TEST_ENABLED);
            }

            if (enablePeriodicPassiveTest != null) {
                TestSettings.setPeriodicPassiveTestEnabled(Boolean.parseBoolean(enablePeriodicPassiveTest));
            } else {
                TestSettings.setPeriodicPassiveTestEnabled(Defaults.PERIODIC_PASSIVE_TEST_ENABLED);
            }

            if (periodicPassiveTestFrequency != null) {
                TestSettings.setPeriodicPassiveTestFrequency(Integer.parseInt(periodicPassiveTestFrequency));
            } else {
                TestSettings.setPeriodicPassiveTestFrequency(30);
            }

            if (periodicPassiveTestRandomizationFactor != null) {
                TestSettings.setPeriodicPassiveTestRandomizationFactor(Integer.parseInt(periodicPassiveTestRandomizationFactor));
            } else {
                TestSettings.setPeriodicPassiveTestRandomizationFactor(0);
            }

            if (qosTestOnLocChange != null) {
                TestSettings.setQosTestOnLocationChangeEnabled(Boolean.parseBoolean(qosTestOnLocChange));
            } else {
                TestSettings.setQosTestOnLocationChangeEnabled(Defaults.QOS_TEST_ON_LOCATION_CHANGE);
            }

            // The periodic server-response and throughput switches and the connectivity-change QoS
            // switch default to true. The cellular and wifi variants below default to false, so a
            // configuration that omits them runs periodic tests without enabling either
            // bearer-specific variant.
            if (SREnabled != null) {
                TestSettings.setServerResponseTestEnabled(Boolean.parseBoolean(SREnabled));
            } else {
                TestSettings.setServerResponseTestEnabled(true);
            }

            if (TPEnabled != null) {
                TestSettings.setThroughputTestEnabled(Boolean.parseBoolean(TPEnabled));
            } else {
                TestSettings.setThroughputTestEnabled(true);
            }

            if (ConChangeQoSTest != null) {
                TestSettings.setQosTestOnConnectivityChangeEnabled(Boolean.parseBoolean(ConChangeQoSTest));
            } else {
                TestSettings.setQosTestOnConnectivityChangeEnabled(true);
            }

            if (MobileTPEnabled != null) {
                TestSettings.setCellularThroughputTestEnabled(Boolean.parseBoolean(MobileTPEnabled));
            } else {
                TestSettings.setCellularThroughputTestEnabled(false);
            }

            if (MobileSREnabled != null) {
                TestSettings.setCellularServerResponseTestEnabled(Boolean.parseBoolean(MobileSREnabled));
            } else {
                TestSettings.setCellularServerResponseTestEnabled(false);
            }

            if (enableDltpDiagnosticAWS != null) {
                TestSettings.setDownloadDiagnosticAwsEnabled(Boolean.parseBoolean(enableDltpDiagnosticAWS));
            } else {
                TestSettings.setDownloadDiagnosticAwsEnabled(false);
            }

            if (enableUltpDiagnosticAWS != null) {
                TestSettings.setUploadDiagnosticAwsEnabled(Boolean.parseBoolean(enableUltpDiagnosticAWS));
            } else {
                TestSettings.setUploadDiagnosticAwsEnabled(false);
            }

            if (WiFiTPEnabled != null) {
                TestSettings.setWifiThroughputTestEnabled(Boolean.parseBoolean(WiFiTPEnabled));
            } else {
                TestSettings.setWifiThroughputTestEnabled(false);
            }

            if (WifiSREnabled != null) {
                TestSettings.setWifiServerResponseTestEnabled(Boolean.parseBoolean(WifiSREnabled));
            } else {
                TestSettings.setWifiServerResponseTestEnabled(false);
            }

            if (exportErrorLogsWithData != null) {
                TestSettings.setExportErrorLogsWithData(Boolean.parseBoolean(exportErrorLogsWithData));
            } else {
                TestSettings.setExportErrorLogsWithData(Defaults.EXPORT_ERROR_LOGS_WITH_DATA);
            }

            if (ScanForWifi != null) {
                TestSettings.setWifiScanEnabled(Boolean.parseBoolean(ScanForWifi));
            } else {
                TestSettings.setWifiScanEnabled(false);
            }

            // Secondary cell info collection defaults to on while collection on passive updates
            // defaults to off. A missing time delta becomes 0L.
            if (enableCollectingSecondaryCellInfo != null) {
                TestSettings.setSecondaryCellInfoEnabled(Boolean.parseBoolean(enableCollectingSecondaryCellInfo));
            } else {
                TestSettings.setSecondaryCellInfoEnabled(true);
            }

            if (enableCollectingSCIOnPassive != null) {
                TestSettings.setSecondaryCellInfoOnPassiveEnabled(Boolean.parseBoolean(enableCollectingSCIOnPassive));
            } else {
                TestSettings.setSecondaryCellInfoOnPassiveEnabled(false);
            }

            if (secondaryCellTimeDelta != null) {
                TestSettings.setSecondaryCellTimeDelta(Long.parseLong(secondaryCellTimeDelta));
            } else {
                TestSettings.setSecondaryCellTimeDelta(0L);
            }

            if (sciCollectOnlyRegisteredCells != null) {
                TestSettings.setCollectOnlyRegisteredCells(Boolean.parseBoolean(sciCollectOnlyRegisteredCells));
            } else {
                TestSettings.setCollectOnlyRegisteredCells(false);
            }

            // Null cell identifier inserts default to allowed. Information elements default to
            // disabled, with count and byte limit 0.
            if (sciAllowNullCellIdentifierInserts != null) {
                TestSettings.setAllowNullCellIdentifierInserts(Boolean.parseBoolean(sciAllowNullCellIdentifierInserts));
            } else {
                TestSettings.setAllowNullCellIdentifierInserts(true);
            }

            if (enableCollectingInformationElements != null) {
                TestSettings.setInformationElementsEnabled(Boolean.parseBoolean(enableCollectingInformationElements));
            } else {
                TestSettings.setInformationElementsEnabled(false);
            }

            if (informationElementsCount != null) {
                TestSettings.setInformationElementsCount(Integer.parseInt(informationElementsCount));
            } else {
                TestSettings.setInformationElementsCount(0);
            }

            if (informationElementsByteLimit != null) {
                TestSettings.setInformationElementsByteLimit(Integer.parseInt(informationElementsByteLimit));
            } else {
                TestSettings.setInformationElementsByteLimit(0);
            }

            if (enableCollectingServiceStateWifi != null) {
                TestSettings.setServiceStateWifiEnabled(Boolean.parseBoolean(enableCollectingServiceStateWifi));
            } else {
                TestSettings.setServiceStateWifiEnabled(false);
            }

            if (enableCollectingServiceStateCellular != null) {
                TestSettings.setServiceStateCellularEnabled(Boolean.parseBoolean(enableCollectingServiceStateCellular));
            } else {
                TestSettings.setServiceStateCellularEnabled(false);
            }

            if (enableCollectingSecondaryCellChangeTrigger != null) {
                TestSettings.setSecondaryCellChangeTriggerEnabled(Boolean.parseBoolean(enableCollectingSecondaryCellChangeTrigger));
            } else {
                TestSettings.setSecondaryCellChangeTriggerEnabled(false);
            }

            // Export frequency does double duty. The exact string "0" disables export and any
            // other value enables it; both cases then store the parsed number. Text such as "00"
            // parses to 0 yet still enables export. When the key is absent, 1440 is stored and the
            // enabled flag is left as it was.
            if (exportFrequency != null) {
                if (exportFrequency.equals("0")) {
                    TestSettings.setExportEnabled(false);
                } else {
                    TestSettings.setExportEnabled(true);
                }

                TestSettings.setExportFrequency(Integer.parseInt(exportFrequency));
            } else {
                TestSettings.setExportFrequency(1440);
            }

            if (exportOnCell != null) {
                TestSettings.setExportOnCellular(Boolean.parseBoolean(exportOnCell));
            } else {
                TestSettings.setExportOnCellular(Defaults.EXPORT_ON_CELLULAR);
            }

            if (exportOnWifi != null) {
                TestSettings.setExportOnWifi(Boolean.parseBoolean(exportOnWifi));
            } else {
                TestSettings.setExportOnWifi(Defaults.EXPORT_ON_WIFI);
            }

            // A filter falls back to its default when the array is null, empty, or has a null
            // first element. For example, [null, "x"] still gives the default. Otherwise the array
            // is converted to a string list, and a non-string entry may make the conversion throw
            // and abort the apply.
            if (networkSSIDTestFilter == null || networkSSIDTestFilter.isNull(0) || networkSSIDTestFilter.length() == 0) {
                TestSettings.setSsidTestFilter(Defaults.SSID_TEST_FILTER);
            } else {
                TestSettings.setSsidTestFilter(TimeUtils.toStringList(networkSSIDTestFilter));
            }

            if (networkMCCMNCTestFilter == null || networkMCCMNCTestFilter.isNull(0) || networkMCCMNCTestFilter.length() == 0) {
                TestSettings.setMccMncTestFilter(Defaults.MCC_MNC_TEST_FILTER);
            } else {
                TestSettings.setMccMncTestFilter(TimeUtils.toStringList(networkMCCMNCTestFilter));
            }

            if (networkMCCCountryTestFilter == null || networkMCCCountryTestFilter.isNull(0) || networkMCCCountryTestFilter.length() == 0) {
                TestSettings.setMccTestFilter(Defaults.MCC_TEST_FILTER);
            } else {
                TestSettings.setMccTestFilter(TimeUtils.toStringList(networkMCCCountryTestFilter));
            }

            if (networkTypeFilter == null || networkTypeFilter.isNull(0) || networkTypeFilter.length() == 0) {
                TestSettings.setNetworkTypeFilter(Defaults.NETWORK_TYPE_FILTER);
            } else {
                TestSettings.setNetworkTypeFilter(TimeUtils.toStringList(networkTypeFilter));
            }

            if (locationFilter == null || locationFilter.isNull(0) || locationFilter.length() == 0) {
                TestSettings.setLocationFilter(Defaults.LOCATION_FILTER);
            } else {
                // The location filter is the only network filter converted with toLocationList
                // instead of toStringList.
                TestSettings.setLocationFilter(TimeUtils.toLocationList(locationFilter));
            }

            // Minimum deltas: the passive and response deltas parse as long, the throughput deltas
            // as int. Both cellular and wifi throughput fall back to the same
            // MIN_THROUGHPUT_TEST_DELTA constant.
            if (minPassiveTestDelta != null) {
                TestSettings.setMinPassiveTestDelta(Long.parseLong(minPassiveTestDelta));
            } else {
                TestSettings.setMinPassiveTestDelta(Defaults.MIN_PASSIVE_TEST_DELTA);
            }

            if (minResponseTestDelta != null) {
                TestSettings.setMinResponseTestDelta(Long.parseLong(minResponseTestDelta));
            } else {
                TestSettings.setMinResponseTestDelta(Defaults.MIN_RESPONSE_TEST_DELTA);
            }

            if (minCellularThroughputTestDelta != null) {
                TestSettings.setMinCellularThroughputTestDelta(Integer.parseInt(minCellularThroughputTestDelta));
            } else {
                TestSettings.setMinCellularThroughputTestDelta(Defaults.MIN_THROUGHPUT_TEST_DELTA);
            }

            if (minWiFiThroughputTestDelta != null) {
                TestSettings.setMinWifiThroughputTestDelta(Integer.parseInt(minWiFiThroughputTestDelta));
            } else {
                TestSettings.setMinWifiThroughputTestDelta(Defaults.MIN_THROUGHPUT_TEST_DELTA);
            }

            if (connectivityQoSTestDelta != null) {
                TestSettings.setConnectivityQosTestDelta(Integer.parseInt(connectivityQoSTestDelta));
            } else {
                TestSettings.setConnectivityQosTestDelta(Defaults.CONNECTIVITY_QOS_TEST_DELTA);
            }

            // Post delays default to 0. These are the values the constructor later copies into the
            // private delay fields and, through buildDefaultConfig, into the default QosConfig.
            if (dlTpPostDelay != null) {
                TestSettings.setDownloadThroughputPostDelay(Integer.parseInt(dlTpPostDelay));
            } else {
                TestSettings.setDownloadThroughputPostDelay(0);
            }

            if (ulTpPostDelay != null) {
                TestSettings.setUploadThroughputPostDelay(Integer.parseInt(ulTpPostDelay));
            } else {
                TestSettings.setUploadThroughputPostDelay(0);
            }

            if (srPostDelay != null) {
                TestSettings.setServerResponsePostDelay(Integer.parseInt(srPostDelay));
            } else {
                TestSettings.setServerResponsePostDelay(0);
            }

            // Periodic throughput frequency defaults to 300 and server-response frequency to 60.
            // Both randomization factors default to 0, which the constructor copies alongside
            // them.
            if (TPFreq != null) {
                TestSettings.setThroughputTestFrequency(Integer.parseInt(TPFreq));
            } else {
                TestSettings.setThroughputTestFrequency(300);
            }

            if (periodicThroughputTestRandomizationFactor != null) {
                TestSettings.setThroughputTestRandomizationFactor(Integer.parseInt(periodicThroughputTestRandomizationFactor));
            } else {
                TestSettings.setThroughputTestRandomizationFactor(0);
            }

            if (periodicServerResponseTestRandomizationFactor != null) {
                TestSettings.setServerResponseTestRandomizationFactor(Integer.parseInt(periodicServerResponseTestRandomizationFactor));
            } else {
                TestSettings.setServerResponseTestRandomizationFactor(0);
            }

            if (SRFreq != null) {
                TestSettings.setServerResponseTestFrequency(Integer.parseInt(SRFreq));
            } else {
                TestSettings.setServerResponseTestFrequency(60);
            }

            // Location defaults when absent: update distance 30, active update time 20, passive
            // 10, background 900. The request type is stored as its integer value, so the
            // configured string must be a number and not a type name.
            if (LocDist != null) {
                LocationSettings.setLocationUpdateDistance(Integer.parseInt(LocDist));
            } else {
                LocationSettings.setLocationUpdateDistance(30);
            }

            if (LocTimeActive != null) {
                LocationSettings.setLocationUpdateTime(Integer.parseInt(LocTimeActive));
            } else {
                LocationSettings.setLocationUpdateTime(20);
            }

            if (LocTimePassive != null) {
                LocationSettings.setLocationPassiveUpdateTime(Integer.parseInt(LocTimePassive));
            } else {
                LocationSettings.setLocationPassiveUpdateTime(10);
            }

            if (LocTimeBackground != null) {
                LocationSettings.setLocationBackgroundUpdateTime(Integer.parseInt(LocTimeBackground));
            } else {
                LocationSettings.setLocationBackgroundUpdateTime(900);
            }

            if (LocType != null) {
                LocationSettings.setLocationRequestType(Integer.parseInt(LocType));
            } else {
                LocationSettings.setLocationRequestType(Defaults.LOCATION_REQUEST_TYPE.value);
            }

            // These compact forms follow the same rule as the if/else blocks: a null string uses
            // the Defaults constant, and any other string must parse.
            LocationSettings.setMinimumLocationAge(minimumLocationAge != null ? Integer.parseInt(minimumLocationAge) : Defaults.MINIMUM_LOCATION_AGE);
            LocationSettings.setMinimumLocationAccuracy(minimumLocationAccuracy != null ? Integer.parseInt(minimumLocationAccuracy) : Defaults.MINIMUM_LOCATION_ACCURACY);
            LocationSettings.setMinimumHailLocationAge(minimumHAILLocationAge != null ? Integer.parseInt(minimumHAILLocationAge) : Defaults.MINIMUM_HAIL_LOCATION_AGE);
            LocationSettings.setMinimumHailLocationAccuracy(minimumHAILLocationAccuracy != null ? Integer.parseInt(minimumHAILLocationAccuracy) : Defaults.MINIMUM_HAIL_LOCATION_ACCURACY);
            LocationSettings.setUseLocationAvailabilityFlag(useLocationAvailabilityFlag != null ? Boolean.parseBoolean(useLocationAvailabilityFlag) : Defaults.USE_LOCATION_AVAILABILITY_FLAG);
            LocationSettings.setUseLocationAvailabilityFlagHail(useLocationAvailabilityFlagHAIL != null ? Boolean.parseBoolean(useLocationAvailabilityFlagHAIL) : Defaults.USE_LOCATION_AVAILABILITY_FLAG_HAIL);
            LocationSettings.setRunTestsOnPassiveLocationUpdate(runTestsOnPassiveLocationUpdate != null ? Boolean.parseBoolean(runTestsOnPassiveLocationUpdate) : Defaults.RUN_TESTS_ON_PASSIVE_LOCATION_UPDATE);
            LocationSettings.setLocationTestTimeDelta(locationTestTimeDelta != null ? Integer.parseInt(locationTestTimeDelta) : Defaults.LOCATION_TEST_TIME_DELTA);
            if (locationServerResponseTestDelta != null) {
                LocationSettings.setLocationServerResponseTestDelta(Integer.parseInt(locationServerResponseTestDelta));
            } else {
                // Both location-triggered test deltas default to 1.
                LocationSettings.setLocationServerResponseTestDelta(1);
            }

            if (locationThroughputTestDelta != null) {
                LocationSettings.setLocationThroughputTestDelta(Integer.parseInt(locationThroughputTestDelta));
            } else {
                LocationSettings.setLocationThroughputTestDelta(1);
            }

            // File limits parse as int here even though the constructor reads them back into long
            // fields.
            if (SoftFileLimit != null) {
                SdkBootstrap.setSoftFileLimit(Integer.parseInt(SoftFileLimit));
            } else {
                SdkBootstrap.setSoftFileLimit(Defaults.SOFT_FILE_LIMIT);
            }

            if (HardFileLimit != null) {
                SdkBootstrap.setHardFileLimit(Integer.parseInt(HardFileLimit));
            } else {
                SdkBootstrap.setHardFileLimit(Defaults.HARD_FILE_LIMIT);
            }

            if (enableAppStandbyBucketDeltaFactor != null) {
                TestSettings.setAppStandbyBucketDeltaFactorEnabled(Boolean.parseBoolean(enableAppStandbyBucketDeltaFactor));
            } else {
                TestSettings.setAppStandbyBucketDeltaFactorEnabled(false);
            }

            if (inclusiveFavourableAppStandByBucket != null) {
                TestSettings.setInclusiveFavourableAppStandbyBucket(Integer.parseInt(inclusiveFavourableAppStandByBucket));
            } else {
                TestSettings.setInclusiveFavourableAppStandbyBucket(30);
            }

            // Double.valueOf accepts forms such as "0.5" or "1e-1". Text that is not a number
            // throws NumberFormatException, caught by the outer handler.
            if (unfavourableAppStandbyBucketDeltaFactor != null) {
                TestSettings.setUnfavourableAppStandbyBucketDeltaFactor(Double.valueOf(unfavourableAppStandbyBucketDeltaFactor));
            } else {
                TestSettings.setUnfavourableAppStandbyBucketDeltaFactor(1.0D);
            }

            if (favourableAppStandbyBucketDeltaFactor != null) {
                TestSettings.setFavourableAppStandbyBucketDeltaFactor(Double.valueOf(favourableAppStandbyBucketDeltaFactor));
            } else {
                TestSettings.setFavourableAppStandbyBucketDeltaFactor(1.0D);
            }

            // Server-response and throughput test parameters go to ThroughputTestSettings rather
            // than TestSettings. buildDefaultConfig reads them back from there when it builds the
            // default QosConfig.
            ThroughputTestSettings.setServerResponseTestPackets(sRPackets != null ? Integer.parseInt(sRPackets) : Defaults.SERVER_RESPONSE_TEST_PACKETS);

            ThroughputTestSettings.setServerResponseTestPacketSize(sRPacketSize != null ? Integer.parseInt(sRPacketSize) : Defaults.SERVER_RESPONSE_TEST_PACKET_SIZE);

            ThroughputTestSettings.setServerResponseTestTimeout(SRTimeout != null ? Integer.parseInt(SRTimeout) : Defaults.SERVER_RESPONSE_TEST_TIMEOUT);

            ThroughputTestSettings.setServerResponseTestPacketDelay(sRPacketDelay != null ? Integer.parseInt(sRPacketDelay) : Defaults.SERVER_RESPONSE_TEST_PACKET_DELAY);

            ThroughputTestSettings.setDownloadTimeout(DLTPTimeout != null ? Integer.parseInt(DLTPTimeout) : Defaults.DOWNLOAD_THROUGHPUT_TEST_TIMEOUT);

            ThroughputTestSettings.setUploadTimeout(ULTPTimeout != null ? Integer.parseInt(ULTPTimeout) : Defaults.UPLOAD_THROUGHPUT_TEST_TIMEOUT);

            // The configured size is an integer mapped through ThroughputTestSize.fromValue. What
            // happens for an unknown number depends on fromValue.
            ThroughputTestSettings.setThroughputTestSize(tSize != null ? ThroughputTestSize.fromValue(Integer.parseInt(tSize)) : Defaults.THROUGHPUT_TEST_SIZE);

            // URLs are written to AppSettings under the same keys that buildDefaultConfig reads:
            // "DownloadURL", "UploadURL", "ServerResponseURL" and the method key below. A missing
            // URL is replaced by its default before storing, so those keys always hold a value
            // after a successful apply.
            if (downloadUrl == null) {
                downloadUrl = Defaults.getDownloadUrl();
            }

            AppSettings.putString(ConfigStore.getContext(), "DownloadURL", downloadUrl);
            if (uploadUrl == null) {
                uploadUrl = Defaults.getUploadUrl();
            }

            AppSettings.putString(ConfigStore.getContext(), "UploadURL", uploadUrl);

            // The upload HTTP method defaults to "PUT" and is stored under the key
            // buildDefaultConfig reads, which also falls back to "PUT".
            if (uploadMethod == null) {
                uploadMethod = "PUT";
            }

            AppSettings.putString(ConfigStore.getContext(), "tut_test_13", uploadMethod);
            if (serverResponseUrl == null) {
                serverResponseUrl = Defaults.getServerResponseUrl();
            }

            AppSettings.putString(ConfigStore.getContext(), "ServerResponseURL", serverResponseUrl);

            // Servers are saved as a JSON object wrapping the array under "qtServers", or as "{}"
            // when absent. This matches the shape buildDefaultConfig parses and the shape
            // parseConditionalConfig builds for overrides.
            AppSettings.putString(ConfigStore.getContext(), "QTServers", (qtServersJson != null
                    ? (new JSONObject()).put("qtServers", qtServersJson)
                    : new JSONObject()).toString());

            // ICMP defaults: enabled, test URL a fixed host name, 5 probes of size 56, period
            // 1000, timeout 10. Traceroute defaults to disabled with node timeout 5, max 30 hops,
            // period 200, timeout 60, 3 runs and first hop 1 on both bearers.
            if (enableICMPTest != null) {
                TestSettings.setIcmpTestEnabled(Boolean.parseBoolean(enableICMPTest));
            } else {
                TestSettings.setIcmpTestEnabled(true);
            }

            if (enableTraceroute != null) {
                TestSettings.setTracerouteEnabled(Boolean.parseBoolean(enableTraceroute));
            } else {
                TestSettings.setTracerouteEnabled(false);
            }

            if (icmpTestUrl != null) {
                TestSettings.setIcmpTestUrl(icmpTestUrl);
            } else {
                TestSettings.setIcmpTestUrl("www.google.com");
            }

            if (icmpTestCount != null) {
                TestSettings.setIcmpTestCount(Integer.parseInt(icmpTestCount));
            } else {
                TestSettings.setIcmpTestCount(5);
            }

            if (icmpTestSize != null) {
                TestSettings.setIcmpTestSize(Integer.parseInt(icmpTestSize));
            } else {
                TestSettings.setIcmpTestSize(56);
            }

            if (icmpTestPeriod != null) {
                TestSettings.setIcmpTestPeriod(Integer.parseInt(icmpTestPeriod));
            } else {
                TestSettings.setIcmpTestPeriod(1000);
            }

            if (icmpTimeout != null) {
                TestSettings.setIcmpTimeout(Long.parseLong(icmpTimeout));
            } else {
                TestSettings.setIcmpTimeout(10L);
            }

            if (icmpTestArguments != null) {
                TestSettings.setIcmpTestArguments(icmpTestArguments);
            } else {
                TestSettings.setIcmpTestArguments("");
            }

            if (icmpTracerouteNodeTimeout != null) {
                TestSettings.setTracerouteNodeTimeout(Integer.parseInt(icmpTracerouteNodeTimeout));
            } else {
                TestSettings.setTracerouteNodeTimeout(5);
            }

            if (icmpTracerouteMaxHopCount != null) {
                TestSettings.setTracerouteMaxHopCount(Integer.parseInt(icmpTracerouteMaxHopCount));
            } else {
                TestSettings.setTracerouteMaxHopCount(30);
            }

            if (icmpTracerouteTestPeriod != null) {
                TestSettings.setTracerouteTestPeriod(Integer.parseInt(icmpTracerouteTestPeriod));
            } else {
                TestSettings.setTracerouteTestPeriod(200);
            }

            if (icmpTracerouteTestTimeout != null) {
                TestSettings.setTracerouteTestTimeout(Integer.parseInt(icmpTracerouteTestTimeout));
            } else {
                TestSettings.setTracerouteTestTimeout(60);
            }

            if (icmpTracerouteTestCount != null) {
                TestSettings.setTracerouteTestCount(Integer.parseInt(icmpTracerouteTestCount));
            } else {
                TestSettings.setTracerouteTestCount(3);
            }

            if (icmpTracerouteFirstCellularHop != null) {
                TestSettings.setTracerouteFirstCellularHop(Integer.parseInt(icmpTracerouteFirstCellularHop));
            } else {
                TestSettings.setTracerouteFirstCellularHop(1);
            }

            if (icmpTracerouteFirstWiFiHop != null) {
                TestSettings.setTracerouteFirstWifiHop(Integer.parseInt(icmpTracerouteFirstWiFiHop));
            } else {
                TestSettings.setTracerouteFirstWifiHop(1);
            }

            // Servers are kept as the JSON text of the array, and an empty string when absent. The
            // constructor receives them back from TestSettings.getIcmpTestServers as a list.
            if (icmpTestServers != null) {
                TestSettings.setIcmpTestServers(icmpTestServers.toString());
            } else {
                TestSettings.setIcmpTestServers("");
            }

            // Default masks are the all-ones IPv4 mask and a /128 IPv6 prefix, with a mask hop
            // count of 0.
            if (icmpTracerouteIPv4Mask != null) {
                TestSettings.setTracerouteIpv4Mask(icmpTracerouteIPv4Mask);
            } else {
                TestSettings.setTracerouteIpv4Mask("255.255.255.255");
            }

            if (icmpTracerouteIPv6Mask != null) {
                TestSettings.setTracerouteIpv6Mask(icmpTracerouteIPv6Mask);
            } else {
                TestSettings.setTracerouteIpv6Mask("/128");
            }

            if (icmpTracerouteIPMaskHopCount != null) {
                TestSettings.setTracerouteIpMaskHopCount(Integer.parseInt(icmpTracerouteIPMaskHopCount));
            } else {
                TestSettings.setTracerouteIpMaskHopCount(0);
            }

            // Video tests default to off on every trigger. Periodic frequency and both minimum
            // bearer deltas default to 86400, connectivity delta to 0, and the stream error limit
            // to 10.
            if (enableVideoTestOnConnectivityChange != null) {
                TestSettings.setVideoTestOnConnectivityChangeEnabled(Boolean.parseBoolean(enableVideoTestOnConnectivityChange));
            } else {
                TestSettings.setVideoTestOnConnectivityChangeEnabled(false);
            }

            if (enableVideoTestOverWifi != null) {
                TestSettings.setVideoTestOverWifiEnabled(Boolean.parseBoolean(enableVideoTestOverWifi));
            } else {
                TestSettings.setVideoTestOverWifiEnabled(false);
            }

            if (enableVideoTestOverCellular != null) {
                TestSettings.setVideoTestOverCellularEnabled(Boolean.parseBoolean(enableVideoTestOverCellular));
            } else {
                TestSettings.setVideoTestOverCellularEnabled(false);
            }

            if (enablePeriodicVideoTest != null) {
                TestSettings.setPeriodicVideoTestEnabled(Boolean.parseBoolean(enablePeriodicVideoTest));
            } else {
                TestSettings.setPeriodicVideoTestEnabled(false);
            }

            if (periodicVideoTestFrequency != null) {
                TestSettings.setPeriodicVideoTestFrequency(Integer.parseInt(periodicVideoTestFrequency));
            } else {
                TestSettings.setPeriodicVideoTestFrequency(86400);
            }

            if (minVideoCellularTestDelta != null) {
                TestSettings.setMinVideoCellularTestDelta(Integer.parseInt(minVideoCellularTestDelta));
            } else {
                TestSettings.setMinVideoCellularTestDelta(86400);
            }

            if (minVideoWiFiTestDelta != null) {
                TestSettings.setMinVideoWifiTestDelta(Integer.parseInt(minVideoWiFiTestDelta));
            } else {
                TestSettings.setMinVideoWifiTestDelta(86400);
            }

            if (connectivityVideoTestDelta != null) {
                TestSettings.setConnectivityVideoTestDelta(Integer.parseInt(connectivityVideoTestDelta));
            } else {
                TestSettings.setConnectivityVideoTestDelta(0);
            }

            if (videoStreamErrorLimit != null) {
                TestSettings.setVideoStreamErrorLimit(Integer.parseInt(videoStreamErrorLimit));
            } else {
                TestSettings.setVideoStreamErrorLimit(10);
            }

            // Video tests are stored as JSON text, from the configured array or the default
            // array's toString.
            if (videoTests != null) {
                TestSettings.setVideoTests(videoTests.toString());
            } else {
                TestSettings.setVideoTests(Defaults.VIDEO_TESTS.toString());
            }

            // Video filters use the same fallback rule as the network filters above. They are
            // stored as JSON text rather than as converted lists, so their entries are not
            // validated here.
            if (videoMccTestFilterJSONArray == null || videoMccTestFilterJSONArray.isNull(0) || videoMccTestFilterJSONArray.length() == 0) {
                TestSettings.setVideoMccTestFilter(Defaults.MCC_TEST_FILTER.toString());
            } else {
                TestSettings.setVideoMccTestFilter(videoMccTestFilterJSONArray.toString());
            }

            if (videoMccmncTestFilterJSONArray == null || videoMccmncTestFilterJSONArray.isNull(0) || videoMccmncTestFilterJSONArray.length() == 0) {
                TestSettings.setVideoMccMncTestFilter(Defaults.MCC_MNC_TEST_FILTER.toString());
            } else {
                TestSettings.setVideoMccMncTestFilter(videoMccmncTestFilterJSONArray.toString());
            }

            if (videoSsidTestFilterJSONArray == null || videoSsidTestFilterJSONArray.isNull(0) || videoSsidTestFilterJSONArray.length() == 0) {
                TestSettings.setVideoSsidTestFilter(Defaults.SSID_TEST_FILTER.toString());
            } else {
                TestSettings.setVideoSsidTestFilter(videoSsidTestFilterJSONArray.toString());
            }

            if (videoNetworkTypeFilterJSONArray == null || videoNetworkTypeFilterJSONArray.isNull(0) || videoNetworkTypeFilterJSONArray.length() == 0) {
                TestSettings.setVideoNetworkTypeFilter(Defaults.NETWORK_TYPE_FILTER.toString());
            } else {
                TestSettings.setVideoNetworkTypeFilter(videoNetworkTypeFilterJSONArray.toString());
            }

            if (videoLocationFilterJSONArray == null || videoLocationFilterJSONArray.isNull(0) || videoLocationFilterJSONArray.length() == 0) {
                TestSettings.setVideoLocationFilter(Defaults.VIDEO_LOCATION_FILTER.toString());
            } else {
                TestSettings.setVideoLocationFilter(videoLocationFilterJSONArray.toString());
            }

            // With no dynamic entry the stored dynamic tests are left unchanged, instead of being
            // reset to a default.
            if (dynamicTest != null) {
                updateDynamicTests(TestSettings.getDynamicTests(), dynamicTest);
            }

            // Each foreground override falls back to the background value this same call just
            // stored above. For example, when minPassiveTestDelta is "120" and no foreground
            // override exists, the foreground delta also becomes 120. This block must therefore
            // stay after the background setters.
            if (foregroundConnectivityQoSTestDelta != null) {
                TestSettings.setForegroundConnectivityQosTestDelta(Integer.parseInt(foregroundConnectivityQoSTestDelta));
            } else {
                TestSettings.setForegroundConnectivityQosTestDelta(TestSettings.getConnectivityQosTestDelta());
            }

            if (foregroundLocationServerResponseTestDelta != null) {
                LocationSettings.setForegroundLocationServerResponseTestDelta(Integer.parseInt(foregroundLocationServerResponseTestDelta));
            } else {
                LocationSettings.setForegroundLocationServerResponseTestDelta(LocationSettings.getLocationServerResponseTestDelta());
            }

            if (foregroundLocationThroughputTestDelta != null) {
                LocationSettings.setForegroundLocationThroughputTestDelta(Integer.parseInt(foregroundLocationThroughputTestDelta));
            } else {
                LocationSettings.setForegroundLocationThroughputTestDelta(LocationSettings.getLocationThroughputTestDelta());
            }

            if (foregroundLocationTestTimeDelta != null) {
                LocationSettings.setForegroundLocationTestTimeDelta(Integer.parseInt(foregroundLocationTestTimeDelta));
            } else {
                LocationSettings.setForegroundLocationTestTimeDelta(LocationSettings.getLocationTestTimeDelta());
            }

            if (foregroundConnectivityVideoTestDelta != null) {
                TestSettings.setForegroundConnectivityVideoTestDelta(Integer.parseInt(foregroundConnectivityVideoTestDelta));
            } else {
                TestSettings.setForegroundConnectivityVideoTestDelta(TestSettings.getConnectivityVideoTestDelta());
            }

            if (foregroundMinPassiveTestDelta != null) {
                TestSettings.setForegroundMinPassiveTestDelta(Long.parseLong(foregroundMinPassiveTestDelta));
            } else {
                TestSettings.setForegroundMinPassiveTestDelta(TestSettings.getMinPassiveTestDelta());
            }

            if (foregroundMinResponseTestDelta != null) {
                TestSettings.setForegroundMinResponseTestDelta(Long.parseLong(foregroundMinResponseTestDelta));
            } else {
                TestSettings.setForegroundMinResponseTestDelta(TestSettings.getMinResponseTestDelta());
            }

            if (foregroundMinCellularThroughputTestDelta != null) {
                TestSettings.setForegroundMinCellularThroughputTestDelta(Integer.parseInt(foregroundMinCellularThroughputTestDelta));
            } else {
                TestSettings.setForegroundMinCellularThroughputTestDelta(TestSettings.getMinCellularThroughputTestDelta());
            }

            if (foregroundMinWiFiThroughputTestDelta != null) {
                TestSettings.setForegroundMinWifiThroughputTestDelta(Integer.parseInt(foregroundMinWiFiThroughputTestDelta));
            } else {
                TestSettings.setForegroundMinWifiThroughputTestDelta(TestSettings.getMinWifiThroughputTestDelta());
            }

            if (foregroundMinVideoCellularTestDelta != null) {
                TestSettings.setForegroundMinVideoCellularTestDelta(Integer.parseInt(foregroundMinVideoCellularTestDelta));
            } else {
                TestSettings.setForegroundMinVideoCellularTestDelta(TestSettings.getMinVideoCellularTestDelta());
            }

            if (foregroundMinVideoWiFiTestDelta != null) {
                TestSettings.setForegroundMinVideoWifiTestDelta(Integer.parseInt(foregroundMinVideoWiFiTestDelta));
            } else {
                TestSettings.setForegroundMinVideoWifiTestDelta(TestSettings.getMinVideoWifiTestDelta());
            }

            // Historical sampling settings fall back to Defaults getters. The transceived-bytes
            // rounding parses as long, the others as int.
            if (enableHistoricals != null) {
                TestSettings.setHistoricalsEnabled(Boolean.parseBoolean(enableHistoricals));
            } else {
                TestSettings.setHistoricalsEnabled(Defaults.isHistoricalsEnabled());
            }

            if (samplingPeriod != null) {
                TestSettings.setHistoricalSamplingPeriod(Integer.parseInt(samplingPeriod));
            } else {
                TestSettings.setHistoricalSamplingPeriod(Defaults.getHistoricalSamplingPeriod());
            }

            if (numberOfEntriesPerTechnology != null) {
                TestSettings.setHistoricalEntriesPerTechnology(Integer.parseInt(numberOfEntriesPerTechnology));
            } else {
                TestSettings.setHistoricalEntriesPerTechnology(Defaults.getHistoricalEntriesPerTechnology());
            }

            if (timestampRoundToSeconds != null) {
                TestSettings.setHistoricalTimestampRounding(Integer.parseInt(timestampRoundToSeconds));
            } else {
                TestSettings.setHistoricalTimestampRounding(Defaults.getHistoricalTimestampRounding());
            }

            if (downloadThroughputRoundToKbps != null) {
                TestSettings.setHistoricalDownloadThroughputRounding(Integer.parseInt(downloadThroughputRoundToKbps));
            } else {
                TestSettings.setHistoricalDownloadThroughputRounding(Defaults.getHistoricalDownloadThroughputRounding());
            }

            if (transceivedBytesRoundToBytes != null) {
                TestSettings.setHistoricalTransceivedBytesRounding(Long.parseLong(transceivedBytesRoundToBytes));
            } else {
                TestSettings.setHistoricalTransceivedBytesRounding(Defaults.getHistoricalTransceivedBytesRounding());
            }

            // Diagnostics are parsed inside their own try, so a malformed diagnostics string is
            // only logged and the method can still return true. When the string is null, the
            // stored raw UDP flag is left untouched. A present config without reportRawUDP resets
            // the flag to its default.
            if (diagnosticsConfigString != null) {
                try {
                    JSONObject diagnosticsConfig = new JSONObject(diagnosticsConfigString);
                    Map<String, String> diagnosticsMap = jsonToMap(diagnosticsConfig);
                    String reportRawUDP = diagnosticsMap.get("reportRawUDP");
                    if (reportRawUDP != null) {
                        TestSettings.setReportRawUdp(Boolean.parseBoolean(reportRawUDP));
                    } else {
                        TestSettings.setReportRawUdp(Defaults.isReportRawUdp());
                    }
                } catch (JSONException e) {
                    Logger.warning(LOG_TAG, "JSONException parsing diagnostics config: " + e.getMessage());
                } catch (Exception e) {
                    Logger.warning(LOG_TAG, "Exception parsing diagnostics config: " + e.getMessage());
                }
            }

            // Success means every field parsed. It does not mean any value differs from what was
            // stored before.
            return true;
        } catch (Exception e) {
            // Caught exceptions include NumberFormatException from any parse and JSONException
            // from building the QTServers object. Settings written before the throw are not rolled
            // back.
            Logger.error(LOG_TAG, "Input configuration  error   ", e);
            return false;
        }
    }

    /**
     * Compares the previously stored dynamic test list with the new one, removes tests that
     * disappeared through DynamicTestManager, and stores the new raw string. Tests that are newly
     * added are only recorded here. Nothing in this method starts them.
     */
    private static void updateDynamicTests(String oldDynamicTests, String newDynamicTests) {
        List<String> oldTests = TimeUtils.parseDynamicTests(oldDynamicTests);
        List<String> newTests = TimeUtils.parseDynamicTests(newDynamicTests);
        // An identical parsed list exits early, without rewriting the stored string even if its
        // text formatting differs.
        if (newTests.equals(oldTests)) {
            return;
        }

        // The block is skipped only when tests go from none to some. In that case the new string
        // is stored directly, because there is nothing to remove.
        if (newTests.size() <= 0 || oldTests.size() != 0) {
            // Going from some tests to none resets the stored value to the default dynamic tests
            // and removes every test, instead of storing the empty new string.
            if (newTests.size() == 0 && oldTests.size() > 0) {
                TestSettings.setDynamicTests(Defaults.DYNAMIC_TESTS.toString());
                DynamicTestManager.removeAllDynamicTests(ConfigStore.getContext());
                return;
            }

            if (newTests.size() <= 0) {
                return;
            }

            // Each old test not present in the new list is removed one by one. For example, old
            // [A, B] and new [B, C] leave [A], so only A is removed and then [B, C] is stored.
            oldTests.removeAll(newTests);
            Iterator<String> iterator = oldTests.iterator();

            while (iterator.hasNext()) {
                String element = iterator.next();
                DynamicTestManager.removeDynamicTest(ConfigStore.getContext(), element);
            }
        }

        TestSettings.setDynamicTests(newDynamicTests);
    }

    /**
     * Returns a flat map for one named section of the deployment configuration, or null when the
     * section is missing, empty or not valid JSON. Callers must handle null, and a parse failure
     * is logged rather than thrown.
     */
    private static Map<String, String> getDeploymentConfig(DeploymentConfiguration um, String deployment) {
        try {
            String deploymentConfig;
            if ((deploymentConfig = um.getDeploymentConfig(deployment)) == null) {
                return null;
            } else if (deploymentConfig.equals("")) {
                return null;
            } else {
                JSONObject deploymentJson = new JSONObject(deploymentConfig);
                return jsonToMap(deploymentJson);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "get configuration for deployment  error1   ", e);
            return null;
        }
    }

    /**
     * Gets the process-wide DeploymentConfiguration from ConfigStore, creating and registering one
     * with the given context on first use. Later calls reuse that instance, and their context
     * argument is then ignored.
     */
    static DeploymentConfiguration getConfiguration(Context cont, boolean refresh, boolean fromSpCallback) {
        DeploymentConfiguration um;
        if ((um = ConfigStore.getConfigurationManager()) == null) {
            ConfigStore.setConfigurationManager(um = new DeploymentConfiguration(cont));
        }

        // A refresh runs only when the caller asks for one and the current time is strictly after
        // the next refresh date. Otherwise the cached configuration is returned as is.
        if (refresh && (new Date()).after(um.getNextRefreshDate())) {
            um.refresh(fromSpCallback);
        }

        return um;
    }

    /**
     * Flattens one level of a JSON object into string pairs. Nested objects and arrays come
     * through as their JSON text, which is why callers parse entries such as "qos" or "default"
     * again. JSONException from a value is passed on to the caller.
     */
    static Map<String, String> jsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<>();

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // On Android's org.json, getString renders numbers and booleans as text, so a numeric
            // 30 arrives as "30" for the parse calls in applyConfiguration.
            String value = jsonObject.getString(key);
            map.put(key, value);
        }

        return map;
    }

    /**
     * The signature of the shared configuration, read without refreshing. processConfigUpdate
     * compares it before and after a refresh to detect changes.
     */
    static String getConfigSignature() {
        return getConfiguration(ConfigStore.getContext(), false, false).getSignature();
    }

    /**
     * Ensures the shared configuration exists and, when no refresh is already scheduled, applies
     * its meta section to set the update frequency and schedule. Skipping when a refresh is
     * scheduled keeps an existing schedule from being rebuilt on every call.
     */
    static DeploymentConfiguration setUpNatConfiguration(Context cont) {
        DeploymentConfiguration um = getConfiguration(cont, false, false);

        if (um.isRefreshScheduled()) {
            return um;
        } else {
            Map<String, String> map = getDeploymentConfig(um, "meta");

            if (map != null) {
                try {
                    // dscRefresh is true here, so a running SDK gets a new refresh schedule from
                    // the meta update frequency.
                    applyMetaConfig(map, um, true);
                } catch (Exception e) {
                    Logger.log(LogLevel.ERROR.level,
                            LOG_TAG,
                            "Error in setUpNATConfiguration()", e);
                }
            }

            return um;
        }
    }

    /**
     * Queues a DscDownloadTask under the "_DSC" tag and returns true straight away. The download
     * and processing happen when the queue runs the task, so the return value does not reflect
     * their outcome.
     */
    static boolean downloadAndProcessDsc(Context cont, boolean fromSpCallback, boolean splashCallbackMessage, boolean isBlocking) {
        Logger.debug(LOG_TAG, "DOWNLOAD AND PROCESS DSC");

        DscDownloadTask runnable = new DscDownloadTask(cont, true, true);

        TaskQueue.addToEndOfQueue(runnable, "_DSC");
        return true;
    }

    /**
     * Applies the stored deployment configuration and broadcasts the outcome. With download set,
     * it first refreshes if due and stops early, broadcasting false, unless the signature changed
     * from null or from one value to another. Otherwise it applies the nat section before the meta
     * section and broadcasts true. The result is true exactly when the broadcast is true.
     */
    private static boolean processConfigUpdate(Context cont, boolean download, boolean fromSpCallback, boolean splashCallbackMessage) {
        DeploymentConfiguration um;
        if (download) {
            // The signatures are read around getConfiguration because that call is what may
            // refresh the configuration. Reading both after the call would always compare equal.
            String oldMetaParam = getConfigSignature();
            um = getConfiguration(cont, true, fromSpCallback);
            String newMetaParam = getConfigSignature();
            if (oldMetaParam != null) {
                // Cases: old "A" and new "A" means no change; old "A" and new null is also treated
                // as no change; old null and new null is no change. Old null with new "B", and old
                // "A" with new "B", continue to apply the configuration.
                if (newMetaParam == null || oldMetaParam.equals(newMetaParam)) {
                    broadcastConfigUpdate(false);
                    return false;
                }
            } else if (newMetaParam == null) {
                broadcastConfigUpdate(false);
                return false;
            }
        } else {
            um = getConfiguration(cont, false, fromSpCallback);
        }


        // Either section may be null when missing, empty or malformed. Each one is then skipped
        // below, and true is still broadcast.
        Map<String, String> meta = getDeploymentConfig(um, "meta");
        Map<String, String> nat = getDeploymentConfig(um, "nat");
        // A splash callback applies meta values without rescheduling refreshes. All other calls
        // let applyMetaConfig reschedule when the SDK is active.
        boolean dscRefresh = !splashCallbackMessage;

        try {
            // The order matters: a RuntimeException that parseDefaultConfig passes on lands in
            // this catch and skips the meta section. A plain false return from it does not stop
            // the meta section.
            if (nat != null) {
                parseDefaultConfig(nat);
            }

            if (meta != null) {
                applyMetaConfig(meta, um, dscRefresh);
            }
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR.level,
                    LOG_TAG,
                    "Error in setUpNATConfiguration()", e);
        }

        // Reached even when parsing failed and was only logged, so listeners are told to restart
        // whenever the early no-change exit was not taken.
        broadcastConfigUpdate(true);
        return true;
    }

    /**
     * Applies the stored configuration without downloading, then restarts the SDK. For a splash
     * callback the restart happens only if the SDK is already running, so an SDK that was not
     * started is not brought up by it.
     */
    static void restartWithNewConfig(Context ctx, boolean splashCallbackMessage) {
        Logger.debug(LOG_TAG, "RESTART APP WITH NEW CONFIG");
        processConfigUpdate(ctx, false, false, splashCallbackMessage);

        if (splashCallbackMessage && !SdkLauncher.running) {
            return;
        }

        restartSdkWithNewDsc();
    }

    static void restartSdkWithNewDsc() {
        Logger.debug(LOG_TAG, "RESTART SDK WITH NEW DSC");
        try {
            // Stop then start, in that order, so the new run reads the freshly stored settings. A
            // failure in either step is logged and not passed on.
            SdkLauncher.stopSdk(false);
            SdkLauncher.startSdk(false);
        } catch (Exception e) {
            Logger.error(LOG_TAG,
                    "Error: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the "default" entry of the nat section, maps each JSON key onto one applyConfiguration
     * argument, and returns that method's result. It returns false when the entry is missing or a
     * checked exception occurs, and nothing is applied in either case. A RuntimeException is
     * logged and thrown again to the caller.
     */
    private static boolean parseDefaultConfig(Map<String, String> configMap) {
        String configStr = "";

        try {
            // configStr starts as an empty string so the error logs below print something readable
            // even when the lookup itself fails.
            if ((configStr = configMap.get("default")) == null) {
                return false;
            } else {
                JSONObject configJSON = new JSONObject(configStr);
                Map<String, String> config = jsonToMap(configJSON);
                String enableEthernetAsWiFi = config.get("enableEthernetAsWiFi");
                String turnOffBackgroundCollection = config.get("turnOffBackgroundCollection");
                String SREnabled = config.get("enablePeriodicServerResponseTest");
                String periodicServerResponseTestRandomizationFactor = config.get("periodicServerResponseTestRandomizationFactor");
                String TPEnabled = config.get("enablePeriodicThroughputTest");
                String periodicThroughputTestRandomizationFactor = config.get("periodicThroughputTestRandomizationFactor");
                String ConChangeQoSTest = config.get("enableQoSTestOnConnectivityChangeV2");
                String qosTestOnLocChange = config.get("enableQoSTestOnLocationChange");
                String MobileTPEnabled = config.get("enableThroughputTestOverCellular");
                String MobileSREnabled = config.get("enableServerResponseTestOverCellular");
                String enableDltpDiagnosticAWS = config.get("enableDltpDiagnosticAWS");
                String enableUltpDiagnosticAWS = config.get("enableUltpDiagnosticAWS");
                String WiFiTPEnabled = config.get("enableThroughputTestOverWifi");
                String WifiSREnabled = config.get("enableServerResponseTestOverWifi");
                String passiveModeEnabled = config.get("enablePassiveTest");
                String ScanForWifi = config.get("enableCollectingWifiScans");
                String enableCollectingSecondaryCellInfo = config.get("enableCollectingSecondaryCellInfo");
                String enableCollectingSCIOnPassive = config.get("enableCollectingSCIOnPassive");
                String secondaryCellTimeDelta = config.get("secondaryCellTimeDelta");
                String enableCollectingInformationElements = config.get("enableCollectingInformationElements");
                String informationElementsCount = config.get("informationElementsCount");
                String informationElementsByteLimit = config.get("informationElementsByteLimit");
                String enableCollectingServiceStateWifi = config.get("enableCollectingServiceStateWifi");
                String enableCollectingServiceStateCellular = config.get("enableCollectingServiceStateCellular");
                String enableCollectingSecondaryCellChangeTrigger = config.get("enableCollectingSecondaryCellChangeTrigger");
                String sciCollectOnlyRegisteredCells = config.get("collectOnlyRegisteredCells");
                String sciAllowNullCellIdentifierInserts = config.get("allowNullCellIdentifierInserts");
                String exportOnCell = config.get("exportOnCellular");
                String exportOnWifi = config.get("exportOnWiFi");
                String exportFrequency = config.get("exportFrequency");
                String exportErrorLogsWithData = config.get("exportErrorLogsWithData");
                String enablePeriodicPassiveTest = config.get("enablePeriodicPassiveTest");
                String periodicPassiveTestFrequency = config.get("periodicPassiveTestFrequency");
                String periodicPassiveTestRandomizationFactor = config.get("periodicPassiveTestRandomizationFactor");
                // Arrays are read from the parsed object, not from the flattened map, so they stay
                // JSONArrays. getJSONArray throws JSONException when a key holds something other
                // than an array, which aborts the whole parse.
                JSONArray networkSSIDTestFilter = null;
                if (configJSON.has("ssidTestFilter")) {
                    networkSSIDTestFilter = configJSON.getJSONArray("ssidTestFilter");
                }

                JSONArray networkMCCMNCTestFilter = null;
                if (configJSON.has("mccmncTestFilter")) {
                    networkMCCMNCTestFilter = configJSON.getJSONArray("mccmncTestFilter");
                }

                JSONArray networkMCCCountryTestFilter = null;
                if (configJSON.has("mccTestFilter")) {
                    networkMCCCountryTestFilter = configJSON.getJSONArray("mccTestFilter");
                }

                JSONArray networkTypeFilter = null;
                if (configJSON.has("networkTypeFilter")) {
                    networkTypeFilter = configJSON.getJSONArray("networkTypeFilter");
                }

                JSONArray locationFilter = null;
                if (configJSON.has("locationFilter")) {
                    locationFilter = configJSON.getJSONArray("locationFilter");
                }


                String LocDist = config.get("locationUpdateDistance");
                String LocTimeActive = config.get("locationUpdateTime");
                String LocTimePassive = config.get("locationPassiveUpdateTime");
                String LocTimeBackground = config.get("locationBackgroundUpdateTime");
                String LocType = config.get("locationRequestType");
                String locationServerResponseTestDelta = config.get("locationServerResponseTestDelta");
                String locationThroughputTestDelta = config.get("locationThroughputTestDelta");
                String minimumLocationAge = config.get("minimumLocationAge");
                String minimumLocationAccuracy = config.get("minimumLocationAccuracy");
                String minimumHAILLocationAge = config.get("minimumHAILLocationAge");
                String minimumHAILLocationAccuracy = config.get("minimumHAILLocationAccuracy");
                String useLocationAvailabilityFlag = config.get("useLocationAvailabilityFlag");
                String useLocationAvailabilityFlagHAIL = config.get("useLocationAvailabilityFlagHAIL");
                String runTestsOnPassiveLocationUpdate = config.get("runTestsOnPassiveLocationUpdate");
                String locationTestTimeDelta = config.get("locationTestTimeDelta");


                String minPassiveTestDelta = config.get("minPassiveTestDelta");
                String minResponseTestDelta = config.get("minResponseTestDelta");
                String minCellularThroughputTestDelta = config.get("minCellularThroughputTestDelta");
                String minWiFiThroughputTestDelta = config.get("minWiFiThroughputTestDelta");
                String connectivityQoSTestDelta = config.get("connectivityQoSTestDelta");
                String connectivityVideoTestDelta = config.get("connectivityVideoTestDelta");
                String SRFreq = config.get("periodicServerResponseTestFrequency");
                String TPFreq = config.get("periodicThroughputTestFrequency");
                String dlTpPostDelay = config.get("dltpPostDelay");
                String ulTpPostDelay = config.get("ultpPostDelay");
                String srPostDelay = config.get("srPostDelay");

                String SoftFileLimit = config.get("softFileSizeLimitation");
                String HardFileLimit = config.get("hardFileSizeLimitation");

                String enableICMPTest = config.get("enableIcmpTestWithServerResponseTest");
                String enableTraceroute = config.get("enableTracerouteWithServerResponseTest");

                String enableAppStandbyBucketDeltaFactor = config.get("enableAppStandbyBucketDeltaFactor");
                String inclusiveFavourableAppStandByBucket = config.get("inclusiveFavourableAppStandByBucket");
                String unfavourableAppStandbyBucketDeltaFactor = config.get("unfavourableAppStandbyBucketDeltaFactor");
                String favourableAppStandbyBucketDeltaFactor = config.get("favourableAppStandbyBucketDeltaFactor");

                String enableVideoTestOnConnectivityChange = config.get("enableVideoTestOnConnectivityChange");
                String enableVideoTestOverWifi = config.get("enableVideoTestOverWifi");
                String enableVideoTestOverCellular = config.get("enableVideoTestOverCellular");
                String enablePeriodicVideoTest = config.get("enablePeriodicVideoTest");
                String periodicVideoTestFrequency = config.get("periodicVideoTestFrequency");
                String minVideoCellularTestDelta = config.get("minVideoCellularTestDelta");
                String minVideoWiFiTestDelta = config.get("minVideoWiFiTestDelta");
                String videoStreamErrorLimit = config.get("videoStreamErrorLimit");
                JSONArray videoMccTestFilterJSONArray = null;
                if (configJSON.has("videoMccTestFilter")) {
                    videoMccTestFilterJSONArray = configJSON.getJSONArray("videoMccTestFilter");
                }

                JSONArray videoMccmncTestFilterJSONArray = null;
                if (configJSON.has("videoMccmncTestFilter")) {
                    videoMccmncTestFilterJSONArray = configJSON.getJSONArray("videoMccmncTestFilter");
                }

                JSONArray videoSsidTestFilterJSONArray = null;
                if (configJSON.has("videoSsidTestFilter")) {
                    videoSsidTestFilterJSONArray = configJSON.getJSONArray("videoSsidTestFilter");
                }

                JSONArray videoNetworkTypeFilterJSONArray = null;
                if (configJSON.has("videoNetworkTypeFilter")) {
                    videoNetworkTypeFilterJSONArray = configJSON.getJSONArray("videoNetworkTypeFilter");
                }

                JSONArray videoLocationFilterJSONArray = null;
                if (configJSON.has("videoTestLocationFilter")) {
                    videoLocationFilterJSONArray = configJSON.getJSONArray("videoTestLocationFilter");
                }

                JSONArray videoTests = null;
                // The "video" entry arrives through jsonToMap as text and is parsed back into an
                // array. Text that is not a JSON array aborts the whole parse.
                String video = config.get("video");
                if (video != null) {
                    videoTests = new JSONArray(video);
                }

                String numberOfServerResponseTestPackets = null;
                String serverResponseTestPacketSize = null;
                String serverResponseTestTimeout = null;
                String throughputTestDownloadTimeout = null;
                String throughputTestSize = null;
                String throughputTestUploadTimeout = null;
                String qosServerResponseTestUrl = null;
                String downloadThroughputTestUrl = null;
                String uploadThroughputTestUrl = null;
                String uploadHttpMethod = null;
                String serverResponseTestPacketDelay = null;
                JSONArray qtServers = null;
                String icmpTestUrl = null;
                String icmpTestCount = null;
                String icmpTestSize = null;
                String icmpTestPeriod = null;
                String icmpTimeout = null;
                String icmpTestArguments = null;
                String icmpTracerouteNodeTimeout = null;
                String icmpTracerouteMaxHopCount = null;
                String icmpTracerouteTestPeriod = null;
                String icmpTracerouteTestTimeout = null;
                String icmpTracerouteTestCount = null;
                String icmpTracerouteFirstHopCellular = null;
                String icmpTracerouteFirstHopWifi = null;
                JSONArray icmpTestServers = null;
                String uploadThroughputTestUrlSuffixRange = null;
                String dltpMonitorCollectionRate = null;
                String ultpMonitorCollectionRate = null;
                String icmpTracerouteIPv4Mask = null;
                String icmpTracerouteIPv6Mask = null;
                String icmpTracerouteIPMaskHopCount = null;

                // Server-response, throughput, ICMP, traceroute and monitor settings all live in
                // the nested "qos" object. When it is absent, every one of these arguments stays
                // null and applyConfiguration stores its default for each.
                String qos = config.get("qos");
                if (qos != null) {
                    JSONObject qosObject = new JSONObject(qos);
                    Map<String, String> qosConfig = jsonToMap(qosObject);
                    numberOfServerResponseTestPackets = qosConfig.get("numberOfServerResponseTestPackets");
                    serverResponseTestPacketSize = qosConfig.get("serverResponseTestPacketSize");
                    serverResponseTestTimeout = qosConfig.get("serverResponseTestTimeout");
                    throughputTestDownloadTimeout = qosConfig.get("throughputTestDownloadTimeout");
                    throughputTestSize = qosConfig.get("throughputTestSize");
                    throughputTestUploadTimeout = qosConfig.get("throughputTestUploadTimeout");
                    qosServerResponseTestUrl = qosConfig.get("qosServerResponseTestUrl");
                    downloadThroughputTestUrl = qosConfig.get("downloadThroughputTestUrl");
                    uploadThroughputTestUrl = qosConfig.get("uploadThroughputTestUrl");
                    uploadHttpMethod = qosConfig.get("uploadHttpMethod");
                    serverResponseTestPacketDelay = qosConfig.get("serverResponseTestPacketDelay");
                    if (qosObject.has("qtServers")) {
                        qtServers = qosObject.getJSONArray("qtServers");
                    }

                    icmpTestUrl = qosConfig.get("icmpTestUrl");
                    icmpTestCount = qosConfig.get("icmpTestCount");
                    icmpTestSize = qosConfig.get("icmpTestSize");
                    icmpTestPeriod = qosConfig.get("icmpTestPeriod");
                    icmpTimeout = qosConfig.get("icmpTimeout");
                    icmpTestArguments = qosConfig.get("icmpTestArguments");
                    icmpTracerouteNodeTimeout = qosConfig.get("icmpTracerouteNodeTimeout");
                    icmpTracerouteMaxHopCount = qosConfig.get("icmpTracerouteMaxHopCount");
                    icmpTracerouteTestPeriod = qosConfig.get("icmpTracerouteTestPeriod");
                    icmpTracerouteTestTimeout = qosConfig.get("icmpTracerouteTestTimeout");
                    icmpTracerouteTestCount = qosConfig.get("icmpTracerouteTestCount");
                    icmpTracerouteFirstHopCellular = qosConfig.get("icmpTracerouteFirstHopCellular");
                    icmpTracerouteFirstHopWifi = qosConfig.get("icmpTracerouteFirstHopWifi");
                    icmpTracerouteIPv4Mask = qosConfig.get("icmpTracerouteIPv4Mask");
                    icmpTracerouteIPv6Mask = qosConfig.get("icmpTracerouteIPv6Mask");
                    // The JSON key here is "icmpTracerouteIPMaskCount", which fills the
                    // IPMaskHopCount argument.
                    icmpTracerouteIPMaskHopCount = qosConfig.get("icmpTracerouteIPMaskCount");
                    if (qosObject.has("icmpTestServers")) {
                        icmpTestServers = qosObject.getJSONArray("icmpTestServers");
                    }

                    uploadThroughputTestUrlSuffixRange = qosConfig.get("uploadThroughputTestUrlSuffixRange");
                    dltpMonitorCollectionRate = qosConfig.get("downloadMonitorCollectionRate");
                    ultpMonitorCollectionRate = qosConfig.get("uploadMonitorCollectionRate");
                }

                // "dynamic" and, in the final call, "diagnostics" are taken from the top-level
                // section map, not from the "default" object like the other settings.
                String dynamicTest = configMap.get("dynamic");

                // An optional nested object with foreground deltas. Any key it lacks stays null,
                // so applyConfiguration copies the matching background value.
                String foregroundOverrides = config.get("foregroundOverrides");
                String foregroundConnectivityQoSTestDelta = null;
                String foregroundConnectivityVideoTestDelta = null;
                String foregroundLocationServerResponseTestDelta = null;
                String foregroundLocationThroughputTestDelta = null;
                String foregroundLocationTestTimeDelta = null;
                String foregroundMinPassiveTestDelta = null;
                String foregroundMinResponseTestDelta = null;
                String foregroundMinCellularThroughputTestDelta = null;
                String foregroundMinWiFiThroughputTestDelta = null;
                String foregroundMinVideoCellularTestDelta = null;
                String foregroundMinVideoWiFiTestDelta = null;
                if (foregroundOverrides != null) {
                    Map<String, String> foregroundOverridesMap = jsonToMap(new JSONObject(foregroundOverrides));
                    foregroundConnectivityQoSTestDelta = foregroundOverridesMap.get("connectivityQoSTestDelta");
                    foregroundConnectivityVideoTestDelta = foregroundOverridesMap.get("connectivityVideoTestDelta");
                    foregroundLocationServerResponseTestDelta = foregroundOverridesMap.get("locationServerResponseTestDelta");
                    foregroundLocationThroughputTestDelta = foregroundOverridesMap.get("locationThroughputTestDelta");
                    foregroundLocationTestTimeDelta = foregroundOverridesMap.get("locationTestTimeDelta");
                    foregroundMinPassiveTestDelta = foregroundOverridesMap.get("minPassiveTestDelta");
                    foregroundMinResponseTestDelta = foregroundOverridesMap.get("minResponseTestDelta");
                    foregroundMinCellularThroughputTestDelta = foregroundOverridesMap.get("minCellularThroughputTestDelta");
                    foregroundMinWiFiThroughputTestDelta = foregroundOverridesMap.get("minWiFiThroughputTestDelta");
                    foregroundMinVideoCellularTestDelta = foregroundOverridesMap.get("minVideoCellularTestDelta");
                    foregroundMinVideoWiFiTestDelta = foregroundOverridesMap.get("minVideoWiFiTestDelta");
                }

                String enableHistoricals = config.get("enableHistoricals");
                // Sampling and rounding values come from a nested object. When it is absent, all
                // five stay null and fall back to defaults, while enableHistoricals is read from
                // the top level.
                String historicalDownloadThroughputAndTransBytesConfig = config.get("historicalDownloadThroughputAndTransBytesConfig");
                String samplingPeriod = null;
                String numberOfEntriesPerTechnology = null;
                String timestampRoundToSeconds = null;
                String downloadThroughputRoundToKbps = null;
                String transceivedBytesRoundToBytes = null;
                if (historicalDownloadThroughputAndTransBytesConfig != null) {
                    Map<String, String> historicalsMap = jsonToMap(new JSONObject(historicalDownloadThroughputAndTransBytesConfig));
                    samplingPeriod = historicalsMap.get("samplingPeriod");
                    numberOfEntriesPerTechnology = historicalsMap.get("numberOfEntriesPerTechnology");
                    timestampRoundToSeconds = historicalsMap.get("timestampRoundToSeconds");
                    downloadThroughputRoundToKbps = historicalsMap.get("downloadThroughputRoundToKbps");
                    transceivedBytesRoundToBytes = historicalsMap.get("transceivedBytesRoundToBytes");
                }

                // Every argument is a String or JSONArray passed by position. Swapping two
                // neighbours of the same type still compiles but stores values into the wrong
                // settings, so this call must follow the parameter order of applyConfiguration
                // exactly.
                return applyConfiguration(connectivityQoSTestDelta, connectivityVideoTestDelta, enableEthernetAsWiFi, SREnabled, TPEnabled, ConChangeQoSTest, MobileTPEnabled, MobileSREnabled, enableDltpDiagnosticAWS, enableUltpDiagnosticAWS, ScanForWifi, enableCollectingSecondaryCellInfo, enableCollectingSCIOnPassive, secondaryCellTimeDelta, sciCollectOnlyRegisteredCells, sciAllowNullCellIdentifierInserts, enableCollectingInformationElements, informationElementsCount, informationElementsByteLimit, enableCollectingServiceStateWifi, enableCollectingServiceStateCellular, enableCollectingSecondaryCellChangeTrigger, exportFrequency, exportOnCell, exportOnWifi, LocDist, LocTimeActive, LocTimePassive, LocTimeBackground, LocType, minimumLocationAge, minimumLocationAccuracy, minimumHAILLocationAge, minimumHAILLocationAccuracy, useLocationAvailabilityFlag, useLocationAvailabilityFlagHAIL, runTestsOnPassiveLocationUpdate, locationServerResponseTestDelta, locationThroughputTestDelta, locationTestTimeDelta, SRFreq, periodicServerResponseTestRandomizationFactor, TPFreq, periodicThroughputTestRandomizationFactor, SoftFileLimit, HardFileLimit, enableAppStandbyBucketDeltaFactor, inclusiveFavourableAppStandByBucket, unfavourableAppStandbyBucketDeltaFactor, favourableAppStandbyBucketDeltaFactor, numberOfServerResponseTestPackets, serverResponseTestPacketSize, serverResponseTestTimeout, throughputTestDownloadTimeout, throughputTestSize, throughputTestUploadTimeout, qosServerResponseTestUrl, downloadThroughputTestUrl, uploadThroughputTestUrl, uploadHttpMethod, qtServers, passiveModeEnabled, qosTestOnLocChange, exportErrorLogsWithData, networkSSIDTestFilter, networkMCCMNCTestFilter, networkMCCCountryTestFilter, locationFilter, networkTypeFilter, minPassiveTestDelta, minResponseTestDelta, WiFiTPEnabled, WifiSREnabled, serverResponseTestPacketDelay, enableICMPTest, enableTraceroute, icmpTestUrl, icmpTestCount, icmpTestSize, icmpTestPeriod, icmpTimeout, icmpTestArguments, icmpTracerouteNodeTimeout, icmpTracerouteMaxHopCount, icmpTracerouteTestPeriod, icmpTracerouteTestTimeout, icmpTracerouteTestCount, icmpTracerouteFirstHopCellular, icmpTracerouteFirstHopWifi, icmpTestServers, icmpTracerouteIPv4Mask, icmpTracerouteIPv6Mask, icmpTracerouteIPMaskHopCount, enableVideoTestOnConnectivityChange, enableVideoTestOverWifi, enableVideoTestOverCellular, enablePeriodicVideoTest, periodicVideoTestFrequency, videoStreamErrorLimit, videoTests, videoMccTestFilterJSONArray, videoMccmncTestFilterJSONArray, videoSsidTestFilterJSONArray, videoNetworkTypeFilterJSONArray, videoLocationFilterJSONArray, dynamicTest, dlTpPostDelay, ulTpPostDelay, srPostDelay, minCellularThroughputTestDelta, minWiFiThroughputTestDelta, minVideoCellularTestDelta, minVideoWiFiTestDelta, turnOffBackgroundCollection, uploadThroughputTestUrlSuffixRange, enablePeriodicPassiveTest, periodicPassiveTestFrequency, periodicPassiveTestRandomizationFactor, foregroundConnectivityQoSTestDelta, foregroundConnectivityVideoTestDelta, foregroundLocationServerResponseTestDelta, foregroundLocationThroughputTestDelta, foregroundLocationTestTimeDelta, foregroundMinPassiveTestDelta, foregroundMinResponseTestDelta, foregroundMinCellularThroughputTestDelta, foregroundMinWiFiThroughputTestDelta, foregroundMinVideoCellularTestDelta, foregroundMinVideoWiFiTestDelta, dltpMonitorCollectionRate, ultpMonitorCollectionRate, enableHistoricals, samplingPeriod, numberOfEntriesPerTechnology, timestampRoundToSeconds, downloadThroughputRoundToKbps, transceivedBytesRoundToBytes, configMap.get("diagnostics"));
            }
        } catch (RuntimeException e) {
            // Runtime failures, such as a NullPointerException, are passed on. processConfigUpdate
            // catches them, and that skips its meta step.
            Logger.error(LOG_TAG, "Error in parsing configuration in parse:" + configStr, e);
            throw e;
        } catch (Exception e) {
            // Checked failures, mainly JSONException from malformed nested JSON, are logged with
            // the raw default string and turn into false, before any setting is written.
            Logger.error(LOG_TAG, "Error in parsing configuration" + configStr, e);
            return false;
        }
    }

    /**
     * Assembles the default QosConfig from values applyConfiguration stored: servers and URLs from
     * AppSettings, filters from TestSettings, and test parameters from ThroughputTestSettings. It
     * also uses this instance's post-delay fields, which must already be set. The ID is "default",
     * and the throughput delta and monthly quota are 0.
     */
    private QosConfig buildDefaultConfig() {
        JSONObject qtServersJSON = new JSONObject();

        String qtServersString;
        // A missing, empty or unparsable QTServers value becomes an empty object instead of
        // failing construction.
        if ((qtServersString = AppSettings.getString(ConfigStore.getContext(), "QTServers")) != null
                && !qtServersString.equals("")) {
            try {
                qtServersJSON = new JSONObject(qtServersString);
            } catch (Exception ignored) {
                qtServersJSON = new JSONObject();
            }
        }

        String downloadThroughputTestUrl;
        if ((downloadThroughputTestUrl = AppSettings.getString(ConfigStore.getContext(), "DownloadURL")) == null) {
            downloadThroughputTestUrl = Defaults.getDownloadUrl();
        }

        String uploadThroughputTestUrl;
        if ((uploadThroughputTestUrl = AppSettings.getString(ConfigStore.getContext(), "UploadURL")) == null) {
            uploadThroughputTestUrl = Defaults.getUploadUrl();
        }

        String uploadHttpMethod;
        if ((uploadHttpMethod = AppSettings.getString(ConfigStore.getContext(), "tut_test_13")) == null) {
            uploadHttpMethod = "PUT";
        }

        String qosServerResponseTestUrl;
        if ((qosServerResponseTestUrl = AppSettings.getString(ConfigStore.getContext(), "ServerResponseURL")) == null) {
            qosServerResponseTestUrl = Defaults.getServerResponseUrl();
        }

        // The filters are read from TestSettings as stored, with no further copying in this
        // method.
        ArrayList mccMncTestFilter = TestSettings.getMccMncTestFilter();
        ArrayList mccTestFilter = TestSettings.getMccTestFilter();
        ArrayList ssidTestFilter = TestSettings.getSsidTestFilter();
        ArrayList locationFilter = TestSettings.getLocationFilter();
        ArrayList networkTypeFilter = TestSettings.getNetworkTypeFilter();
        ThroughputTestSize throughputTestSize = ThroughputTestSettings.getThroughputTestSize();
        int throughputTestDownloadTimeout = ThroughputTestSettings.getDownloadTimeout();
        int throughputTestUploadTimeout = ThroughputTestSettings.getUploadTimeout();
        boolean qosTestOnLocationChangeDefault = Defaults.QOS_TEST_ON_LOCATION_CHANGE;
        // The two 0L arguments fill the minimum throughput delta and the monthly quota.
        // parseConditionalConfig copies these two from the default whenever its conditions leave
        // them out.
        return new QosConfig(
                mccMncTestFilter,
                mccTestFilter,
                ssidTestFilter,
                locationFilter,
                networkTypeFilter,
                throughputTestSize,
                throughputTestDownloadTimeout,
                throughputTestUploadTimeout,
                0L,
                0L,
                "default",
                qtServersJSON,
                downloadThroughputTestUrl,
                uploadThroughputTestUrl,
                uploadHttpMethod,
                qosServerResponseTestUrl,
                ThroughputTestSettings.getServerResponseTestPacketSize(),
                ThroughputTestSettings.getServerResponseTestPackets(),
                ThroughputTestSettings.getServerResponseTestTimeout(),
                ThroughputTestSettings.getServerResponseTestPacketDelay(),
                downloadThroughputPostDelay,
                uploadThroughputPostDelay,
                serverResponsePostDelay,
                TestSettings.getUploadUrlSuffixRange(),
                TestSettings.getDownloadMonitorCollectionRate(),
                TestSettings.getUploadMonitorCollectionRate()
        );
    }

    /**
     * Builds one conditional QosConfig from an object with optional "conditions" and "config"
     * entries. Every field not given falls back to defaultConfig. It returns null when both
     * entries are exactly "{}" or when any parse step throws. For example, conditions
     * {"minThroughputTestDelta": 600} with no config yields the default with that delta set to
     * 600.
     */
    static QosConfig parseConditionalConfig(JSONObject j, String configID, QosConfig defaultConfig) {
        try {
            Map<String, String> jMap = jsonToMap(j);
            String conditionStr = jMap.get("conditions");
            String configStr = jMap.get("config");

            // Only the exact text "{}" for both entries counts as empty. An absent entry is null,
            // so an object with neither entry passes this check and yields a copy of the default
            // under the given ID.
            if (configStr != null && conditionStr != null && configStr.equals("{}") && conditionStr.equals("{}")) {
                return null;
            } else {
                ArrayList mncMCCFilter;
                ArrayList mccFilter;
                ArrayList ssidFilter;
                ArrayList locationFilter;
                ArrayList networkTypeFilter;
                long minThroughputTestDelta;
                long tutMonthly;
                // Conditions choose when the config applies: the filters, the minimum throughput
                // delta and the monthly quota. Each one present replaces only its own default. A
                // filter key holding a non-array throws and the method returns null.
                if (conditionStr != null) {
                    JSONObject con = new JSONObject(conditionStr);
                    mncMCCFilter = con.has("mccmncTestFilter") ? TimeUtils.toStringList(con.getJSONArray("mccmncTestFilter")) : defaultConfig.getMccMncTestFilter();
                    mccFilter = con.has("mccTestFilter") ? TimeUtils.toStringList(con.getJSONArray("mccTestFilter")) : defaultConfig.getMccTestFilter();
                    ssidFilter = con.has("ssidTestFilter") ? TimeUtils.toStringList(con.getJSONArray("ssidTestFilter")) : defaultConfig.getSsidTestFilter();
                    locationFilter = con.has("locationFilter") ? TimeUtils.toLocationList(con.getJSONArray("locationFilter")) : defaultConfig.getLocationFilter();
                    networkTypeFilter = con.has("networkTypeFilter") ? TimeUtils.toNetworkTypeList(con.getJSONArray("networkTypeFilter")) : defaultConfig.getNetworkTypeFilter();
                    minThroughputTestDelta = con.has("minThroughputTestDelta") ? con.getLong("minThroughputTestDelta") : defaultConfig.getMinThroughputTestDelta();
                    tutMonthly = con.has("tutMonthlyQuota") ? con.getLong("tutMonthlyQuota") : defaultConfig.getTutMonthlyQuota();
                } else {
                    mncMCCFilter = defaultConfig.getMccMncTestFilter();
                    mccFilter = defaultConfig.getMccTestFilter();
                    ssidFilter = defaultConfig.getSsidTestFilter();
                    locationFilter = defaultConfig.getLocationFilter();
                    minThroughputTestDelta = defaultConfig.getMinThroughputTestDelta();
                    tutMonthly = defaultConfig.getTutMonthlyQuota();
                    networkTypeFilter = defaultConfig.getNetworkTypeFilter();
                }

                JSONObject qtServers = new JSONObject();
                ThroughputTestSize throughputTestSize;
                int throughputTestDownloadTimeout;
                int throughputTestUploadTimeout;
                String downloadThroughputTestUrl;
                String qosServerResponseTestUrl;
                int numberOfServerResponseTestPackets;
                String uploadThroughputTestUrl;
                String uploadHttpMethod;
                int serverResponseTestTimeout;
                int serverResponseTestPacketSize;
                int seerverResponseTestPacketDelay;
                int uploadRangeLimit;
                int downloadMonitorCollectionRate;
                int uploadMonitorCollectionRate;
                // The config part overrides test parameters key by key. Values are read with
                // getInt or getString, so a wrong type throws and makes the method return null.
                if (configStr != null) {
                    JSONObject config = new JSONObject(configStr);

                    throughputTestSize = config.has("throughputTestSize")
                            ? ThroughputTestSize.fromValue(config.getInt("throughputTestSize"))
                            : defaultConfig.getThroughputTestSize();

                    throughputTestDownloadTimeout = config.has("throughputTestDownloadTimeout")
                            ? config.getInt("throughputTestDownloadTimeout")
                            : defaultConfig.getDownloadTimeout();

                    throughputTestUploadTimeout = config.has("throughputTestUploadTimeout")
                            ? config.getInt("throughputTestUploadTimeout")
                            : defaultConfig.getUploadTimeout();

                    // An overriding server array is wrapped under "qtServers" in a fresh object,
                    // the same shape stored by applyConfiguration. When no override exists, the
                    // default's object itself is used.
                    JSONArray qtServersQuery = null;
                    if (config.has("qtServers")) {
                        qtServersQuery = config.getJSONArray("qtServers");
                    }

                    if (qtServersQuery != null) {
                        qtServers.put("qtServers", qtServersQuery);
                    } else {
                        qtServers = defaultConfig.getQtServers();
                    }

                    downloadThroughputTestUrl = config.has("downloadThroughputTestUrl")
                            ? config.getString("downloadThroughputTestUrl")
                            : defaultConfig.getDownloadUrl();

                    uploadThroughputTestUrl = config.has("uploadThroughputTestUrl")
                            ? config.getString("uploadThroughputTestUrl")
                            : defaultConfig.getUploadUrl();

                    uploadHttpMethod = config.has("uploadHttpMethod")
                            ? config.getString("uploadHttpMethod")
                            : defaultConfig.getUploadHttpMethod();

                    uploadRangeLimit = config.has("uploadThroughputTestUrlSuffixRange")
                            ? config.getInt("uploadThroughputTestUrlSuffixRange")
                            : defaultConfig.getUploadUrlSuffixRange();

                    qosServerResponseTestUrl = config.has("qosServerResponseTestUrl")
                            ? config.getString("qosServerResponseTestUrl")
                            : defaultConfig.getServerResponseUrl();

                    serverResponseTestPacketSize = config.has("serverResponseTestPacketSize")
                            ? config.getInt("serverResponseTestPacketSize")
                            : defaultConfig.getServerResponseTestPacketSize();

                    numberOfServerResponseTestPackets = config.has("numberOfServerResponseTestPackets")
                            ? config.getInt("numberOfServerResponseTestPackets")
                            : defaultConfig.getServerResponseTestPackets();

                    serverResponseTestTimeout = config.has("serverResponseTestTimeout")
                            ? config.getInt("serverResponseTestTimeout")
                            : defaultConfig.getServerResponseTestTimeout();

                    seerverResponseTestPacketDelay = config.has("serverResponseTestPacketDelay")
                            ? config.getInt("serverResponseTestPacketDelay")
                            : defaultConfig.getServerResponseTestPacketDelay();

                    downloadMonitorCollectionRate = config.has("downloadMonitorCollectionRate")
                            ? config.getInt("downloadMonitorCollectionRate")
                            : defaultConfig.getDownloadMonitorCollectionRate();

                    uploadMonitorCollectionRate = config.has("uploadMonitorCollectionRate")
                            ? config.getInt("uploadMonitorCollectionRate")
                            : defaultConfig.getUploadMonitorCollectionRate();
                } else {
                    throughputTestSize = defaultConfig.getThroughputTestSize();
                    throughputTestDownloadTimeout = defaultConfig.getDownloadTimeout();
                    throughputTestUploadTimeout = defaultConfig.getUploadTimeout();
                    qtServers = defaultConfig.getQtServers();
                    downloadThroughputTestUrl = defaultConfig.getDownloadUrl();
                    uploadThroughputTestUrl = defaultConfig.getUploadUrl();
                    uploadHttpMethod = defaultConfig.getUploadHttpMethod();
                    qosServerResponseTestUrl = defaultConfig.getServerResponseUrl();
                    serverResponseTestPacketSize = defaultConfig.getServerResponseTestPacketSize();
                    numberOfServerResponseTestPackets = defaultConfig.getServerResponseTestPackets();
                    serverResponseTestTimeout = defaultConfig.getServerResponseTestTimeout();
                    seerverResponseTestPacketDelay = defaultConfig.getServerResponseTestPacketDelay();
                    uploadRangeLimit = defaultConfig.getUploadUrlSuffixRange();
                    downloadMonitorCollectionRate = defaultConfig.getDownloadMonitorCollectionRate();
                    uploadMonitorCollectionRate = defaultConfig.getUploadMonitorCollectionRate();
                }

                // Post delays are not read from the conditional config: they always come from the
                // default, so every conditional config shares the default delays.
                return new QosConfig(
                        mncMCCFilter,
                        mccFilter,
                        ssidFilter,
                        locationFilter,
                        networkTypeFilter,
                        throughputTestSize,
                        throughputTestDownloadTimeout,
                        throughputTestUploadTimeout,
                        minThroughputTestDelta,
                        tutMonthly,
                        configID,
                        qtServers,
                        downloadThroughputTestUrl,
                        uploadThroughputTestUrl,
                        uploadHttpMethod,
                        qosServerResponseTestUrl,
                        serverResponseTestPacketSize,
                        numberOfServerResponseTestPackets,
                        serverResponseTestTimeout,
                        seerverResponseTestPacketDelay,
                        defaultConfig.getDownloadThroughputPostDelay(),
                        defaultConfig.getUploadThroughputPostDelay(),
                        defaultConfig.getServerResponsePostDelay(),
                        uploadRangeLimit,
                        downloadMonitorCollectionRate,
                        uploadMonitorCollectionRate
                );
            }
        } catch (Exception e) {
            // Any failure returns null without logging, so the caller cannot tell a malformed
            // entry from one that was skipped as empty.
            return null;
        }
    }

    /**
     * Reads updateFrequency from the meta section and either cancels refreshes or, for a running
     * SDK, reschedules them at that interval. The interval is counted from the SDK launch time. It
     * also updates the static updateFrequency field.
     */
    private static void applyMetaConfig(Map<String, String> metaConfig, DeploymentConfiguration um, boolean dscRefresh) {
        try {
            String updateFrequencyString = metaConfig.get("updateFrequency");
            if (updateFrequencyString != null && !updateFrequencyString.equals("")) {
                long freq;
                // A frequency of 0 turns refreshing off: the pending refresh is cancelled and the
                // static frequency becomes 0.
                if ((freq = Long.parseLong(updateFrequencyString)) == 0L) {
                    um.cancelRefresh();
                    updateFrequency = 0L;
                } else {
                    updateFrequency = freq;
                    // Rescheduling happens only while the SDK is active and the caller allows it.
                    // Otherwise the new frequency is recorded but the current schedule is kept.
                    // Cancelling first means the start time and interval set next are the only
                    // ones in effect. For "3600" the interval becomes 3600, counted from the
                    // launch time.
                    if (RunningState.isActive() && dscRefresh) {
                        um.cancelRefresh();
                        um.setRefreshStartTime(SdkLauncher.getLaunchTime());
                        um.setRefreshInterval(freq);
                        um.scheduleRefresh();
                    }
                }
            } else {
                // A missing or empty frequency cancels refreshing but leaves the static frequency
                // at its previous value.
                um.cancelRefresh();
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Parse out meta data  error",
                    e);
            // An unparsable frequency, such as "1h", is logged and also cancels refreshing.
            um.cancelRefresh();
        }
    }

    /**
     * Returns the default until a meta section with a parsable frequency has been applied.
     */
    static long getUpdateFrequency() {
        return updateFrequency;
    }

    /**
     * Sends the config-update action through ReceiverManager with a boolean extra.
     * processConfigUpdate passes false when nothing changed and true after applying new values.
     */
    static void broadcastConfigUpdate(boolean doRestart) {
        Intent i = new Intent();
        i.setAction(Defaults.getConfigUpdateAction());
        i.putExtra(Defaults.getConfigUpdateExtra(), doRestart);
        ReceiverManager.getInstance(ConfigStore.getContext()).sendBroadcast(i);
    }

    /**
     * Combines the consent state and the stored historicals flag, both captured when this object
     * was built. A consent change therefore needs a new container before it shows up here.
     */
    final boolean isEnabled() {
        boolean isOn = true;
        // With no context, isOn stays true, so an UNKNOWN consent state then yields true. The
        // context is checked on each call, but historicalsEnabled was captured when this object
        // was built.
        if (ConfigStore.getContext() != null) {
            isOn = this.historicalsEnabled;
        }

        // Without an explicit consent state the stored flag decides
        if (this.consentState == TestSettings.ConsentState.UNKNOWN) {
            // With UNKNOWN consent, a true stored flag yields true.
            if (isOn) {
                return true;
            }
            return false;
        } else {
            // An explicit consent state decides alone: YES gives true, and any other non-UNKNOWN
            // state gives false, whatever the stored flag says.
            return this.consentState == TestSettings.ConsentState.YES;
        }
    }
}
