/*
 * Holds four animation resource ids: a start pair for when an activity opens and a stop pair for
 * when it finishes, as BaseFragmentActivity reads them in onCreate and finish.
 */
package com.tellaren.i3cam.activity;

public class ActivityAnimation {
	private int stopEnter;
	private int stopExit;

	private int startEnter;
	private int startExit;

	public int getStopEnter() {
		return stopEnter;
	}

	public void setStopEnter(int stopEnter) {
		this.stopEnter = stopEnter;
	}

	public int getStopExit() {
		return stopExit;
	}

	public void setStopExit(int stopExit) {
		this.stopExit = stopExit;
	}

	public int getStartEnter() {
		return startEnter;
	}

	public void setStartEnter(int startEnter) {
		this.startEnter = startEnter;
	}

	public int getStartExit() {
		return startExit;
	}

	public void setStartExit(int startExit) {
		this.startExit = startExit;
	}

	/**
	 * Arguments come stop pair first, then start pair; swapping them would play the closing
	 * animations on open.
	 */
	public ActivityAnimation(int stopEnter, int stopExit, int startEnter, int startExit) {
		this.stopEnter = stopEnter;
		this.stopExit = stopExit;
		this.startEnter = startEnter;
		this.startExit = startExit;
	}

}
