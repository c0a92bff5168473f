/*
 * Plain holder of the collection limits. getDefaultControls builds 5 s, 5 m and a ttl of 0, and
 * the getters fall back to those defaults one field at a time.
 */
package com.dranetec.lib.internal.transmitter.controls;

/**
 * How often the location is collected while tracking: at most every minimumDuration seconds and
 * only after moving minimumDisplacement metres. Controls other than the defaults last ttl seconds,
 * after which the defaults apply again.
 */
public class SDKControls {

    public static final int DEFAULT_MINIMUM_DURATION = 5;
    public static final int DEFAULT_MINIMUM_DISPLACEMENT = 5;

    private Integer minimumDuration;
    private Integer minimumDisplacement;
    private Integer ttl;

    public SDKControls(Integer minimumDuration, Integer minimumDisplacement, Integer ttl) {
        this.minimumDuration = minimumDuration;
        this.minimumDisplacement = minimumDisplacement;
        this.ttl = ttl;
    }

    public static SDKControls getDefaultControls() {
        return new SDKControls(DEFAULT_MINIMUM_DURATION, DEFAULT_MINIMUM_DISPLACEMENT, 0);
    }

    /** Seconds; the default when unset. */
    public Integer getMinimumDuration() {
        // Example: new SDKControls(null, 50, 600) gives 5 here and 50 from getMinimumDisplacement.
        return minimumDuration != null ? minimumDuration : DEFAULT_MINIMUM_DURATION;
    }

    /** Metres; the default when unset. */
    public Integer getMinimumDisplacement() {
        return minimumDisplacement != null ? minimumDisplacement : DEFAULT_MINIMUM_DISPLACEMENT;
    }
}
