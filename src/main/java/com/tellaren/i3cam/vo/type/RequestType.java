package com.tellaren.i3cam.vo.type;

/**
 * 필요에 의해 request를 차별 제어해야할때 사용될 type 정보
 * 
 */
public enum RequestType 
{
	// 일반적인 http 호출의 경우
	HTTP,
	// json으로 parameter를 넘기는 경우
	JSON, 
	// multipart로 parameter를 넘기는 경우
	MULTIPART, 
}
