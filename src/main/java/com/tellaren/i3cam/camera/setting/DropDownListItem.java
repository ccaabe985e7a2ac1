package com.tellaren.i3cam.camera.setting;

/**
 * One row of the camera setting list: a title, its current value (none hides it) and whether the
 * row is masked (greyed out).
 */
public class DropDownListItem {

	private String title;
	private String value;
	private boolean mask;

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isMask() {
		return mask;
	}

	public void setMask(boolean mask) {
		this.mask = mask;
	}
}
