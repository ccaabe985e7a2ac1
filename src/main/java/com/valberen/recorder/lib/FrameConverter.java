/*
 * Abstract two-way conversion between a data type F and a JavaCV Frame.
 */
package com.valberen.recorder.lib;

import org.bytedeco.javacv.Frame;

public abstract class FrameConverter<F> 
{
	protected Frame frame;
	
	public abstract Frame convert(F data);
	
	public abstract F convert(Frame frame);
}
