/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ru.wellalix.ceoboard;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "ru.wellalix.ceoboard.permission.C2D_MESSAGE";
  }
}
