/*
 * Holds the saved list position, offset and scroll values for one path, which is fixed at
 * construction.
 */
package com.obralix.filemanager.e.position;

public class PositionData {
    private String path;
    private int position, offset;
    private int scrollX;
    private int scrollY;

    /**
     * All numbers start at zero until set.
     */
    public PositionData(String path) {
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getScrollX() {
        return scrollX;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    @Override
    public String toString() {
        // Leaves out the scroll values, e.g. "Path : /a\nPosition : 3, offset : 0".
        return "Path : " + path + "\nPosition : " + position + ", offset : " + offset;
    }
}
