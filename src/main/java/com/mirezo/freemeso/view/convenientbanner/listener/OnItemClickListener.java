/*
 * Callback that receives the position of a clicked banner item.
 */
package com.mirezo.freemeso.view.convenientbanner.listener;

/**
 * item点击
 */
public interface OnItemClickListener {
  void onItemClick(int position);
}
