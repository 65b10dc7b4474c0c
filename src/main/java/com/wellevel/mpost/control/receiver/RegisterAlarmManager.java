/*
 * Starts the repeating alarm service whenever any broadcast routed to this receiver arrives,
 * without inspecting the intent's action or extras.
 */
package com.wellevel.mpost.control.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellevel.mpost.control.service.MPostAlarmService;

/**
 * 브로드캐스트 수신 시 반복 알람 서비스를 시작하는 리시버
 */
public class RegisterAlarmManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        context.startService(new Intent(context, MPostAlarmService.class));

    }
}
