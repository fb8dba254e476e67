/*
 * Plain bean whose fields stay false and 0 until the setters run; toString prints both for
 * logging.
 */
package com.belvavel.program.utils;

/**
 * Whether the service agreement and privacy policy were accepted, and when (ms since the epoch).
 * SettingStore saves it as JSON with Gson.
 */
public class SCAcceptStat {
    private boolean accepted;
    /**
     * No getter exists, so LaunchActivityTest reads this value through Gson's JSON tree instead.
     */
    private long time;

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "SCAcceptStat{accepted=" + accepted + ", time=" + time + "}";
    }
}
