// Stand-in for the nutiteq map SDK's map position.
package com.nutiteq.components;

public class MapPos {

    private final double x;
    private final double y;

    public MapPos(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
