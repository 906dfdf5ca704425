package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Stand-in for Amazon Kinesis' KinesisRecorder (aws-android-sdk-kinesis is not served): keeps each record
 * as a file in its folder and, on submitAllRecords, posts them one per line to the stand-in ad server
 * (system property torrobex.server, path /kinesis/{stream}); with no server set the records stay on disk.
 */
public class KinesisRecorder {

    private File dir;

    public KinesisRecorder(File dir, Regions region, AWSCredentialsProvider credentials) {
        this.dir = dir;
        dir.mkdirs();
    }

    public synchronized void saveRecord(byte[] data, String streamName) throws Exception {
        File streamDir = new File(dir, streamName);
        streamDir.mkdirs();
        OutputStream out = new FileOutputStream(new File(streamDir, System.nanoTime() + ".rec"));
        out.write(data);
        out.close();
    }

    public synchronized void submitAllRecords() throws Exception {
        String server = System.getProperty("torrobex.server");
        File[] streams = dir.listFiles();
        for (int i = 0; server != null && streams != null && i < streams.length; i++) {
            File[] records = streams[i].listFiles();
            if (records == null || records.length == 0) {
                continue;
            }
            StringBuilder body = new StringBuilder();
            for (File r : records) {
                body.append(new String(Files.readAllBytes(r.toPath()), "UTF-8")).append('\n');
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(server + "/kinesis/" + streams[i].getName()).openConnection();
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                for (File r : records) {
                    r.delete();
                }
            }
            conn.disconnect();
        }
    }
}
