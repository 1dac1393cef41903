package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SmsSender {

    /** Opens the messaging app, in a new task, with the text ready to send. */
    public static void sendSmsWithNewActivity(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
