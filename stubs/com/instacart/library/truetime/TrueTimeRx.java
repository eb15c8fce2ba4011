// Stand-in for TrueTime (com.instacart.library.truetime): a small working replacement; asks the named time server once by SNTP over UDP; not the real library.
package com.instacart.library.truetime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.Callable;

import io.reactivex.Single;

public class TrueTimeRx {

    private static final String TAG = "TrueTimeRx";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    /** Seconds from 1900-01-01 (NTP's epoch) to 1970-01-01. */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private int connectionTimeoutMs = 30000;
    private int retryCount = 50;
    private SharedPreferences cache;
    private boolean loggingEnabled;

    private TrueTimeRx() {
    }

    public static TrueTimeRx build() {
        return new TrueTimeRx();
    }

    public TrueTimeRx withConnectionTimeout(int timeoutInMillis) {
        connectionTimeoutMs = timeoutInMillis;
        return this;
    }

    public TrueTimeRx withRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** The last time received is kept in the app's shared preferences. */
    public TrueTimeRx withSharedPreferences(Context context) {
        cache = context.getSharedPreferences("truetime_cache", Context.MODE_PRIVATE);
        return this;
    }

    public TrueTimeRx withLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    /** Emits the server's current time, or the last error after retryCount retries. */
    public Single<Date> initializeRx(final String ntpHost) {
        return Single.fromCallable(new Callable<Date>() {
            @Override
            public Date call() throws Exception {
                return requestTime(ntpHost);
            }
        }).retry(retryCount);
    }

    private Date requestTime(String ntpHost) throws IOException {
        try {
            Date now = new Date(System.currentTimeMillis() + requestOffset(ntpHost));
            if (cache != null) {
                cache.edit()
                        .putLong("true_time", now.getTime())
                        .putLong("elapsed_realtime", SystemClock.elapsedRealtime())
                        .apply();
            }
            if (loggingEnabled) {
                Log.d(TAG, "SNTP time from " + ntpHost + ": " + now);
            }
            return now;
        } catch (IOException e) {
            if (loggingEnabled) {
                Log.w(TAG, "SNTP request to " + ntpHost + " failed", e);
            }
            throw e;
        }
    }

    /** One SNTP exchange; returns the server clock minus the local clock, in milliseconds. */
    private long requestOffset(String ntpHost) throws IOException {
        InetAddress address = InetAddress.getByName(ntpHost);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(connectionTimeoutMs);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // Leap indicator 0, version 3, mode 3 (client).
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            writeTimestamp(buffer, 40, requestTime);
            // The server echoes this stamp as the reply's originate time.
            long sentStamp = readTimestamp(buffer, 40);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = System.currentTimeMillis();

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            if (response.getLength() < NTP_PACKET_SIZE || (mode != 4 && mode != 5)) {
                throw new IOException("Not an NTP server reply");
            }
            if (stratum < 1 || stratum > 15) {
                throw new IOException("Untrusted NTP stratum: " + stratum);
            }
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            if (originateTime != sentStamp) {
                throw new IOException("NTP reply does not answer this request");
            }
            return ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
        } finally {
            socket.close();
        }
    }

    private static long read32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    /** An NTP timestamp (seconds since 1900 and a 32-bit fraction) as Java milliseconds. */
    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        return (seconds - SECONDS_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) fraction;
            fraction >>= 8;
        }
    }
}
