package com.fentavia.knockdownboxes;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * The calls the stand-in engine (stubs/natives.c) logged under its tag in this test, oldest first.
 */
public final class EngineLog {
    /**
     * Builds a fresh list on each call, holding every "natives" message logged so far, in order.
     */
    public static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("natives")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
