/*
 * Immutable snapshot of the engine's analysis. It holds a player code and a percentage as ints,
 * passed through exactly as the script supplied them to CpuEngine's updateAnalysis callback. The
 * restart flag is fixed when the event is built. Subscribers read all three values through plain
 * getters.
 */
package com.brivetix.connectfour.events;

/**
 * CpuEngine always posts isRestart false.
 */
public class UpdateAnalysisEvent {
    private final int certaintyPlayer;
    private final int certaintyPercentage;
    private final boolean isRestart;

    public UpdateAnalysisEvent(int certaintyPlayer, int certaintyPercentage, boolean isRestart) {
        this.certaintyPlayer = certaintyPlayer;
        this.certaintyPercentage = certaintyPercentage;
        this.isRestart = isRestart;
    }
    
    public int getCertaintyPlayer() {
        return certaintyPlayer;
    }

    public int getCertaintyPercentage() {
        return certaintyPercentage;
    }

    public boolean getIsRestart() {
    	return isRestart;
    }
}
