package com.pridalio.android.gamebase.push.receiver

/**
 * 푸시 리시버 모듈의 빈 마커 클래스
 */
internal class ReceiverModuleMarker
