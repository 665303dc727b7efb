/*
 * Returns the app-private "fonts" directory, which Context.getDir creates when it is missing.
 */
package com.zenradex.app.views.playground.common;

import android.content.Context;

import java.io.File;

public class FontUtils {

   public static File getAppFontFolder(Context ctx){
        return ctx.getDir("fonts", Context.MODE_PRIVATE);
    }
}
