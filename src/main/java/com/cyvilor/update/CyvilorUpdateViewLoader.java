/*
 * Implements the NativeFunction loader callback by building an update view from the caller's
 * activity, result listener, site and service arrays, folders, space figure and orientation flag.
 */
package com.cyvilor.update;

import android.app.Activity;

import com.cyvilor.NativeFunction;

public class CyvilorUpdateViewLoader implements NativeFunction.CyvilorLoaderListener {

    @Override
    public Object Init(Activity act,
                         NativeFunction.CyvilorUpdateResultListener listener,
                         String siteid,
                         String[] subdomain,
                         String[] subdomaincomment,
                         String[] service,
                         String apkfolder,
                         String resfolder,
                         long available_space,
                         boolean bLandscape) {
        // Each call makes a new view, passing all arguments through in the same order; it is
        // returned as a plain Object, so callers must cast it.
        return new CyvilorUpdateView(act,listener,siteid,subdomain,subdomaincomment,service,apkfolder,resfolder,available_space,bLandscape);
    }
}
