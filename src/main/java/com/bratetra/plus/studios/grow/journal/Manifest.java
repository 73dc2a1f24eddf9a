package com.bratetra.plus.studios.grow.journal;

/**
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.bratetra.plus.studios.grow.journal.permission.C2D_MESSAGE";
  }
}
