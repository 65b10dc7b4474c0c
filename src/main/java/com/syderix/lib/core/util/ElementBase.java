package com.syderix.lib.core.util;

/** Shared guard counter; stays 0 (non-zero switches the parser onto its alternative paths). */
public class ElementBase {
    public static int counter;
}
