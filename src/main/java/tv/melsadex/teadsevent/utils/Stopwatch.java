/*
 * Records the wall-clock time in milliseconds when created or reset; reset returns the same
 * instance, so calls can be chained.
 */
package tv.melsadex.teadsevent.utils;

public class Stopwatch {
  long startTime;

  public static Stopwatch start() {
    return new Stopwatch();
  }

  private Stopwatch() {
    reset();
  }

  public Stopwatch reset() {
    this.startTime = System.currentTimeMillis();
    return this;
  }

  public void report(String method) {

  }
}
