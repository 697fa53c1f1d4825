/*
 * Single-method callback that hands a phone number string to its implementer.
 */
package com.calnoren.saas.adaptor.common;

public interface OnPhoneNumberDialogListener {
    void onDial(String phoneNumber);
}
