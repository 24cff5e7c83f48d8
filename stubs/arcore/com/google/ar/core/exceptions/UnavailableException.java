/*
 * Stand-in for the ARCore SDK (com.google.ar.core), which no registry here serves: only the members
 * that the project's ArCoreTracker calls, doing the work in plain Java. Thrown when ARCore cannot
 * run on the device.
 */
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException(String message) {
        super(message);
    }
}
