/*
 * Reopens MOAInitActivity from any kind of context.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaralia.mobileoa.actys.MOAInitActivity;

/**
 * Opens the init page (splash and gesture-lock check) again.
 */
public class InitPageUtils
{

    public static void init(Context context)
    {
        Intent intent = new Intent(context, MOAInitActivity.class);
        // startActivity throws when called from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK. An Activity context starts the page in its own task instead.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
