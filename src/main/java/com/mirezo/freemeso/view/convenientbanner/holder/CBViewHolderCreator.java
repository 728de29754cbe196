/*
 * Factory interface with one method that supplies an object of the generic Holder type.
 */
package com.mirezo.freemeso.view.convenientbanner.holder;

/**
 * holder工厂类
 */
public interface CBViewHolderCreator<Holder> {
  Holder createHolder();
}
