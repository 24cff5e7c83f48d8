/*
 * Stand-in for the ARCore SDK (com.google.ar.core), which no registry here serves: only the members
 * that the project's ArCoreTracker calls, doing the work in plain Java. Thrown when the camera
 * cannot be used.
 */
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
    public CameraNotAvailableException(String message) {
        super(message);
    }
}
