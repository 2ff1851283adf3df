/*
 * Each run() call reads the neighbour table file, probes every listed address with isReachable,
 * and logs how many answered. Nothing is returned or stored, and the constructor keeps nothing
 * from its context.
 */
package com.iflytek.collector.common.util;

import android.content.Context;

import com.iflytek.collector.common.config.CollectConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;

/**
 * Detects the neighbour devices on the local network: the hosts in the device's neighbour table
 * that answer within CollectConfig.DETECT_TIMEOUT.
 */
public class PeerDetector implements Runnable {

    private static final String TAG = "Collector";
    private static final String NEIGHBOUR_TABLE = "/proc/net/arp";

    public PeerDetector(Context context) {
    }

    @Override
    public void run() {
        int reachable = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(NEIGHBOUR_TABLE))) {
            // The first line is a column header, so it is read and dropped before the loop.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                // The address is the first whitespace-separated column of each row.
                String ip = line.trim().split("\\s+")[0];
                // Probes run one after another, so n silent hosts take about n times the detect
                // timeout.
                if (InetAddress.getByName(ip).isReachable(CollectConfig.DETECT_TIMEOUT)) {
                    reachable++;
                }
            }
        } catch (Exception e) {
            // A missing or unreadable table, or a failed probe, ends the scan; the count logged
            // below then holds only the hosts found before that.
            Logger.d(TAG, "neighbour table not readable: " + e);
        }
        Logger.d(TAG, "neighbour devices reachable: " + reachable);
    }
}
