/*
 * Holds binding property ids; the only one is _all, with id 0.
 */
package kr.calbeza.aiplayer.movie;

public class BR {
  public static final int _all = 0;
}
