package com.tellaren.i3cam.vo.type;

/**
 * Lowercase names make name() and valueOf() depend on this exact spelling.
 */
public enum ResultType 
{
	// 성공
	success, 
	// 실패
	fail, 
	// 존재함
	exist, 
	// 데이터 없음
	nodata,
	// 인증 진행중
	progressAuth, 
}
