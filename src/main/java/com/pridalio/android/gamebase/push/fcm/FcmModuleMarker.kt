package com.pridalio.android.gamebase.push.fcm

/**
 * FCM 푸시 모듈의 빈 마커 클래스
 */
internal class FcmModuleMarker
