/*
 * Holds three integer settings for a timed capture: a start time, the interval between shots and
 * the number of images to take. The class does not fix units for these values and does not check
 * them against each other. The constructor sets all three values, and each one can be changed
 * later through its own setter.
 */
package com.tellaren.i3cam.vo;

public class TimeLabseVo {
    private int startTime;
    private int shootingInterval;       // 촬영 간격
    private int imageCount;             // 촬영 이미지 장수


    public TimeLabseVo(int startTime, int shootingInterval, int imageCount) {
        this.startTime = startTime;
        this.shootingInterval = shootingInterval;
        this.imageCount = imageCount;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getShootingInterval() {
        return shootingInterval;
    }

    public void setShootingInterval(int shootingInterval) {
        this.shootingInterval = shootingInterval;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }
}
