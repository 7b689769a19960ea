package com.pridalio.android.gamebase.auth.withdrawal
