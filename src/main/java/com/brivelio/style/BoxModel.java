package com.brivelio.style;

import java.io.Serializable;

/**
 * Left and top are floats, and right and bottom are ints. Barcode.readBounds fills a new one
 * after each draw.
 */
public class BoxModel implements Serializable {

    private String name;

    private float left;

    private float top;

    private int right;

    private int bottom;

    public BoxModel() {
        this.name = "";
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }

    public float getTop() {
        return this.top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getLeft() {
        return this.left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

}
