package com.tellaren.i3cam.vo.type;

// push extra vo의 항목
public enum PushExtra 
{
	/**
	 * Renaming a constant changes its name() and what valueOf() accepts.
	 */
	SEND, RECV, TYPE, KISS, MESG
}
