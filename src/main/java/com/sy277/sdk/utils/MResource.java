/*
 * Resolves a resource id by type and name at runtime; Android's getIdentifier gives 0 when nothing
 * matches.
 */
package com.sy277.sdk.utils;

import android.content.Context;

public class MResource {

    /**
     * 按名称在当前应用包中查找资源 id
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
