/*
 * Runs one token session per process, with its state kept mostly in static fields that the single
 * instance from getInstance shares. init records the screen class, the timer, net client and URL
 * options, and then either starts a background token refresh when the cached config has not
 * expired, or first fetches the config through ReportThread. getToken runs a TokenTask on its own
 * thread for at most the chosen timeout. It then wraps the stored token, a fresh random token and,
 * in some cases, a signature into JSON that HexCipher encrypts. Request bodies are packed by the
 * CryptoEngine with a sequence number, a random id and a timestamp, and a 420 status or a missing
 * response gets one retry.
 */
package com.netease.mobsecurity.token;

import android.content.Context;
import android.util.Base64;

import com.netease.mobsecurity.SecException;
import com.netease.mobsecurity.core.SecConfig;
import com.netease.mobsecurity.core.crypto.CryptoEngine;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class TokenManager {
    private static TokenManager instance = null;
    private static DeviceInfo deviceInfo = null;

    private static String appId = "";
    private static String channel = "";
    private static String deviceId = "";
    private static String fallbackToken = null;
    /**
     * Sequence number stamped into each packed request; nextSequence reads and advances it.
     */
    private static short counter = 0;

    /**
     * Written by getToken on the caller's thread and read by encryptTokenState on worker threads,
     * hence volatile.
     */
    private static volatile String payload = "";
    private static volatile String token = "";

    /**
     * Static and only ever set to true in init; scheduleRefresh also needs a Timer, which is
     * created only when useTimer is passed.
     */
    private static boolean timerEnabled = false;

    private static SecConfig config = null;
    private static Context appContext = null;

    private static AbstractNetClient netClient = null;
    /**
     * Left null when there is no context or no config; in that case the packing methods return ""
     * instead of a request body.
     */
    CryptoEngine engine;
    private boolean debugMode;
    private String requestUrl = "";
    private String serverAddress = "";
    /**
     * 5 by default, 8 once init finds a large screen; it is sent in the JSON and is part of the
     * signed string.
     */
    private int screenType = 5;
    private String appTag = "";

    private boolean useCustomUrl = false;

    /**
     * Milliseconds, set by getToken and read by fetch code running on worker threads.
     */
    private volatile int timeout = 0;

    private Timer timer = null;

    /**
     * Runs on the Timer thread. Joining the fetch in refreshBlocking keeps each run going until
     * its request finishes, so runs do not overlap. Errors are printed and the schedule carries
     * on.
     */
    TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            try {
                if (TokenManager.this.needsRefresh()) {
                    TokenManager.this.refreshBlocking();
                    return;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    };

    /**
     * Resets payload and counter. Config, engine and device info are set up only when a context is
     * given, and an already loaded config is kept.
     */
    private TokenManager(Context context) {
        payload = "";
        counter = 0;
        appContext = context;
        if (appContext != null) {
            if (config == null) {
                config = SecConfig.getInstance(appContext);
            }
            if (config != null && this.engine == null) {
                this.engine = config.getCryptoEngine();
            }
            deviceInfo = new DeviceInfo(context);
            deviceId = deviceInfo.getDeviceId();
        }
    }

    /**
     * Maps a requested timeout to milliseconds. Values 1..9 count as seconds (5 becomes 5000). Any
     * other value below 300, including 0 and negatives, becomes 3000. Values of 300 or more pass
     * unchanged.
     */
    private int normalizeTimeout(int timeout) {
        if (1 <= timeout && 10 > timeout) {
            timeout *= 1000;
        } else if (300 > timeout) {
            if (1 > timeout || (10 <= timeout && 300 > timeout)) {
                timeout = 3000;
            } else {
                timeout = 3000;
            }
        }
        return timeout;
    }

    public static AbstractNetClient getNetClient() {
        return netClient;
    }

    /**
     * Lazy creation guarded by a class lock. Only the first caller's context is used; later
     * contexts are ignored.
     */
    public static TokenManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager(context);
                }
            }
        }
        return instance;
    }

    private String formatTime(long secondTime) {
        return new SimpleDateFormat("").format(new Date(1000L * secondTime));
    }

    private String requestToken(String requestKey) {
        return fetchToken(requestKey);
    }

    /**
     * Concatenates screen type, data and token, hashes the bytes with digest and Base64-encodes
     * the hash.
     */
    private String signPayload(String screenTypeStr, String encryptedData, String tokenStr) {
        return base64Encode(digest((screenTypeStr + encryptedData + tokenStr + "").getBytes()));
    }

    /**
     * An empty token hash is replaced by a new random token, or by the cached fallback token if
     * generation also yields "". Either replacement marks the request as new so that it gets
     * signed.
     */
    private String prepareRequest(String encryptedData, String tokenHash, boolean generateToken) {
        boolean isNewToken = false;
        String requestToken = tokenHash;
        if (requestToken.isEmpty()) {
            isNewToken = true;
            requestToken = generateRandomToken();
            if (requestToken.isEmpty()) {
                requestToken = getFallbackToken();
            }
        }
        return buildEncryptedJson(encryptedData, requestToken, isNewToken, generateToken);
    }

    /**
     * The signature is added when a new token was made or when the caller asks for it; getToken
     * asks only after a timeout. Any error is rethrown unchecked.
     */
    private String buildEncryptedJson(String encryptedData, String tokenValue, boolean newTokenCreated, boolean needSignature) {
        try {
            JSONObject json = new JSONObject();
            json.put("", screenType);
            json.put("", encryptedData);
            json.put("", tokenValue);
            if (newTokenCreated || needSignature) {
                json.put("", signPayload(screenType + "", encryptedData, tokenValue));
            }
            return HexCipher.encrypt(json.toString());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Masks the screen-size bits of the Android configuration: size class LARGE (3) or XLARGE (4)
     * gives 8, any smaller class gives 5.
     */
    public static int computeScreenType(Context context) {
        if ((context.getResources().getConfiguration().screenLayout & 0xf) >= 3) {
            return 8;
        }
        return 5;
    }

    /**
     * Packs the caller's data with ids, a timestamp and a fresh sequence number, so each call
     * consumes one number. Packing is serialized on the class lock because several worker threads
     * may pack at once. Any failure becomes SecException 699.
     */
    private String encryptRequest(String encryptedData) throws SecException {
        String result = "";
        String tokenCopy = token;
        String timestamp = Long.toString(deviceInfo.getTimestamp());
        short seqNum = nextSequence();
        String identifier = randomId();
        String storedToken = deviceInfo.getStoredToken();
        try {
            if (this.engine != null) {
                deviceId = deviceInfo.getDeviceId();
                String[] params = {appId, channel, encryptedData, deviceId, Short.toString(seqNum), timestamp, identifier, tokenCopy, storedToken, appTag};
                synchronized (TokenManager.class) {
                    result = this.engine.packDataParams(params);
                }
            }
            return result;
        } catch (Exception ex) {
            throw new SecException(699);
        }
    }

    /**
     * Sends the packed data to the custom URL if one is set, otherwise to the device data URL,
     * falling back to the default URL when that is empty. A 420 status or a missing response
     * triggers one re-packed retry. Every path returns ""; the effect that matters is each
     * response being passed to parseTokenResponse. Exceptions are dropped.
     */
    private String fetchToken(String encryptedData) {
        String result = "";
        try {
            String data = encryptRequest(encryptedData);
            if (data == null) {
                result = "";
            } else {
                if (useCustomUrl) {
                    serverAddress = TokenHttpClient.getCustomUrl() + "";
                } else {
                    serverAddress = deviceInfo.getDataUrl();
                }
                if (serverAddress.isEmpty()) {
                    serverAddress = deviceInfo.getDefaultUrl("", "");
                }
                JSONObject response = new TokenHttpClient().post(serverAddress, data, timeout);
                if (response != null) {
                    int statusCode = deviceInfo.parseTokenResponse(response);
                    if (statusCode == 200) {
                        result = "";
                    } else if (statusCode == 420) {
                        // Packs again instead of reusing data, so the retry carries a new sequence
                        // number and timestamp.
                        String requestBody2 = encryptRequest(encryptedData);
                        JSONObject response2 = new TokenHttpClient().post(serverAddress, requestBody2, timeout);
                        if (response2 != null && deviceInfo.parseTokenResponse(response2) == 200) {
                            result = "";
                        }
                    }
                } else {
                    String requestBody3 = encryptRequest(encryptedData);
                    JSONObject httpResponse = new TokenHttpClient().post(serverAddress, requestBody3, timeout);
                    if (httpResponse != null) {
                        int statusCode = deviceInfo.parseTokenResponse(httpResponse);
                        if (statusCode == 200) {
                            result = "";
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Does nothing without an enabled timer. Otherwise the first run comes after 3 minutes, with
     * fixed-delay runs every 5 minutes after that. A TimerTask can be scheduled only once, so a
     * second call throws IllegalStateException, which the callers' catch blocks absorb.
     */
    private void scheduleRefresh() {
        if (!timerEnabled || this.timer == null) {
            return;
        }
        this.timer.schedule(this.refreshTask, 180000L, 300000L);
    }

    /**
     * Chooses the token URL the same way fetchToken chooses the data URL. The first POST waits a
     * fixed 3000 ms. On status 200 it moves the expiry forward and returns the stored token;
     * otherwise it returns "".
     */
    private String refreshToken() throws Exception {
        String output = "";

        String jsonString = encryptTokenState();
        if (jsonString == null) {
            output = "";
        } else {
            if (!useCustomUrl) {
                requestUrl = deviceInfo.getTokenUrl();
            } else {
                requestUrl = TokenHttpClient.getCustomUrl() + "";
            }
            if (requestUrl.isEmpty()) {
                requestUrl = deviceInfo.getDefaultUrl("", "");
            }

            TokenHttpClient httpClient = new TokenHttpClient();
            JSONObject responseJSON = httpClient.post(requestUrl, jsonString, 3000);
            // Retries use the caller's timeout when one is set
            int timeoutMs = (this.timeout != 0) ? this.timeout : 3000;

            if (responseJSON != null) {
                int statusCode = deviceInfo.parseTokenResponse(responseJSON);
                if (statusCode == 200) {
                    syncServerTime();
                    output = deviceInfo.getStoredToken();
                } else if (statusCode == 420) {
                    // One retry on 420, packed afresh with a new sequence number and timestamp.
                    String retryJson = encryptTokenState();
                    TokenHttpClient retryClient = new TokenHttpClient();
                    JSONObject retryResponse = retryClient.post(requestUrl, retryJson, timeoutMs);
                    if (retryResponse != null) {
                        int innerStatus = deviceInfo.parseTokenResponse(retryResponse);
                        if (innerStatus == 200) {
                            syncServerTime();
                            output = deviceInfo.getStoredToken();
                        }
                    }
                }
            } else {
                // No response at all: re-pack and try once more with the retry timeout.
                String existingJson = encryptTokenState();
                if (existingJson == null) {
                    output = "";
                } else {
                    TokenHttpClient secondClient = new TokenHttpClient();
                    JSONObject fallbackResponse = secondClient.post(requestUrl, existingJson, timeoutMs);
                    if (fallbackResponse != null) {
                        int status = deviceInfo.parseTokenResponse(fallbackResponse);
                        if (status == 200) {
                            syncServerTime();
                            output = deviceInfo.getStoredToken();
                        }
                    }
                }
            }
        }
        return output;
    }

    private void startReport() {
        new ReportThread().start();
    }

    private String formatNow() {
        return new SimpleDateFormat("").format(new Date());
    }

    private void startRefreshThread() {
        new FetchThread().start();
    }

    /**
     * Runs the fetch on its own thread but waits for it, so the calling timer thread is held until
     * the refresh ends.
     */
    private void refreshBlocking() {
        try {
            Thread t = new FetchThread();
            t.start();
            t.join();
        } catch (Exception e) {
        }
    }

    private boolean needsRefresh() {
        long expireTime = deviceInfo.getExpireTime();
        long remaining = expireTime - deviceInfo.getCurrentTime();
        boolean emptyConfig = deviceInfo.getCachedConfig().equals("");
        boolean emptyToken = deviceInfo.getStoredToken().equals("");
        long syncTime = deviceInfo.getLastUpdateTime();
        // Outdated unless still valid for at least 300 and not synced in the future
        boolean tokenOutdated = !(expireTime >= deviceInfo.getCurrentTime() && remaining >= 300L && syncTime <= deviceInfo.getCurrentTime());

        // A missing config or token, or an outdated token, asks for a refresh only while
        // deviceInfo.isEnabled holds. Example: expiry 1000 and now 800 leave 200 < 300, so the
        // token counts as outdated.
        return (emptyConfig || emptyToken || tokenOutdated) && deviceInfo.isEnabled();
    }

    /**
     * Same packing as encryptRequest, but sends the current payload and random token through
     * packTokenParams, with the fields in a different order.
     */
    private String encryptTokenState() throws SecException {
        String result = "";
        String timestamp = Long.toString(deviceInfo.getTimestamp());
        short seqNum = nextSequence();
        String identifier = randomId();
        String storedToken = deviceInfo.getStoredToken();
        try {
            if (this.engine != null) {
                deviceId = deviceInfo.getDeviceId();
                String[] params = {appId, channel, payload, token, identifier, timestamp, Short.toString(seqNum), deviceId, storedToken, appTag};
                synchronized (TokenManager.class) {
                    result = this.engine.packTokenParams(params);
                }
            }
            return result;
        } catch (Exception ex) {
            throw new SecException(699);
        }
    }

    /**
     * Generated on first use and then reused for the rest of the process.
     */
    private String getFallbackToken() {
        if (fallbackToken == null) {
            fallbackToken = generateRandomToken();
        }
        return fallbackToken;
    }

    private String randomId() {
        return UUID.randomUUID().toString().replace("", "");
    }

    private void syncServerTime() {
        // Multiplication comes before the integer division, so a validity of 72000 adds 72000 * 5
        // / 6000 = 60 to the current time. The sync time is stamped as well, which needsRefresh
        // compares against.
        long serverUtc = deviceInfo.getCurrentTime() + deviceInfo.getValidity() * 5L / 6000L;
        deviceInfo.setExpireTime(serverUtc);
        deviceInfo.setLastUpdateTime(deviceInfo.getCurrentTime());
    }

    /**
     * Returns the current value and then advances it, so the first call yields 0 and the next 1.
     */
    private short nextSequence() {
        if (counter >= 0xffff) {
            counter = 0;
        }
        short seq = counter;
        counter = (short) (seq + 1);
        return seq;
    }

    public String getToken(String data, int timeout) {
        // 9876 selects the timeout from the cached configuration
        if (timeout == 9876) {
            if (deviceInfo.getDefaultTimeout() > 0) {
                this.timeout = (int) deviceInfo.getDefaultTimeout();
            } else {
                this.timeout = 3000;
            }
        } else {
            this.timeout = normalizeTimeout(timeout);
        }
        payload = data;
        // A new random token is made on each call and becomes the token that prepareRequest wraps.
        token = generateRandomToken();
        boolean needRefresh = needsRefresh();
        TokenTask tokenTask = new TokenTask(needRefresh, data);
        boolean timeoutOccurred = false;
        FutureTask<Integer> futureTask = new FutureTask<Integer>(tokenTask);
        new Thread(futureTask).start();

        try {
            // Waits at most the timeout. The future is not cancelled, so on a timeout the task
            // keeps running in the background.
            futureTask.get(this.timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            timeoutOccurred = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reads whatever is stored at this moment: the fresh token if the task finished, otherwise
        // the older cached value. A timeout makes the request signed.
        String payloadData = deviceInfo.getStoredToken();
        return prepareRequest(payloadData, token, timeoutOccurred);
    }

    /**
     * The appId argument is stored in appTag, which goes into every packed request and the report
     * URL. A null customUrl clears any earlier custom URL. If the cached config has not expired,
     * it refreshes only when needed; otherwise ReportThread first reloads the config. Errors are
     * swallowed.
     */
    public void init(Context context, String appId, boolean debug, AbstractNetClient netClient, boolean useTimer, String customUrl) {
        try {
            this.debugMode = debug;
            screenType = computeScreenType(context);
            this.appTag = appId;
            if (useTimer) {
                this.timer = new Timer();
                timerEnabled = useTimer;
            }
            if (netClient != null) {
                TokenManager.netClient = netClient;
            }
            if (customUrl != null) {
                TokenHttpClient.setCustomUrl(customUrl);
                useCustomUrl = true;
            } else {
                TokenHttpClient.setCustomUrl(null);
                useCustomUrl = false;
            }
            if (deviceInfo.getConfigExpireTime() > deviceInfo.getCurrentTime()) {
                if (needsRefresh()) {
                    startRefreshThread();
                    scheduleRefresh();
                }
            } else {
                startReport();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Writes the two halves of the UUID big-endian (the ByteBuffer default) into 16 bytes.
     */
    public byte[] uuidToBytes(UUID uuid) {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        return buffer.array();
    }

    /**
     * Returns a zero-length array when the digest cannot be computed.
     */
    public byte[] digest(byte[] input) {
        byte[] output = new byte[0];
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.reset();
            md.update(input);
            output = md.digest();
        } catch (Exception ex) {
        }
        return output;
    }

    public String base64Encode(byte[] input) {
        // Flag 0 is Base64.DEFAULT.
        String encoded = Base64.encodeToString(input, 0).replaceAll("", "");
        return encoded;
    }

    /**
     * Starts a single background refresh if one is needed; unlike init it does not schedule the
     * timer.
     */
    public void start() {
        boolean needUpdate = needsRefresh();
        if (needUpdate) {
            startRefreshThread();
        }
    }

    public void stop() {
    }

    /**
     * The 24 bytes encode to 32 Base64 characters. If digest yields fewer than 8 bytes, the copy
     * throws and the method returns "".
     */
    public String generateRandomToken() {
        String result = "";
        try {
            UUID uuid = UUID.randomUUID();
            byte[] uuidBytes = uuidToBytes(uuid);
            byte[] packageBytes = "".getBytes();
            byte[] combined = new byte[uuidBytes.length + packageBytes.length];
            System.arraycopy(uuidBytes, 0, combined, 0, uuidBytes.length);
            System.arraycopy(packageBytes, 0, combined, uuidBytes.length, packageBytes.length);
            byte[] digested = digest(combined);
            // 8 bytes of digest followed by the 16 UUID bytes
            byte[] finalToken = new byte[24];
            System.arraycopy(digested, 0, finalToken, 0, 8);
            System.arraycopy(uuidBytes, 0, finalToken, 8, 16);
            result = base64Encode(finalToken);
        } catch (Exception ex) {
        }
        return result;
    }

    public void clearCache() {
        try {
            deviceInfo.clearCache();
        } catch (Exception ex) {
        }
    }

    /**
     * Packs the current payload and token without any network call; this consumes a sequence
     * number and gives null if packing fails.
     */
    public String getCurrentToken() {
        String result = null;
        try {
            result = encryptTokenState();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * One refreshToken attempt on a new thread, with any error discarded.
     */
    public class FetchThread extends Thread {
        @Override
        public void run() {
            try {
                TokenManager.this.refreshToken();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the config with a GET, retrying once on status 420 or on no response. It then applies
     * the same refresh check and timer scheduling that init uses when the config is still valid.
     */
    public class ReportThread extends Thread {
        @Override
        public void run() {
            try {
                String reportUrl = String.format("", appTag);
                JSONObject reportResponse = TokenHttpClient.get(reportUrl, 3000);
                if (reportResponse != null) {
                    int status = deviceInfo.parseConfigResponse(reportResponse);
                    if (status == 420) {
                        reportResponse = TokenHttpClient.get(reportUrl, 3000);
                        if (reportResponse != null) {
                            deviceInfo.parseConfigResponse(reportResponse);
                        }
                    }
                } else {
                    reportResponse = TokenHttpClient.get(reportUrl, 3000);
                    if (reportResponse != null) {
                        deviceInfo.parseConfigResponse(reportResponse);
                    }
                }

                boolean refresh = TokenManager.this.needsRefresh();
                if (refresh) {
                    TokenManager.this.startRefreshThread();
                    TokenManager.this.scheduleRefresh();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Work item that getToken waits on. Its result is ignored; the effect that matters is the
     * token stored in deviceInfo.
     */
    public class TokenTask implements Callable {
        private boolean refresh;
        private String requestKey;

        public TokenTask(boolean refresh, String requestKey) {
            this.refresh = refresh;
            this.requestKey = requestKey;
        }

        /**
         * Refreshes first when getToken saw a need, then fetches for the caller's key only if
         * deviceInfo.shouldReport accepts it. Every failure is absorbed and the method returns 1.
         */
        public Integer execute() throws Exception {
            try {
                if (this.refresh) {
                    try {
                        TokenManager.this.refreshToken();
                    } catch (Exception ex) {
                    }
                }
                if (deviceInfo.shouldReport(this.requestKey)) {
                    TokenManager.this.requestToken(this.requestKey);
                }
            } catch (Exception ex2) {
            }
            return 1;
        }

        @Override
        public Object call() throws Exception {
            return execute();
        }
    }
}
