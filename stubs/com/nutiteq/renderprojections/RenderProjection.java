// Stand-in for the nutiteq map SDK's render projection (the stand-in renders nothing).
package com.nutiteq.renderprojections;

public class RenderProjection {
}
