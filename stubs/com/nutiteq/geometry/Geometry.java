// Stand-in for the nutiteq map SDK's geometry base class.
package com.nutiteq.geometry;

public class Geometry {
}
