/*
 * Runs one progressive video playback test through MediaPlayer and turns its callbacks into
 * quality figures. startPlayback resolves the host and starts async preparation. onPrepared starts
 * muted playback and the 500 ms position poller. onInfo and onBufferingUpdate record first-frame,
 * buffering and underrun data. onError maps failure codes and funnels into onCompletion, as does
 * stopPlayback. onCompletion releases the player, derives startup, buffer-ready and bitrate
 * figures, reads codec metadata when a network is up, and reports the final status to the listener
 * once. The getters and getParamsString expose the results afterwards.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;

final class VideoQoSPlayer extends VideoTestBase implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    private MediaPlayer player;

    // Polls the playback position every 500 ms while the test is running.
    private Runnable stallDetector = new Runnable() {
        // Makes sure the position-based first-frame correction runs only once per test.
        private boolean startupRecorded = false;

        @Override
        public final void run() {
            MediaPlayer mediaPlayer = VideoQoSPlayer.this.player;
            if (mediaPlayer == null || !VideoQoSPlayer.this.running) {
                return;
            }
            try {
                int currentPosition = mediaPlayer.getCurrentPosition();
                // Back-dates playback start by the position already reached. Example: totalLatency
                // 10000, now 10900, position 500 gives an estimated start of 10400 and a latency
                // of 400. That replaces a recorded 150, since the latency and firstFrameClock are
                // only ever raised here.
                if (!this.startupRecorded && currentPosition != 0) {
                    this.startupRecorded = true;
                    long elapsedRealtime = SystemClock.elapsedRealtime() - ((long) currentPosition);
                    long seconds = TimeUtils.toSeconds(System.currentTimeMillis() - ((long) currentPosition));
                    if (elapsedRealtime - VideoQoSPlayer.this.totalLatency > ((long) VideoQoSPlayer.this.firstFrameLatency)) {
                        VideoQoSPlayer.this.firstFrameLatency = (int) (elapsedRealtime - VideoQoSPlayer.this.totalLatency);
                    }
                    if (seconds > VideoQoSPlayer.this.firstFrameClock) {
                        VideoQoSPlayer.this.firstFrameClock = seconds;
                    }
                }
                // Reports every poll position to the base class, then remembers it and reposts
                // itself. The loop ends when the player is gone or running is false.
                VideoQoSPlayer.this.onPosition((long) currentPosition);
                VideoQoSPlayer.this.lastPosition = (long) currentPosition;
                VideoQoSPlayer.this.handler.postDelayed(this, 500);
            } catch (Exception e) {
                // Any failure while polling, such as calling a released player, stops the poller
                // for good.
                VideoQoSPlayer videoQoSPlayer = VideoQoSPlayer.this;
                videoQoSPlayer.cancel(videoQoSPlayer.stallDetector);
                Logger2.log(LogLevel.WARNING.value, "TTQoSVideoPlayer", "Ex in stall detector.", e);
            }
        }
    };
    private final String videoConfigId;
    private final String videoUrl;
    /**
     * Metric fields start at sentinel values; the getters return them unchanged when no callback
     * ever filled them in.
     */
    private int firstFrameLatency = Defaults.unsetInt();
    private double bitrate = -32768.0d;
    private int prepareTime = Defaults.unsetInt();
    private int bufferingUpdates = Defaults.unsetInt();
    private int bufferReadyTime = Defaults.unsetInt();
    private long errorTimestamp = -16384;
    private int errorType = Defaults.unavailableInt();
    private int errorDetail = Defaults.unavailableInt();
    private String hostName = Defaults.unsetString();
    private String hostAddress = Defaults.unsetString();

    @Override
    final boolean isPlaybackStalled(long currentPlaybackPosition) {
        // Always reports no stall.
        return false;
    }

    VideoQoSPlayer(Context context, String videoMp4Url, VideoTestConfig ttQoSVideoConfig, VideoTestBase.VideoTestListener listener) {
        super(context, ttQoSVideoConfig, listener);
        this.videoUrl = videoMp4Url;
        this.videoConfigId = ttQoSVideoConfig.getId();
    }

    private boolean resolveHost(String videoUrl) {
        try {
            // Resolves the URL's host before playback so DNS failure is reported on its own. It
            // fills hostName and hostAddress, which getHostKey joins.
            InetAddress byName = InetAddress.getByName(new URL(videoUrl).getHost());
            this.hostAddress = byName.getHostAddress();
            this.hostName = byName.getHostName();
            return true;
        } catch (Exception e) {
            Logger2.log(LogLevel.WARNING.value, "TTQoSVideoPlayer", "Cannot get host for video test.", e);
            return false;
        }
    }

    @Override
    final void stopPlayback() {
        Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "Video test shut down - " + this.status, null);
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null && this.running) {
            this.running = false;
            mediaPlayer.stop();
        }
        onCompletion(this.player);
    }

    @Override
    final void startPlayback() {
        try {
            this.player = new MediaPlayer();
            this.player.setVolume(0.0f, 0.0f);
            this.player.setOnPreparedListener(this);
            this.player.setOnVideoSizeChangedListener(this);
            this.player.setOnBufferingUpdateListener(this);
            this.player.setOnCompletionListener(this);
            this.player.setOnErrorListener(this);
            this.player.setOnInfoListener(this);
            // On DNS failure the listener gets DNS_ERROR right away and no data source is set.
            if (!resolveHost(this.videoUrl)) {
                this.listener.onTestFinished(ErrorCode.DNS_ERROR.getCode());
                return;
            }
            // Both start clocks are captured before setDataSource. prepareTime measures from
            // playStart, and bufferDurationClock measures from startClock.
            this.startClock = ClockUtils.now(true, this.clockSource, this.clockOffset);
            this.playStart = SystemClock.elapsedRealtime();
            this.player.setDataSource(this.videoUrl);
            // Preparation is skipped once an error has marked playback failed.
            if (!this.playbackFailed) {
                this.player.prepareAsync();
            }
        } catch (IOException e) {
            Logger2.log(LogLevel.WARNING.value, "TTQoSVideoPlayer", "VideoTest Init Error - Network not available", e);
            this.listener.onTestFinished(ErrorCode.UNABLE_TO_START.getCode());
        } catch (IllegalStateException e) {
            Logger2.log(LogLevel.WARNING.value, "TTQoSVideoPlayer", "VideoTest Init Error - IllegalState", e);
            this.listener.onTestFinished(ErrorCode.MEDIA_INVALID_STATE.getCode());
        } catch (Exception e) {
            Logger2.log(LogLevel.ERROR.value, "TTQoSVideoPlayer", "VideoTest Init Error", e);
            this.listener.onTestFinished(ErrorCode.ERROR.getCode());
        }
    }

    public final void onPrepared(MediaPlayer mp) {
        // prepareTime covers data source plus preparation. Example: playStart 5000 and prepared at
        // 5300 give 300.
        this.prepareTime = (int) (SystemClock.elapsedRealtime() - this.playStart);
        if (!this.running) {
            this.durationMs = this.player.getDuration();
            schedule(this.stallDetector);
            // totalLatency marks the instant start() was called. onInfo only trusts a
            // rendering-start event once this is positive.
            this.totalLatency = SystemClock.elapsedRealtime();
            this.player.start();
            this.firstFrameTime = SystemClock.elapsedRealtime();
            // This first estimate is just the time start() took. onInfo's rendering-start event
            // and the poller can later replace it with a later value.
            this.firstFrameLatency = (int) (this.firstFrameTime - this.totalLatency);
            this.firstFrameClock = TimeUtils.toSeconds(System.currentTimeMillis());
            Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "Video Playback STARTED", null);
        }
    }

    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Only rising percentages count, so repeats and drops neither bump bufferingUpdates nor
        // move bufferEndClock.
        if (percent > this.bufferPercent) {
            Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "BUFFERING UPDATE: " + percent, null);
            this.bufferPercent = percent;
            this.bufferEndClock = ClockUtils.now(true, this.clockSource, this.clockOffset);
            // The first counted update turns the unset sentinel into 0, so after one update the
            // count is 1, not sentinel plus one.
            if (this.bufferingUpdates == Defaults.unsetInt()) {
                this.bufferingUpdates = 0;
            }
            this.bufferingUpdates++;
            // Hitting 100 fixes bufferFullTime, which onCompletion uses for bufferReadyTime.
            if (percent == 100) {
                this.bufferFullTime = SystemClock.elapsedRealtime();
            }
        }
    }

    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "onVideoSizeChanged " + width + ", " + height, null);
        // A zero dimension is stored as unset instead of 0.
        if (width == 0) {
            this.videoWidth = Defaults.unsetInt();
        } else {
            this.videoWidth = width;
        }
        if (height == 0) {
            this.videoHeight = Defaults.unsetInt();
        } else {
            this.videoHeight = height;
        }
    }

    final String getHostKey() {
        return TimeUtils.join(new String[]{this.hostName, this.hostAddress});
    }

    final int getFirstFrameLatency() {
        return this.firstFrameLatency;
    }

    final double getBitrate() {
        return this.bitrate;
    }

    final int getPrepareTime() {
        return this.prepareTime;
    }

    final int getBufferingUpdates() {
        return this.bufferingUpdates;
    }

    final int getBufferReadyTime() {
        return this.bufferReadyTime;
    }

    final String getErrorSummary() {
        int type = this.errorType;
        long timestamp = this.errorTimestamp;
        // Returns the empty-result marker only when type, timestamp and detail all equal the
        // unavailable value; otherwise it formats them as [[timestamp,type,detail]].
        if (type == timestamp && type == this.errorDetail && type == Defaults.unavailableInt()) {
            return Defaults.emptyResultString();
        }
        Object[] objArr = new Object[3];
        objArr[0] = Long.valueOf(timestamp);
        objArr[1] = Integer.valueOf(this.errorType);
        objArr[2] = Integer.valueOf(this.errorDetail);
        return String.format(Locale.ENGLISH, "[[%d,%d,%d]]", objArr);
    }

    /**
     * One buffering stall: its start in seconds, from TimeUtils.toSeconds, and its length in
     * milliseconds.
     */
    static final class BufferUnderrunEvent {
        private final int durationMs;
        private final long timestamp;

        BufferUnderrunEvent(long timestamp, int duration) {
            this.timestamp = timestamp;
            this.durationMs = duration;
        }

        @Override
        public final String toString() {
            Object[] objArr = new Object[2];
            objArr[0] = Long.valueOf(this.timestamp);
            objArr[1] = Integer.valueOf(this.durationMs);
            return String.format(Locale.ENGLISH, "[%d,%d]", objArr);
        }
    }

    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long currentTimeMillis = System.currentTimeMillis();
        Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "ON INFO - " + what + " " + extra, null);
        // Per the log lines, 3 is rendering start, 701 buffering start and 702 buffering end. Any
        // other code returns false as unhandled.
        if (what != 3) {
            if (what == 701) {
                // A second start while already buffering is ignored, so the first start time of a
                // stall is kept.
                if (this.player.getCurrentPosition() >= 0 && !this.buffering) {
                    this.buffering = true;
                    this.underrunStartTime = currentTimeMillis;
                    this.underrunStart = elapsedRealtime;
                    Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "START BUFFERING", null);
                }
            } else if (what != 702) {
                return false;
            } else {
                // An end without a matching start records nothing. After recording, the start
                // fields go back to their sentinels for the next stall.
                if (this.buffering) {
                    BufferUnderrunEvent bufferUnderrunEvent = new BufferUnderrunEvent(TimeUtils.toSeconds(this.underrunStartTime), (int) (elapsedRealtime - this.underrunStart));
                    this.underrunStart = 0;
                    this.underrunStartTime = -16384L;
                    this.underrunEvents.add(bufferUnderrunEvent);
                    Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "STARTING PLAYBACK AFTER BUFFER UNDERRUN: " + bufferUnderrunEvent.toString(), null);
                    this.buffering = false;
                }
            }
        } else if (this.totalLatency > 0) {
            this.firstFrameTime = elapsedRealtime;
            this.firstFrameClock = TimeUtils.toSeconds(currentTimeMillis);
            this.firstFrameLatency = (int) (this.firstFrameTime - this.totalLatency);
            Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "FIRST FRAME UPDATED - RENDERING_START", null);
        }
        return true;
    }

    // Maps MediaPlayer error and extra codes to compact report codes.
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        int code;
        // playbackFailed stops startPlayback from calling prepareAsync if the error arrives before
        // then.
        this.playbackFailed = true;
        this.errorTimestamp = TimeUtils.toSeconds(System.currentTimeMillis());
        // The type code maps what=100 to 1, what=200 to 2, and everything else, including 1, to 0.
        if (what != 1) {
            code = what != 100 ? what != 200 ? 0 : 2 : 1;
        } else {
            code = 0;
        }
        this.errorType = code;
        // The detail code maps extra=-1010 to 3, -1007 to 2, -1004 to 1, -110 to 4 and
        // Integer.MIN_VALUE to 5; any other extra gives 0.
        if (extra != -2147483648) {
            if (extra == -1010) {
                code = 3;
            } else if (extra == -1007) {
                code = 2;
            } else if (extra == -1004) {
                code = 1;
            } else if (extra != -110) {
                code = 0;
            } else {
                code = 4;
            }
        } else {
            code = 5;
        }
        this.errorDetail = code;
        this.status = ErrorCode.ERROR.getCode();
        // Finishes the test directly. Returning true marks the error as handled, so MediaPlayer
        // does not call onCompletion a second time.
        onCompletion(this.player);
        return true;
    }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The poller is cancelled before the player is released, so it cannot touch a released
            // player.
            cancel(this.stallDetector);
            Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "ON COMPLETION", null);
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                this.player = null;
            } catch (Exception e) {
                // Even if stop, reset or release throws, the reference is dropped, so later calls
                // see no player.
                this.player = null;
            }
            // UNKNOWN_STATUS ends here without notifying the listener.
            if (this.status == ErrorCode.UNKNOWN_STATUS.getCode()) {
                Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "RETURN ON UNKNOWN STATUS", null);
                return;
            }
            if (this.firstBufferPercent == Defaults.unsetInt()) {
                this.firstBufferPercent = 0;
            }
            // A firstFrameClock of 0 or less means playback never started. The status becomes
            // UNABLE_TO_START unless an error was already recorded.
            if (this.firstFrameClock <= 0) {
                if (this.status != ErrorCode.ERROR.getCode()) {
                    this.status = ErrorCode.UNABLE_TO_START.getCode();
                }
            } else {
                this.playTimeMs = (int) (elapsedRealtime - this.firstFrameTime);
                // startupTimeMs adds preparation to first-frame latency. Example: 300 + 200 gives
                // 500. If the buffer filled 1500 ms after the first frame, bufferReadyTime is 1500
                // + 500 = 2000.
                this.startupTimeMs = this.prepareTime + this.firstFrameLatency;
                if (this.bufferFullTime != -32768L) {
                    this.bufferReadyTime = (int) (this.bufferFullTime - this.firstFrameTime + ((long) this.startupTimeMs));
                }
                long bufferEnd = this.bufferEndClock;
                if (bufferEnd > 0 && this.startClock > 0) {
                    this.bufferDurationClock = bufferEnd - this.startClock;
                }
                if (this.bufferReadyTime > 0 && this.bufferDurationClock > 0) {
                    // Bitrate is clock-based buffer duration over buffer-ready time, times 8.
                    // Example: 2000 / 4000 * 8 gives 4.0. It stays at its sentinel unless both
                    // inputs are positive.
                    this.bitrate = (((double) this.bufferDurationClock) / ((double) this.bufferReadyTime)) * 8.0d;
                }
                try {
                    // Metadata is read only for tests that did not end in a connectivity change, a
                    // timeout or an error.
                    if (!(this.status == ErrorCode.VIDEO_CONNECTIVITY_CHANGE.getCode() || this.status == ErrorCode.TIMEOUT.getCode() || this.status == ErrorCode.ERROR.getCode())) {
                        NetworkInfo2 networkInfo = NetworkUtils.getNetworkInfo(this.context);
                        // With neither Wi-Fi nor mobile connected, the status becomes
                        // CONNECTIVITY_ISSUE and no metadata is fetched.
                        if (!TimeUtils.isWifiConnected(networkInfo) && !TimeUtils.isMobileConnected(networkInfo)) {
                            if (this.status != ErrorCode.TIMEOUT.getCode()) {
                                this.status = ErrorCode.CONNECTIVITY_ISSUE.getCode();
                            }
                        } else {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(this.videoUrl, Collections.emptyMap());
                            String extractMetadata = mediaMetadataRetriever.extractMetadata(20);
                            if (extractMetadata != null) {
                                this.durationSeconds = Double.parseDouble(extractMetadata) / 1000.0d;
                            }
                            mediaMetadataRetriever.release();
                            MediaExtractor mediaExtractor = new MediaExtractor();
                            mediaExtractor.setDataSource(this.videoUrl);
                            // Only track 0 is inspected for mime type, profile, level and frame
                            // rate.
                            if (mediaExtractor.getTrackCount() > 0) {
                                MediaFormat trackFormat = mediaExtractor.getTrackFormat(0);
                                if (trackFormat.containsKey("mime")) {
                                    this.mimeType = trackFormat.getString("mime");
                                }
                                int codecType = Defaults.unavailableInt();
                                int sdkInt = Build.VERSION.SDK_INT;
                                // The codec type is found only on API 21 and above; below that,
                                // level lookup gets the unavailable value.
                                if (sdkInt >= 21) {
                                    codecType = CodecUtils.codecTypeForMime(this.mimeType);
                                    if (trackFormat.containsKey("profile")) {
                                        this.profile = CodecUtils.profileName(codecType, trackFormat.getInteger("profile"));
                                    }
                                }
                                if (sdkInt > 22 && trackFormat.containsKey("level")) {
                                    this.level = CodecUtils.levelName(codecType, trackFormat.getInteger("level"));
                                }
                                if (trackFormat.containsKey("frame-rate")) {
                                    this.frameRate = trackFormat.getInteger("frame-rate");
                                }
                                mediaExtractor.release();
                                if (sdkInt > 17) {
                                    // Creates a decoder for the found mime type only to read its
                                    // name, then releases it straight away.
                                    MediaCodec createDecoderByType = MediaCodec.createDecoderByType(this.mimeType);
                                    this.codecName = createDecoderByType.getName();
                                    createDecoderByType.release();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A metadata failure downgrades only a COMPLETED status; any other status is
                    // kept.
                    if (this.status == ErrorCode.COMPLETED.getCode()) {
                        this.status = ErrorCode.UNABLE_TO_EXTRACT_METADATA.getCode();
                    }
                    Logger2.log(LogLevel.WARNING.value, "TTQoSVideoPlayer", "Connectivity Issue while extracting video info", e);
                }
            }
            // totalTimeMs counts from playStart to the end of this method's work, including
            // metadata fetching.
            this.totalTimeMs = (int) (SystemClock.elapsedRealtime() - this.playStart);
        } else if (this.status == ErrorCode.UNKNOWN_STATUS.getCode()) {
            Logger2.log(LogLevel.DEBUG.value, "TTQoSVideoPlayer", "RETURN N UNKNOWN STATUS", null);
            return;
        } else {
            this.status = ErrorCode.ERROR.getCode();
        }
        this.listener.onTestFinished(this.status);
    }

    @Override
    final String getParamsString() {
        String invalidValue = Defaults.invalidString();
        // Values containing '[', ',' or ']' would break the bracketed list, so they are replaced
        // by the invalid marker. A null network type also becomes invalid, while a null network
        // name becomes the unset marker.
        String networkTypeValue = (this.networkType == null || this.networkType.matches(".*[\\[,\\]].*")) ? invalidValue : this.networkType;
        String unsetValue = Defaults.unsetString();
        String networkNameValue = this.networkName == null ? unsetValue : !this.networkName.matches(".*[\\[,\\]].*") ? this.networkName : Defaults.invalidString();
        Locale locale = Locale.ENGLISH;
        Object[] objArr = new Object[13];
        objArr[0] = this.durationSeconds;
        objArr[1] = this.mimeType;
        objArr[2] = Integer.valueOf(this.videoWidth);
        objArr[3] = Integer.valueOf(this.videoHeight);
        objArr[4] = this.codecName;
        objArr[5] = this.profile;
        objArr[6] = this.level;
        objArr[7] = Integer.valueOf(this.durationMs);
        objArr[8] = networkTypeValue;
        objArr[9] = this.extraInfo;
        objArr[10] = Integer.valueOf(this.frameRate);
        objArr[11] = this.videoConfigId;
        objArr[12] = networkNameValue;
        // Thirteen fields in a fixed order, using Locale.ENGLISH so numbers always format the same
        // way regardless of the device locale.
        return String.format(locale, "[%f,%s,%d,%d,%s,%s,%s,%d,%s,%d,%d,%s,%s]", objArr);
    }
}
