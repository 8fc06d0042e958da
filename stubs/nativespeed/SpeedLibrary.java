/*
 * Stand-in (stubs/): the native speed library that hooks a game's engine, time and clock calls.
 * The real native library can't be had here. This one keeps the hooks chosen and the multiplier,
 * and a clock that runs that many times faster than real time.
 */
package nativespeed;

public final class SpeedLibrary {
    private static boolean engineHooked;
    private static boolean timeHooked;
    private static boolean clockHooked;
    private static int multiplier = 1;
    private static long realBase = System.nanoTime();
    private static long speedBase = realBase;

    private SpeedLibrary() {
    }

    public static synchronized void setHooks(boolean engine, boolean time, boolean clock) {
        engineHooked = engine;
        timeHooked = time;
        clockHooked = clock;
    }

    public static synchronized void setMultiplier(int value) {
        speedBase = nanoTime();
        realBase = System.nanoTime();
        multiplier = value;
    }

    public static synchronized int getMultiplier() {
        return multiplier;
    }

    public static synchronized boolean isEngineHooked() {
        return engineHooked;
    }

    public static synchronized boolean isTimeHooked() {
        return timeHooked;
    }

    public static synchronized boolean isClockHooked() {
        return clockHooked;
    }

    /**
     * The sped-up clock: real time since the last change, times the multiplier.
     */
    public static synchronized long nanoTime() {
        return speedBase + (System.nanoTime() - realBase) * multiplier;
    }
}
