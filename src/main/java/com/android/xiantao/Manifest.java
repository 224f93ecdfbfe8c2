package com.android.xiantao;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String pelvinor="getui.permission.GetuiService.com.android.pelvinor";
  }
}
