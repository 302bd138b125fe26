package cn.brirovia.freelabel.utils;

import cn.brirovia.freelabel.beans.FreeLabelBean;
import cn.brirovia.freelabel.beans.Point;

public class RectUtil {

	/**
	 * Whether p lies inside the label's rectangle as drawLabel draws it: the point is turned back
	 * by the label's angle around its origin, then compared with 0, 0 to width, height.
	 */
	public static boolean pInQuadrangle(Point p, FreeLabelBean bean) {
		double rad = Math.toRadians(-bean.getRotate());
		double dx = p.getX() - bean.getLeftX();
		double dy = p.getY() - bean.getLeftY();
		double x = dx * Math.cos(rad) - dy * Math.sin(rad);
		double y = dx * Math.sin(rad) + dy * Math.cos(rad);
		return x >= 0 && x <= bean.getWidth() && y >= 0 && y <= bean.getHeight();
	}
}
