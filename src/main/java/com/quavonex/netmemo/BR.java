/*
 * Integer ids for data-binding variables; DataBinderMapperImpl maps them back to names.
 */
package com.quavonex.netmemo;

public class BR {
  public static final int _all = 0;

  public static final int billingViewModel = 1;

  public static final int viewModel = 2;
}
