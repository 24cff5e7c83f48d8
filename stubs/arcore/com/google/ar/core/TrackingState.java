/*
 * Stand-in for the ARCore SDK (com.google.ar.core), which no registry here serves: only the members
 * that the project's ArCoreTracker calls, doing the work in plain Java.
 */
package com.google.ar.core;

public enum TrackingState {
    TRACKING, PAUSED, STOPPED
}
