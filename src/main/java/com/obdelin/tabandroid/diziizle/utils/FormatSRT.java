package com.obdelin.tabandroid.diziizle.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a SubRip (.srt) file: blocks of an optional number line, a
 * "hh:mm:ss,mmm --> hh:mm:ss,mmm" line and the text lines, separated by blank lines. Blocks
 * without a valid time line are skipped.
 */
public class FormatSRT {
    private static final Pattern TIME_LINE = Pattern.compile(
            "(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{1,2}):(\\d{1,2})[,.](\\d{1,3})");

    public TimedTextObject parseFile(String fileName, InputStream is) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        tto.fileName = fileName;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            Caption caption = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                Matcher m = TIME_LINE.matcher(line);
                if (m.find()) {
                    addCaption(tto, caption);
                    caption = new Caption();
                    caption.start = new Caption.Time(toMs(m, 1));
                    caption.end = new Caption.Time(toMs(m, 5));
                } else if (line.isEmpty()) {
                    addCaption(tto, caption);
                    caption = null;
                } else if (caption != null) {
                    caption.content = caption.content.isEmpty() ? line : caption.content + "<br />" + line;
                }
                // Other lines (the block numbers) are skipped.
            }
            addCaption(tto, caption);
        } finally {
            reader.close();
        }
        return tto;
    }

    private static int toMs(Matcher m, int group) {
        String ms = m.group(group + 3);
        // ",5" means 500 ms.
        while (ms.length() < 3) {
            ms = ms + "0";
        }
        return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
                + Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(ms);
    }

    private static void addCaption(TimedTextObject tto, Caption caption) {
        if (caption == null) {
            return;
        }
        int key = caption.start.mseconds;
        // Two captions starting together are both kept, one ms apart in the map.
        while (tto.captions.containsKey(key)) {
            key++;
        }
        tto.captions.put(key, caption);
    }
}
