package com.pridalio.android.gamebase.push.toastpush

/**
 * 푸시 어댑터 모듈의 빈 마커 클래스
 */
internal class ToastPushModuleMarker
