/*
 * Empty class with no fields or methods.
 */
package kr.calbeza.aiplayer.movie;

public class DataBindingInfo {
}
