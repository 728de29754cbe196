/*
 * Contract for one banner item: createView builds the item's view, and UpdateUI fills it with the
 * data for a given position.
 */
package com.mirezo.freemeso.view.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * holder,通过实现这个接口来完成 广告条目的布局
 */
public interface Holder<T> {
  View createView(Context context);

  void UpdateUI(Context context, int position, T data);
}
