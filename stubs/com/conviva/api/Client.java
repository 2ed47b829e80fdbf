package com.conviva.api;

/**
 * Stand-in for the Conviva SDK (video quality analytics, served by no registry): the error
 * severities the app reports.
 */
public class Client {
    public enum ErrorSeverity {
        FATAL,
        WARNING
    }
}
