package com.qiniu.droid.rtc.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class TextFileReader {

    /**
     * Returns the whole file with each line ending in "\n", or null when the file is missing or
     * cannot be read.
     */
    public static String readText(File file) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips "\n", "\r\n" or "\r", so every ending becomes "\n", and a last
                // line without one gains one.
                text.append(line).append("\n");
            }
        } catch (IOException e) {
            RtcLogger.logError("Error on reading " + file.getName() + ": " + e.getMessage());
            return null;
        }
        // An empty file gives an empty string, not null.
        return text.toString();
    }
}
