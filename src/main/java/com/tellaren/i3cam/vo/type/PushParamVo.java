package com.tellaren.i3cam.vo.type;

// push 발송시 param key
public enum PushParamVo {
	/**
	 * Lowercase names serve as the param keys, so name() returns them unchanged.
	 */
	identity, nameCardId, sender, receiver, type, kiss, message, nickname
}
