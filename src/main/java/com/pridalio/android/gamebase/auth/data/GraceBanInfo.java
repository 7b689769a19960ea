package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * member.graceBan of a login answer: present while a ban is announced but not yet in force. The
 * SDK only hands it on.
 */
public class GraceBanInfo extends ValueObject {
}
