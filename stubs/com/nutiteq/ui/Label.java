// Stand-in for the nutiteq map SDK's label base class.
package com.nutiteq.ui;

public abstract class Label {
}
