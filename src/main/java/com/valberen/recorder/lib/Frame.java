package com.valberen.recorder.lib;

/**
 * One frame of a recording, as FrameConverter hands it between its two directions.
 */
public class Frame 
{
}
