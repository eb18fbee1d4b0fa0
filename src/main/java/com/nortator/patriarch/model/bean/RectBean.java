/*
 * Question box with four independently set corners, so it can hold any quadrilateral, not only an
 * axis-aligned rectangle. Setters do no checking. toString flattens the corners into the comma
 * list sent to the server, and Serializable lets the object travel in an Intent or Bundle extra.
 */
package com.nortator.patriarch.model.bean;

import java.io.Serializable;

/**
 * 名 称：一道题的框，四个角的位图像素坐标
 */
public class RectBean implements Serializable {

    /**
     * Corners run clockwise from the top-left: left-top, right-top, right-bottom, left-bottom,
     * matching the toString order.
     */
    private int leftTopX;
    private int leftTopY;
    private int rightTopX;
    private int rightTopY;
    private int rightBottomX;
    private int rightBottomY;
    private int leftBottomX;
    private int leftBottomY;
    /**
     * Not part of toString, so it never reaches the bounds string.
     */
    private boolean check;//是否加入错题本

    public int getLeftTopX() {
        return leftTopX;
    }

    public void setLeftTopX(int leftTopX) {
        this.leftTopX = leftTopX;
    }

    public int getLeftTopY() {
        return leftTopY;
    }

    public void setLeftTopY(int leftTopY) {
        this.leftTopY = leftTopY;
    }

    public int getRightTopX() {
        return rightTopX;
    }

    public void setRightTopX(int rightTopX) {
        this.rightTopX = rightTopX;
    }

    public int getRightTopY() {
        return rightTopY;
    }

    public void setRightTopY(int rightTopY) {
        this.rightTopY = rightTopY;
    }

    public int getRightBottomX() {
        return rightBottomX;
    }

    public void setRightBottomX(int rightBottomX) {
        this.rightBottomX = rightBottomX;
    }

    public int getRightBottomY() {
        return rightBottomY;
    }

    public void setRightBottomY(int rightBottomY) {
        this.rightBottomY = rightBottomY;
    }

    public int getLeftBottomX() {
        return leftBottomX;
    }

    public void setLeftBottomX(int leftBottomX) {
        this.leftBottomX = leftBottomX;
    }

    public int getLeftBottomY() {
        return leftBottomY;
    }

    public void setLeftBottomY(int leftBottomY) {
        this.leftBottomY = leftBottomY;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    // Sent to the server as one box of "bounds": the boundingBox format, "ltX,ltY,rtX,rtY,rbX,rbY,lbX,lbY".
    @Override
    public String toString() {
        // Example: corners (10,20), (110,20), (110,80), (10,80) give "10,20,110,20,110,80,10,80",
        // eight values with no spaces.
        return leftTopX + "," + leftTopY + "," + rightTopX + "," + rightTopY + ","
                + rightBottomX + "," + rightBottomY + "," + leftBottomX + "," + leftBottomY;
    }
}
