// Stand-in for the SmsVerifyCatcher library's listener, which no registry here serves:
// told the text of each SMS that SmsVerifyCatcher catches.
package com.stfalcon.smsverifycatcher;

public interface OnSmsCatchListener<T> {

    void onSmsCatch(T message);
}
