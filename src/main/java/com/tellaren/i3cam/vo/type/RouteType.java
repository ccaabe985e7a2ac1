package com.tellaren.i3cam.vo.type;

/**
 * Renaming a constant breaks valueOf() lookups that use the old name.
 */
public enum RouteType
{
	Test, // 연결 테스트
	Token, // 토큰 리스트 수신
	Login, // 로그인
	Signup, // 회원가입
	Tok, // 토큰 전송
	Tokque, // 건별 토큰 전송
}
