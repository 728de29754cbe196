/*
 * Lets an object receive a Context and optional custom tip text.
 */
package com.mirezo.freemeso.permission;

import android.content.Context;

public interface NeedContext {

    void setContext(Context context);

    void setCustomTip(String tip);
}
