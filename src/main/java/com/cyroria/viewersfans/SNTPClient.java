package com.cyroria.viewersfans;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Network time from an SNTP server (RFC 4330), asked off the main thread. The server is the setting
 * sntp.host / sntp.port (system properties), a public NTP server by default. The listener is called
 * on the client's own thread.
 */
public class SNTPClient {

    public interface Listener {
        void onTimeReceived(String rawDate);

        void onError(Exception e);
    }

    /**
     * One new thread per call; exactly one listener method then runs, on that thread, not the main
     * one.
     */
    public static void getDate(final TimeZone timeZone, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NTPUDPClient client = new NTPUDPClient();
                // Bounds the wait, so a silent server ends in onError after 5 s.
                client.setDefaultTimeout(Duration.ofSeconds(5));
                try {
                    // sntp.port falls back to 123 when it is unset or not a number.
                    TimeInfo time = client.getTime(InetAddress.getByName(System.getProperty("sntp.host", "pool.ntp.org")),
                            Integer.getInteger("sntp.port", 123));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.getDefault());
                    dateFormat.setTimeZone(timeZone);
                    // The server's transmit time as sent, not corrected for the round trip.
                    listener.onTimeReceived(dateFormat.format(time.getMessage().getTransmitTimeStamp().getDate()));
                } catch (Exception e) {
                    listener.onError(e);
                } finally {
                    client.close();
                }
            }
        }).start();
    }
}
