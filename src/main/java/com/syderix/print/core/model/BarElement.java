package com.syderix.print.core.model;

/** One bar or space: colour 0 is a bar, 1 a space; width in modules. */
public class BarElement {
    private int color;
    private int width;
    private boolean characterEnd;

    public void setColor(int color) { this.color = color; }

    public void setWidth(int width) { this.width = width; }

    /** Marks the last element of a character; the renderer adds a narrow gap after it. */
    public void setCharacterEnd(boolean end) { characterEnd = end; }

    public int getColor() { return color; }

    public int getWidth() { return width; }

    public boolean isCharacterEnd() { return characterEnd; }
}
