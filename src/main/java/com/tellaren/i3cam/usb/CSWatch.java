/*
 * Measures elapsed wall-clock milliseconds with pause support. Start records the start time, Pause
 * and Resume add each paused interval to pausedtime, and Check or Stop return the time since start
 * minus that paused total. Check and Stop first end any pause, and return -1 when the watch is not
 * running.
 */
package com.tellaren.i3cam.usb;

public class CSWatch{
    private boolean startflag = false;
    private boolean pauseflag = false;
    public long starttime;
    public long stoptime;
    public long resumetime;
    public long pausetime;
    public long pausedtime;
    public long totaltime;


    public CSWatch(){
    }

    public void Start(){
        // Ignored while running, so a second Start does not reset starttime or pausedtime.
        if(startflag == false){
            starttime = System.currentTimeMillis();//현재시간계산 함수
            startflag = true;
            pauseflag = false;
            pausedtime = 0;
        }
    }

    public long Check(){
        if(pauseflag == true){
            this.Resume();
        }
        if(startflag == true){
            stoptime = System.currentTimeMillis();
            totaltime = stoptime - starttime - pausedtime;
            return totaltime;
        }
        else{
            startflag = false;
            return -1;
        }
    }

    public long Stop(){
        if(pauseflag == true){
            this.Resume();
        }
        if(startflag == true){
            stoptime = System.currentTimeMillis();
            totaltime = stoptime - starttime - pausedtime;
            startflag = false;
            pauseflag = false;
            return totaltime;
        }
        else{
            startflag = false;
            return -1;
        }
    }

    public long Pause(){
        long time;
        if(pauseflag == false && startflag == true){
            pausetime = System.currentTimeMillis();
            pauseflag = true;
            // Active time up to this pause, e.g. start at 1000, 200 already paused, pause at 1800
            // gives 600.
            time = pausetime - starttime - pausedtime;
            return time;
        }
        return -1;
    }
    public void Resume(){
        if(pauseflag == true && startflag == true){
            resumetime = System.currentTimeMillis();
            pausedtime = pausedtime + (resumetime - pausetime);
        }
        // Cleared unconditionally, so Resume on a stopped watch still leaves it unpaused.
        pauseflag = false;
    }

}
