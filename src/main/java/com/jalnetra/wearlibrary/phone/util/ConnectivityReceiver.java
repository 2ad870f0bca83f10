/*
 * Listens for connectivity-change broadcasts. For each one it calls onConnectivityChange on the
 * ConnectivityStatus that Connection returns for the receiving context. The intent's contents are
 * never read. The static init registers a new receiver at runtime on the context it is given,
 * instead of relying on a manifest declaration.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.ConnectivityStatus;
import com.raldavio.runtime.ClassMetadata;
import com.raldavio.runtime.MethodMetadata;
import com.raldavio.runtime.RT;

/** Forwards network connectivity changes to ConnectivityStatus.
 */
@ClassMetadata(clazz=-2647228646046061616L,container=-2647228646046061616L,user=true)
public class ConnectivityReceiver extends BroadcastReceiver {
    static {
        RT.onClassInit(ConnectivityReceiver.class);
    }

    @MethodMetadata(method=457478325786095805L)
    public ConnectivityReceiver() {
        super();
    }

    @Override
    @MethodMetadata(method=2748043644686506176L)
    public void onReceive(Context context, Intent intent) {
        // Every broadcast leads to the same call, whatever the intent carries.
        Connection.get(context, ConnectivityStatus.class).onConnectivityChange();
    }

    /** Registers a new ConnectivityReceiver for connectivity changes in the given context.
     * 
     * @param context the Context to register the connectivity receiver to.
     */
    @MethodMetadata(method=1416722247249653736L)
    static public void init(Context context)
    {
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        // Each call to init registers one more receiver and nothing here unregisters it. Calling
        // init twice therefore makes each change trigger onConnectivityChange twice.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
