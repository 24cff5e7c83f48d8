/*
 * Stand-in for the ARCore SDK (com.google.ar.core), which no registry here serves: only the members
 * that the project's ArCoreTracker calls, doing the work in plain Java.
 */
package com.google.ar.core;

public class HitResult {
    private final Pose hitPose;

    HitResult(Pose hitPose) {
        this.hitPose = hitPose;
    }

    public Pose getHitPose() {
        return hitPose;
    }

    public Anchor createAnchor() {
        return new Anchor(hitPose);
    }
}
