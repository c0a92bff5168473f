/*
 * Five transport modes; toString gives e.g. motorcycle for MOTORCYCLE, while name() still gives
 * the upper-case constant.
 */
package com.dranetec.lib.internal.common.models;

/**
 * Mode of transport for an ETA; the server reads the lower-case name (see toString).
 */
public enum VehicleType {
    WALKING,
    BICYCLE,
    MOTORCYCLE,
    CAR,
    VAN;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
