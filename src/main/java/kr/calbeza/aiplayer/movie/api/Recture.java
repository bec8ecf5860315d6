/*
 * Declares an empty class with no fields or methods.
 */
package kr.calbeza.aiplayer.movie.api;

public class Recture {
}
