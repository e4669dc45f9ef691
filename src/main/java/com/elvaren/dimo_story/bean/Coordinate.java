package com.elvaren.dimo_story.bean;

/**
 * 事件热区: place and size of an event's hotspot as fractions of the page view, and the direction
 * (1..8) the pointing finger takes.
 */
public class Coordinate {

	private int coorDirection;
	private float coorX;
	private float coorY;
	private float iconWidth;
	private float iconHeight;
	private String iconPath;

	public int getCoorDirection() {
		return coorDirection;
	}

	public void setCoorDirection(int coorDirection) {
		this.coorDirection = coorDirection;
	}

	public float getCoorX() {
		return coorX;
	}

	public void setCoorX(float coorX) {
		this.coorX = coorX;
	}

	public float getCoorY() {
		return coorY;
	}

	public void setCoorY(float coorY) {
		this.coorY = coorY;
	}

	public float getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(float iconWidth) {
		this.iconWidth = iconWidth;
	}

	public float getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(float iconHeight) {
		this.iconHeight = iconHeight;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
