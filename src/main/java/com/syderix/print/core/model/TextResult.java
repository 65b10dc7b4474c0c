package com.syderix.print.core.model;

/** Human-readable text of a symbol and where it goes. */
public class TextResult {
    public String text;
    public int placement;
}
