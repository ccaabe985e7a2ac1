package com.tellaren.i3cam.vo.type;

/**
 * 특별한 action을 제어하기 위해 사용
 * 
 */
public enum ActionType 
{
}
