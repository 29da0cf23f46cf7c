/*
 * Runs a three-phase network speed test (latency, then download, then upload) on top of a
 * SpeedtestEngine and gathers the results into one SpeedtestResult. startSpeedtest reads settings
 * from the InsightCore config, takes device, radio, Wi-Fi, ISP, battery and location snapshots,
 * and starts the ping phase. Each engine state change comes back through onEngineState and is
 * routed by currentTest to a per-phase handler. That handler copies the engine's measurement into
 * the matching sub-result and, on END, chains to the next phase. After upload END, or on any
 * ERROR, end snapshots are taken and the result may be stored. Status, result, sample and progress
 * events are posted to the caller's listener on the main thread.
 */
package com.jalralin.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.IS;
import com.jalralin.InsightCore;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Registers itself as the engine listener for every SpeedtestEngine it creates, so all engine
 * callbacks for a run arrive here. One instance handles one run at a time; the running flag blocks
 * overlapping starts.
 */
public class SpeedtestManager
        implements SpeedtestEngineListener {
    public static final String LOG_TAG = "nb";
    private static final boolean DEBUG = false;

    private static final int SAMPLE_LIMIT = 80;

    Context context;

    private IS networkInfo;

    SpeedtestEngine engine;

    /**
     * Read once in the constructor and given to each new SpeedtestResult, so a later change to the
     * config token is not seen by an existing manager.
     */
    private String configToken;

    /**
     * Refreshed from the config at every startSpeedtest; it sets both the ping count and the
     * expected sample estimate.
     */
    private int pingCount;

    /**
     * Comma-separated address list from the config. In ICMP mode it is passed through DnsResolver
     * and replaced by the resolved value.
     */
    String pingIps;

    private boolean useIcmp;

    /**
     * Chooses the file-download engine call (startFileDownloadTest) when true and the socket-count
     * download (startDownloadTest) when false.
     */
    private boolean useHttpDownload;

    /**
     * Chooses the file-upload engine call (startFileUploadTest) when true and the socket-count
     * upload (startUploadTest) when false.
     */
    private boolean useHttpUpload;

    private String downloadIps;
    private String uploadIps;

    private int socketCount;

    private String questionnaireName;

    /**
     * True from startSpeedtest until FINISH, ABORTED or ERROR is reached. While it is true,
     * further startSpeedtest calls return without doing anything.
     */
    private boolean running;

    /**
     * When false, saveResults returns early and nothing from the run is written to a database.
     */
    private boolean sendQuestionnaire;

    private boolean legacyMode;

    private ArrayList<QuestionAnswer> questionAnswers;

    /**
     * Bound to the main looper, so engine creation and every listener callback posted through it
     * run on the UI thread, in posting order.
     */
    Handler handler;

    private LocationController locationProvider;
    private BatteryController batteryProvider;

    private SpeedtestListener listener;

    /**
     * Set before each phase's engine is started, so state callbacks from that engine are routed to
     * the right phase handler.
     */
    private TestType currentTest;

    /**
     * Replaced by a new object at each startSpeedtest; it holds the start and end snapshots plus
     * the latency, download and upload sub-results.
     */
    SpeedtestResult result;

    /**
     * Estimated sample count and duration in ms for the current phase, recomputed by each phase's
     * setup.
     */
    private int expectedSamples;
    private long totalDuration;
    /**
     * Servers set by setServers. Each one, when non-null, replaces the config-derived server in
     * the matching request builder, and it stays in place for later runs.
     */
    private TestServer downloadServer;
    private TestServer pingServer;
    private TestServer uploadServer;

    /**
     * A null listener is rejected at once, so the listener field is set for the whole life of the
     * manager.
     */
    public SpeedtestManager(SpeedtestListener listener, Context context) {
        if (listener == null) {
            throw new IllegalArgumentException("ISpeedtestListener is NULL");
        }

        this.listener = listener;
        this.context = context;

        this.configToken = InsightCore.getInsightConfig().getSpeedtestConfigToken();

        this.networkInfo = new IS(context);

        initHelpers();
    }

    private void initHelpers() {
        this.locationProvider = new LocationController(this.context);
        this.batteryProvider = new BatteryController(this.context);
        this.questionAnswers = new ArrayList();
        // Each call creates new helpers and a fresh, empty answer list, and binds the handler to
        // the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Fills the start-of-run snapshot. The ISP lookup uses the radio and Wi-Fi info taken just
     * before it, with the mobile flag derived from the start connection type.
     */
    private void collectStartInfo() {
        this.result.RadioInfoOnStart = InsightCore.getRadioController().getRadioInfo();
        this.result.WifiInfoOnStart = InsightCore.getWifiController().getWifiInfo();

        this.result.IspInfo = IspLookup.getInstance(this.context).lookup(this.result.RadioInfoOnStart,
                this.result.WifiInfoOnStart,
                IspLookup.isMobileConnection(this.result.RadioInfoOnStart.ConnectionType));

        this.result.TimeInfoOnStart = TimeServer.getTimeInfo();
        // The test timestamp is taken from the same time info stored as TimeInfoOnStart, so the
        // two always agree.
        this.result.TestTimestamp = this.result.TimeInfoOnStart.TimestampTableau;
        this.result.DeviceInfo = DeviceController.getDeviceInfo(this.context);
        this.result.StorageInfo = DeviceController.getStorageInfo(this.context);
        this.result.BatteryInfoOnStart = this.batteryProvider.getBatteryInfo();
        this.result.MemoryInfoOnStart = DeviceController.getMemoryInfo(this.context);
        this.result.TrafficInfoOnStart = DeviceController.getTrafficInfo();
        this.result.LocationInfoOnStart = this.locationProvider.getLastLocationInfo();
    }

    /**
     * Fills the end-of-run snapshot. It is called on upload END and on ERROR in any phase, but not
     * on ABORTED.
     */
    private void collectEndInfo() {
        this.result.TimeInfoOnEnd = TimeServer.getTimeInfo();
        this.result.BatteryInfoOnEnd = this.batteryProvider.getBatteryInfo();
        this.result.LocationInfoOnEnd = this.locationProvider.getLastLocationInfo();
        this.result.MemoryInfoOnEnd = DeviceController.getMemoryInfo(this.context);
        this.result.RadioInfoOnEnd = InsightCore.getRadioController().getRadioInfo();
        this.result.TrafficInfoOnEnd = DeviceController.getTrafficInfo();
        this.result.WifiInfoOnEnd = InsightCore.getWifiController().getWifiInfo();
        // retry the ISP lookup if it failed at the start of the test
        if (!this.result.IspInfo.SuccessfulIspLookup) {
            // The retry still uses the start radio and Wi-Fi snapshots and always passes false as
            // the mobile flag, whatever the connection type was.
            this.result.IspInfo = IspLookup.getInstance(this.context).lookup(this.result.RadioInfoOnStart, this.result.WifiInfoOnStart, false);
        }
    }

    private void resetQuestions() {
        this.questionAnswers = new ArrayList();
    }

    /**
     * Builds the ping request and sets the phase estimates. ICMP uses a 200 ms sleep and a server
     * built from pingIps. TCP uses a 50 ms sleep and leaves the server unset unless an override
     * exists. Example: count 10 gives an estimate of 2000 ms for ICMP and 500 ms for TCP.
     */
    private PingTestConfig createPingRequest() {
        PingTestConfig ping = new PingTestConfig();
        ping.count = this.pingCount;

        if (this.useIcmp) {
            ping.sleep = 200;
            ping.server = new TestServer();
            // The split keeps the order and count of the comma-separated entries. A string with no
            // comma gives a one-element array.
            ping.server.ips = this.pingIps.split(",");
        } else {
            ping.sleep = 50;
        }

        // The override is applied after the ICMP server is built, so an override set by setServers
        // wins in both modes.
        if (this.pingServer != null) {
            ping.server = this.pingServer;
        }

        long estimatedPingDuration = ping.count * ping.sleep;
        this.totalDuration = estimatedPingDuration;
        this.expectedSamples = ping.count;

        // Both estimates are clamped to at least 1. For example, count 0 gives totalDuration 1 and
        // expectedSamples 1 instead of 0.
        if (estimatedPingDuration < 1L) {
            this.totalDuration = 1L;
        }
        if (ping.count < 1) {
            this.expectedSamples = 1;
        }

        return ping;
    }

    /**
     * HTTP download request: socket count from the config, a 7000 ms measuring window and 200 ms
     * reporting, which gives 35 expected samples. Without an override the server field is left as
     * the config object creates it.
     */
    private DownloadTestConfig createHttpDownloadRequest() {
        DownloadTestConfig download = new DownloadTestConfig();
        download.testSockets = this.socketCount;
        download.measureLength = 7000L;
        download.reportingInterval = 200L;
        if (this.downloadServer != null) {
            download.server = this.downloadServer;
        }
        return download;
    }

    /**
     * File download request: a 7000 ms duration and 200 ms reporting, with a server built from the
     * comma-separated downloadIps unless an override replaces it.
     */
    private FileDownloadTestConfig createTcpDownloadRequest() {
        FileDownloadTestConfig download = new FileDownloadTestConfig();
        download.measureDuration = 7000;
        download.reportingInterval = 200L;
        download.server = (new TestServer());
        download.server.ips = this.downloadIps.split(",");

        if (this.downloadServer != null) {
            download.server = this.downloadServer;
        }
        return download;
    }

    /**
     * Same timing as the HTTP download request, 7000 ms at 200 ms intervals, but with the upload
     * socket count and the upload override.
     */
    private UploadTestConfig createHttpUploadRequest() {
        UploadTestConfig upload = new UploadTestConfig();
        upload.testSockets = this.socketCount;
        upload.measureLength = 7000L;
        upload.reportingInterval = 200L;
        if (this.uploadServer != null) {
            upload.server = this.uploadServer;
        }
        return upload;
    }

    /**
     * The server is built from uploadIps first and then replaced by the upload override, if one is
     * set.
     */
    private FileUploadTestConfig createTcpUploadRequest() {
        FileUploadTestConfig upload = new FileUploadTestConfig();
        upload.measureDuration = 7000;
        upload.reportingInterval = 200L;
        upload.server = (new TestServer());
        upload.server.ips = this.uploadIps.split(",");

        if (this.uploadServer != null) {
            upload.server = this.uploadServer;
        }
        return upload;
    }

    /**
     * The ping phase is tagged TEST_TCPPING in both ICMP and TCP mode, so onTestEvent routes
     * either kind to onPingState.
     */
    private void startTests() {
        this.currentTest = TestType.TEST_TCPPING;

        if (this.useIcmp) {
            runIcmpPing(createPingRequest());
        } else {
            runTcpPing(createPingRequest());
        }
    }

    /**
     * Records TPing as the ping type, then creates and starts a fresh engine on the main thread
     * with reporting enabled. Engine events then flow back through onEngineState.
     */
    private void runTcpPing(final PingTestConfig ping) {
        this.result.LatencyTest.PingType = PingMode.TPing;

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                SpeedtestManager.this.engine = new SpeedtestEngine(SpeedtestManager.this, SpeedtestManager.this.context);
                SpeedtestManager.this.engine.initialize();
                SpeedtestManager.this.engine.setReportingEnabled(true);
                SpeedtestManager.this.engine.startLatencyTest(ping, SpeedtestManager.this.result.LatencyTest.MeasurementType, false, TestTrigger.Manual);
            }
        });
    }

    /**
     * Records ICMP as the ping type before anything runs. If resolution throws
     * UnknownHostException, the trace is printed, pingIps keeps its earlier value and the ping is
     * still posted.
     */
    private void runIcmpPing(final PingTestConfig ping) {
        this.result.LatencyTest.PingType = PingMode.ICMP;

        // resolve the ping host in the background, then start the ping on the main thread
        ThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SpeedtestManager.this.pingIps = DnsResolver.getInstance().resolve(SpeedtestManager.this.pingIps, 10000);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }

                SpeedtestManager.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SpeedtestManager.this.engine = new SpeedtestEngine(SpeedtestManager.this, SpeedtestManager.this.context);
                        SpeedtestManager.this.engine.initialize();
                        // Only the first address in the request's server list is pinged. Reporting
                        // is not switched on for this engine, unlike the TCP ping path.
                        SpeedtestManager.this.engine.startIcmpPing(ping.server.ips[0], ping.count, ping.sleep, 10000, 56, false, false, TestTrigger.Manual);
                    }
                });
            }
        });
    }

    /**
     * Called from onPingState after ping END. The download phase reuses the TEST_TCPDOWNLOAD tag
     * for both engine calls, and the useHttpDownload flag picks between them.
     */
    private void startDownloadTest() {
        this.currentTest = TestType.TEST_TCPDOWNLOAD;

        if (this.useHttpDownload) {
            startTcpDownload();
        } else {
            startHttpDownload();
        }
    }

    /**
     * Called from onDownloadState after download END. Both upload kinds are tagged TEST_TCPUPLOAD,
     * which onTestEvent treats as the last phase.
     */
    private void startUploadTest() {
        this.currentTest = TestType.TEST_TCPUPLOAD;

        if (this.useHttpUpload) {
            startTcpUpload();
        } else {
            startHttpUpload();
        }
    }

    /**
     * Sets the estimates from the file request, e.g. 7000 / 200 = 35 samples, then starts a new
     * engine 500 ms later on the main thread. Reporting is not enabled for this path.
     */
    private void startTcpDownload() {
        final FileDownloadTestConfig download = createTcpDownloadRequest();

        long downloadDuration = download.measureDuration;
        this.totalDuration = downloadDuration;
        this.expectedSamples = (int) (downloadDuration / download.reportingInterval);

        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpeedtestManager.this.engine = new SpeedtestEngine(SpeedtestManager.this, SpeedtestManager.this.context);
                SpeedtestManager.this.engine.initialize();
                SpeedtestManager.this.engine.startFileDownloadTest(download, SpeedtestManager.this.result.DownloadTest.MeasurementType, false, TestTrigger.Manual);
            }
        }, 500L);
    }

    /**
     * Same 35-sample estimate as the file path. The engine starts 500 ms after the post, with
     * reporting enabled and the socket-count download call.
     */
    private void startHttpDownload() {
        final DownloadTestConfig download = createHttpDownloadRequest();

        long downloadDuration = download.measureLength;
        this.totalDuration = downloadDuration;
        this.expectedSamples = (int) (downloadDuration / download.reportingInterval);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpeedtestManager.this.engine = new SpeedtestEngine(SpeedtestManager.this, SpeedtestManager.this.context);
                SpeedtestManager.this.engine.initialize();
                SpeedtestManager.this.engine.setReportingEnabled(true);
                SpeedtestManager.this.engine.startDownloadTest(download, SpeedtestManager.this.result.DownloadTest.MeasurementType, false, TestTrigger.Manual);
            }
        }, 500L);
    }

    /**
     * Estimates 7000 / 200 = 35 samples and starts the file upload engine 500 ms later, with
     * reporting left unchanged.
     */
    private void startTcpUpload() {
        final FileUploadTestConfig upload = createTcpUploadRequest();

        long uploadDuration = upload.measureDuration;
        this.totalDuration = uploadDuration;
        this.expectedSamples = (int) (uploadDuration / upload.reportingInterval);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpeedtestManager.this.engine = new SpeedtestEngine(SpeedtestManager.this, SpeedtestManager.this.context);
                SpeedtestManager.this.engine.initialize();
                SpeedtestManager.this.engine.startFileUploadTest(upload, SpeedtestManager.this.result.UploadTest.MeasurementType, false, TestTrigger.Manual);
            }
        }, 500L);
    }

    /**
     * Uses the socket-count upload call with reporting enabled, after the same 500 ms delay as the
     * other transfer phases.
     */
    private void startHttpUpload() {
        final UploadTestConfig upload = createHttpUploadRequest();

        long uploadDuration = upload.measureLength;
        this.totalDuration = uploadDuration;
        this.expectedSamples = (int) (uploadDuration / upload.reportingInterval);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpeedtestManager.this.engine = new SpeedtestEngine(SpeedtestManager.this, SpeedtestManager.this.context);
                SpeedtestManager.this.engine.initialize();
                SpeedtestManager.this.engine.setReportingEnabled(true);
                SpeedtestManager.this.engine.startUploadTest(upload, SpeedtestManager.this.result.UploadTest.MeasurementType, false, TestTrigger.Manual);
            }
        }, 500L);
    }

    /**
     * Stores the run only when a result exists and sendQuestionnaire was set for this run. The
     * answers and the normalized questionnaire name are attached just before storing, so answers
     * added during the run are included.
     */
    private void saveResults() {
        if ((this.result == null) || (!this.sendQuestionnaire)) {
            return;
        }

        // The array keeps insertion order, which matches the 1-based numbers given by addQuestion.
        this.result.QuestionAnswerList = ((QuestionAnswer[]) this.questionAnswers.toArray(new QuestionAnswer[this.questionAnswers.size()]));

        this.result.QuestionnaireName = StringUtils.normalize(this.questionnaireName);

        // The entry always goes to the ST table. A second copy goes to the stats database only
        // when the config enables it.
        InsightCore.getDatabaseHelper().addEntry(DatabaseTable.ST, this.result);
        if (InsightCore.getInsightConfig().isStatsDatabaseEnabled())
            InsightCore.getStatsDatabase().addSpeedtestResult(this.result);
    }

    /**
     * The per-phase handler runs first, so the measurement is copied into the result before any
     * end snapshot, save or final status. Only upload END counts as completion; ABORTED and ERROR
     * end the run from any phase.
     */
    private void onTestEvent(TestType test, EngineState state) {
        if (test == TestType.TEST_TCPPING) {
            onPingState(state);
        } else if (test == TestType.TEST_TCPDOWNLOAD) {
            onDownloadState(state);
        } else if (test == TestType.TEST_TCPUPLOAD) {
            onUploadState(state);
        }
        // Upload END collects end info and saves, then marks the run finished. onUploadState has
        // already posted UP_END, so the listener sees UP_END before FINISH.
        if ((test == TestType.TEST_TCPUPLOAD) && (state == EngineState.END)) {
            collectEndInfo();
            saveResults();

            notifyStatus(SpeedtestStatus.FINISH);
            this.running = false;
            this.engine.stop();

        } else if (state == EngineState.ABORTED) {
            notifyStatus(SpeedtestStatus.ABORTED);
            this.running = false;
            this.engine.stop();
        } else if (state == EngineState.ERROR) {
            collectEndInfo();
            saveResults();

            notifyStatus(SpeedtestStatus.ERROR);
            this.running = false;
            this.engine.stop();
        }
    }

    /**
     * CONNECT posts PING_INIT and RUN posts PING_RUN. END and ERROR both copy the engine's latency
     * measurement, if it has the right type, but only END moves on to the download phase.
     */
    private void onPingState(EngineState state) {
        if (state == EngineState.CONNECT) {
            notifyStatus(SpeedtestStatus.PING_INIT);
        } else if (state == EngineState.RUN) {
            // SpeedtestEndState records how far the run got. For ping it is set at RUN, while the
            // download and upload handlers set it at CONNECT.
            this.result.SpeedtestEndState = SpeedtestStage.LatencyTestStart;
            notifyStatus(SpeedtestStatus.PING_RUN);
        } else if ((state == EngineState.END) || (state == EngineState.ERROR)) {

            LatencyMeasurement source;

            MeasurementResult measurement = this.engine.getResult();
            if (measurement instanceof LatencyMeasurement) {
                try {
                    // A clone is used so the stored result does not read from the engine's own
                    // object. If cloning is not supported, the engine's object is used directly.
                    source = (LatencyMeasurement) measurement.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    source = (LatencyMeasurement) measurement;
                }

                LatencyTestResult dest = this.result.LatencyTest;

                dest.TimeInfoOnStart = source.TimeInfoOnStart;
                // TimestampOnStart is read from the copied time info, so a null TimeInfoOnStart in
                // the measurement would fail at this step.
                dest.TimestampOnStart = dest.TimeInfoOnStart.TimestampTableau;
                dest.BatteryInfoOnStart = source.BatteryInfoOnStart;
                dest.LocationInfoOnStart = source.LocationInfoOnStart;
                dest.MemoryInfoOnStart = source.MemoryInfoOnStart;
                dest.RadioInfoOnStart = source.RadioInfoOnStart;
                dest.TrafficInfoOnStart = source.TrafficInfoOnStart;
                dest.WifiInfoOnStart = source.WifiInfoOnStart;
                dest.TimeInfoOnEnd = source.TimeInfoOnEnd;
                dest.TimestampOnEnd = dest.TimeInfoOnEnd.TimestampTableau;
                dest.BatteryInfoOnEnd = source.BatteryInfoOnEnd;
                dest.LocationInfoOnEnd = source.LocationInfoOnEnd;
                dest.MemoryInfoOnEnd = source.MemoryInfoOnEnd;
                dest.RadioInfoOnEnd = source.RadioInfoOnEnd;
                dest.TrafficInfoOnEnd = source.TrafficInfoOnEnd;
                dest.WifiInfoOnEnd = source.WifiInfoOnEnd;

                dest.RatShare2G = source.RatShare2G;
                dest.RatShare3G = source.RatShare3G;
                dest.RatShare4G = source.RatShare4G;
                dest.RatShare4G5G = source.RatShare4G5G;
                dest.RatShare5GSA = source.RatShare5GSA;
                dest.RatShareWiFi = source.RatShareWiFi;
                dest.RatShareUnknown = source.RatShareUnknown;

                dest.Server = source.Server;
                dest.IpVersion = source.IpVersion;
                dest.MeasurementType = source.MeasurementType;
                dest.Jitter = source.Jitter;

                // The four RTT statistics go through ValueConverter, while the transfer handlers
                // copy their Min, Max, Avg and Med values as they are.
                dest.RttMin = ValueConverter.convert(source.MinValue);
                this.result.LatencyTest.RttMax = ValueConverter.convert(source.MaxValue);
                this.result.LatencyTest.RttAvg = ValueConverter.convert(source.AvgValue);
                this.result.LatencyTest.RttMed = ValueConverter.convert(source.MedValue);

                dest.MeasurementPointsLatency = source.MeasurementPoints;
                dest.Success = source.Success;

                notifyLatencyResult(dest);
            }

            // ERROR skips this block, so the chain stops here and onTestEvent handles the save and
            // the ERROR status.
            if (state == EngineState.END) {
                notifyStatus(SpeedtestStatus.PING_END);
                this.result.SpeedtestEndState = SpeedtestStage.LatencyTestEnd;
                // The ping engine is stopped before the download phase creates its own engine.
                // That phase starts its engine 500 ms after this call.
                this.engine.stop();
                startDownloadTest();
            }
        }
    }

    /**
     * Same structure as onPingState but for TransferMeasurement. The result is copied on END or
     * ERROR, and the upload phase starts only on END.
     */
    private void onDownloadState(EngineState state) {
        if (state == EngineState.CONNECT) {
            this.result.SpeedtestEndState = SpeedtestStage.DownloadTestStart;
            notifyStatus(SpeedtestStatus.DOWN_INIT);
        } else if (state == EngineState.RUN) {
            notifyStatus(SpeedtestStatus.DOWN_RUN);
        } else if ((state == EngineState.END) || (state == EngineState.ERROR)) {
            MeasurementResult measurement = this.engine.getResult();
            TransferMeasurement source;
            if (measurement instanceof TransferMeasurement) {
                try {
                    source = (TransferMeasurement) measurement.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    source = (TransferMeasurement) measurement;
                }

                DownloadTestResult dest = this.result.DownloadTest;

                dest.TimeInfoOnStart = source.TimeInfoOnStart;
                dest.TimestampOnStart = dest.TimeInfoOnStart.TimestampTableau;
                dest.BatteryInfoOnStart = source.BatteryInfoOnStart;
                dest.LocationInfoOnStart = source.LocationInfoOnStart;
                dest.MemoryInfoOnStart = source.MemoryInfoOnStart;
                dest.RadioInfoOnStart = source.RadioInfoOnStart;
                dest.TrafficInfoOnStart = source.TrafficInfoOnStart;
                dest.WifiInfoOnStart = source.WifiInfoOnStart;
                dest.TimeInfoOnEnd = source.TimeInfoOnEnd;
                dest.TimestampOnEnd = dest.TimeInfoOnEnd.TimestampTableau;
                dest.BatteryInfoOnEnd = source.BatteryInfoOnEnd;
                dest.LocationInfoOnEnd = source.LocationInfoOnEnd;
                dest.MemoryInfoOnEnd = source.MemoryInfoOnEnd;
                dest.RadioInfoOnEnd = source.RadioInfoOnEnd;
                dest.TrafficInfoOnEnd = source.TrafficInfoOnEnd;
                dest.WifiInfoOnEnd = source.WifiInfoOnEnd;

                dest.RatShare2G = source.RatShare2G;
                dest.RatShare3G = source.RatShare3G;
                dest.RatShare4G = source.RatShare4G;
                dest.RatShare5GSA = source.RatShare5GSA;
                dest.RatShare4G5G = source.RatShare4G5G;
                dest.RatShareWiFi = source.RatShareWiFi;
                dest.RatShareUnknown = source.RatShareUnknown;

                dest.Server = source.Server;
                dest.IpVersion = source.IpVersion;
                dest.MeasurementType = source.MeasurementType;

                dest.MinValue = source.MinValue;
                dest.MaxValue = source.MaxValue;
                dest.AvgValue = source.AvgValue;
                dest.MedValue = source.MedValue;

                dest.MeasurementPointsDownload = source.MeasurementPoints;
                dest.Success = source.Success;

                notifyDownloadResult(dest);
            }
            // Posts DOWN_END before the upload phase starts, so the status order the listener sees
            // is DOWN_END, then UP_INIT.
            if (state == EngineState.END) {
                notifyStatus(SpeedtestStatus.DOWN_END);
                this.result.SpeedtestEndState = SpeedtestStage.DownloadTestEnd;
                this.engine.stop();

                startUploadTest();
            }
        }
    }

    /**
     * The upload END branch starts no further phase. onTestEvent then completes the run right
     * after this method returns.
     */
    private void onUploadState(EngineState state) {
        if (state == EngineState.CONNECT) {
            this.result.SpeedtestEndState = SpeedtestStage.UploadTestStart;
            notifyStatus(SpeedtestStatus.UP_INIT);
        } else if (state == EngineState.RUN) {
            notifyStatus(SpeedtestStatus.UP_RUN);
        } else if ((state == EngineState.END) || (state == EngineState.ERROR)) {

            TransferMeasurement source;

            MeasurementResult measurement = this.engine.getResult();
            if (measurement instanceof TransferMeasurement) {
                try {
                    source = (TransferMeasurement) measurement.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    source = (TransferMeasurement) measurement;
                }

                UploadTestResult dest = this.result.UploadTest;

                dest.TimeInfoOnStart = source.TimeInfoOnStart;
                dest.TimestampOnStart = dest.TimeInfoOnStart.TimestampTableau;
                dest.BatteryInfoOnStart = source.BatteryInfoOnStart;
                dest.LocationInfoOnStart = source.LocationInfoOnStart;
                dest.MemoryInfoOnStart = source.MemoryInfoOnStart;
                dest.RadioInfoOnStart = source.RadioInfoOnStart;
                dest.TrafficInfoOnStart = source.TrafficInfoOnStart;
                dest.WifiInfoOnStart = source.WifiInfoOnStart;
                dest.TimeInfoOnEnd = source.TimeInfoOnEnd;
                dest.TimestampOnEnd = dest.TimeInfoOnEnd.TimestampTableau;
                dest.BatteryInfoOnEnd = source.BatteryInfoOnEnd;
                dest.LocationInfoOnEnd = source.LocationInfoOnEnd;
                dest.MemoryInfoOnEnd = source.MemoryInfoOnEnd;
                dest.RadioInfoOnEnd = source.RadioInfoOnEnd;
                dest.TrafficInfoOnEnd = source.TrafficInfoOnEnd;
                dest.WifiInfoOnEnd = source.WifiInfoOnEnd;

                dest.RatShare2G = source.RatShare2G;
                dest.RatShare3G = source.RatShare3G;
                dest.RatShare4G = source.RatShare4G;
                dest.RatShare5GSA = source.RatShare5GSA;
                dest.RatShare4G5G = source.RatShare4G5G;
                dest.RatShareWiFi = source.RatShareWiFi;
                dest.RatShareUnknown = source.RatShareUnknown;

                dest.Server = source.Server;
                dest.IpVersion = source.IpVersion;
                dest.MeasurementType = source.MeasurementType;

                dest.MinValue = source.MinValue;
                dest.MaxValue = source.MaxValue;
                dest.AvgValue = source.AvgValue;
                dest.MedValue = source.MedValue;

                dest.MeasurementPointsUpload = source.MeasurementPoints;
                dest.Success = source.Success;
                notifyUploadResult(dest);
            }
            if (state == EngineState.END) {
                notifyStatus(SpeedtestStatus.UP_END);
                this.result.SpeedtestEndState = SpeedtestStage.UploadTestEnd;
                // On upload END, onTestEvent calls stop on the same engine again after this.
                this.engine.stop();
            }
        }
    }

    /**
     * Each status is posted rather than delivered inline, so the listener always gets it on the
     * main thread and after any callbacks posted earlier.
     */
    private void notifyStatus(final SpeedtestStatus status) {
        if (this.listener != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    SpeedtestManager.this.listener.onStatusChanged(status);
                }
            });
    }

    /**
     * Passes the live LatencyTest sub-result, not a copy, so the listener sees the same object
     * that is later saved.
     */
    private void notifyLatencyResult(final LatencyTestResult result) {
        if (this.listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    SpeedtestManager.this.listener.onLatencyResult(result);
                }
            });
        }
    }

    private void notifyDownloadResult(final DownloadTestResult result) {
        if (this.listener != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    SpeedtestManager.this.listener.onDownloadResult(result);
                }
            });
    }

    private void notifyUploadResult(final UploadTestResult result) {
        if (this.listener != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    SpeedtestManager.this.listener.onUploadResult(result);
                }
            });
    }

    /**
     * Returns a clone of the current run's result. If cloning throws, the trace is printed and the
     * live object is returned instead.
     */
    public SpeedtestResult getResultCopy() {
        try {
            return (SpeedtestResult) this.result.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return this.result;
    }

    /**
     * Kept only for API compatibility; it does nothing.
     */
    @Deprecated
    public void releaseResources() {
    }

    /**
     * Does nothing. stopEngine is the call that cancels a running phase.
     */
    @Deprecated
    public void cancelTests() {
    }

    public void setQuestionnaireName(String questionnaireName) {
        this.questionnaireName = questionnaireName;
    }

    /**
     * Answers are numbered from 1 by list position, e.g. after two answers the next one gets 3.
     * startSpeedtest clears the list, so answers added before a run starts are discarded.
     */
    public void addQuestion(String answer) {
        this.questionAnswers.add(new QuestionAnswer(this.questionAnswers.size() + 1, answer));
    }

    /**
     * Only stores the flag for isLegacyMode; the test flow in this class does not branch on it.
     */
    @Deprecated
    public void setLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    @Deprecated
    public boolean isLegacyMode() {
        return this.legacyMode;
    }

    /**
     * Takes the ICMP, file-download and file-upload choices from the config and always asks for
     * the result to be saved.
     */
    public void startDefault() {
        startSpeedtest(InsightCore.getInsightConfig().isSpeedtestIcmpPing(), InsightCore.getInsightConfig().isSpeedtestFileDownload(), InsightCore.getInsightConfig().isSpeedtestFileUpload(), true);
    }

    /**
     * Sets up a run: config values, flags, a cleared answer list and a new result with start
     * snapshots, then the ping phase. Phases then chain by themselves through engine callbacks
     * until FINISH, ABORTED or ERROR.
     */
    public void startSpeedtest(boolean useIcmp, boolean useHttpDownload, boolean useHttpUpload, boolean sendQuestionnaire) {
        // Returns without error while a run is active, so a second start during a test is ignored,
        // not queued.
        if (this.running) {
            return;
        }

        this.socketCount = InsightCore.getInsightConfig().getSpeedtestSocketCount();

        this.pingIps = InsightCore.getInsightConfig().getSpeedtestPingServers();
        this.downloadIps = InsightCore.getInsightConfig().getSpeedtestDownloadServers();
        this.uploadIps = InsightCore.getInsightConfig().getSpeedtestUploadServers();
        this.pingCount = InsightCore.getInsightConfig().getSpeedtestPingCount();

        this.useIcmp = useIcmp;
        this.useHttpDownload = useHttpDownload;
        this.useHttpUpload = useHttpUpload;
        this.sendQuestionnaire = sendQuestionnaire;

        resetQuestions();

        // Set before any engine is created, so an immediate second call is already blocked.
        this.running = true;

        this.result = new SpeedtestResult(this.configToken, this.networkInfo.getClientId());

        collectStartInfo();

        // Port 20000 in the config selects TCP20000 for all three phases; any other port selects
        // HTTP. The file flags below then override download and upload separately.
        SpeedtestMeasurementType measurementType = SpeedtestMeasurementType.HTTP;
        if (InsightCore.getInsightConfig().getSpeedtestPort() == 20000) {
            measurementType = SpeedtestMeasurementType.TCP20000;
        }

        this.result.LatencyTest.MeasurementType = measurementType;

        this.result.DownloadTest.MeasurementType = measurementType;
        this.result.UploadTest.MeasurementType = measurementType;

        if (this.useHttpDownload) {
            this.result.DownloadTest.MeasurementType = SpeedtestMeasurementType.HTTP_FILE_DOWNLOAD;
        }
        if (this.useHttpUpload) {
            this.result.UploadTest.MeasurementType = SpeedtestMeasurementType.HTTP_FILE_UPLOAD;
        }

        // The run starts at this stage. Phase handlers advance it, so a failed run keeps the last
        // stage it reached.
        this.result.SpeedtestEndState = SpeedtestStage.ConnectingToControlServer;

        startTests();
    }

    /**
     * Cancels the engine of the current phase, if one exists. The outcome arrives through
     * onEngineState like any other state change.
     */
    public void stopEngine() {
        if (this.engine != null) {
            this.engine.cancel();
        }
    }

    /**
     * A null or empty array leaves that server unchanged, so an override, once set, cannot be
     * cleared through this method. The arrays are stored as given.
     */
    public void setServers(String[] pingServer, String[] downloadServer, String[] uploadServer) {
        if ((pingServer != null) && (pingServer.length > 0)) {
            this.pingServer = new TestServer();
            this.pingServer.ips = pingServer;
        }

        if ((downloadServer != null) && (downloadServer.length > 0)) {
            this.downloadServer = new TestServer();
            this.downloadServer.ips = downloadServer;
        }

        if ((uploadServer != null) && (uploadServer.length > 0)) {
            this.uploadServer = new TestServer();
            this.uploadServer.ips = uploadServer;
        }
    }

    public boolean isRadioEnabled() {
        return InsightCore.getRadioController().isRadioEnabled();
    }

    /**
     * Forwards throughput samples to the listener on the main thread, keeping their order.
     */
    @Override
    public void onSample(final float rate, final long elapsedTime) {
        if (this.listener != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    SpeedtestManager.this.listener.onSample(rate, elapsedTime);
                }
            });
    }

    /**
     * Idle samples are dropped and never reach the listener.
     */
    @Override
    public void onIdleSample(float rate, long elapsedTime) {
    }

    /**
     * Forwards per-ping RTT and lost-packet counts to the listener on the main thread.
     */
    @Override
    public void onProgress(final float rttMs, final int lostPackets) {
        if (this.listener != null)
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    SpeedtestManager.this.listener.onProgress(rttMs, lostPackets);
                }
            });
    }

    /**
     * The state info and expected length are ignored. Routing depends only on currentTest, which
     * is set before each engine starts.
     */
    @Override
    public void onEngineState(EngineState state, EngineStateInfo info, long expectedLengthOfActiveTest) {
        onTestEvent(this.currentTest, state);
    }

    /**
     * Error samples are ignored. Failures reach the run only through the ERROR engine state.
     */
    @Override
    public void onErrorSample(float rate, String errorMessage, int type, int code) {
    }
}
