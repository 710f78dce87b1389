/*
 * A plain holder of one parameter name and its value, both public and mutable.
 */
package com.evbeto.android.corecamera.internal;

/**
 * One "parameter=value" step of a CommandSequence.
 */
public class Command {
    public String parameter;
    public String value;
}
