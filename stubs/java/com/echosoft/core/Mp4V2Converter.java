/*
 * Stand-in for the camera SDK's MP4 converter (com.echosoft, not served by any registry).
 * A conversion copies the recording to the output file; progress reads 100 once it is written.
 */
package com.echosoft.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class Mp4V2Converter {

    private static final Map<Integer, Double> progress = new HashMap<>();
    private static int nextHandle = 1;

    public static int initialize() {
        return 0;
    }

    public static synchronized int[] createFile(int type, String inPath, String outPath, int a, long b) {
        try {
            Files.copy(new File(inPath).toPath(), new File(outPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return new int[]{-1, -1};
        }
        int handle = nextHandle++;
        progress.put(handle, 100.0);
        return new int[]{0, handle};
    }

    public static synchronized double getProgress(int handle) {
        Double p = progress.get(handle);
        return p == null ? -1 : p;
    }

    public static synchronized void destroy(int handle) {
        progress.remove(handle);
    }
}
