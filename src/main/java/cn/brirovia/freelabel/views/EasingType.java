package cn.brirovia.freelabel.views;

/**
 * Which end of an easing curve the motion is eased at.
 */
public class EasingType {
	public enum Type {
		IN, OUT, INOUT
	}
}
