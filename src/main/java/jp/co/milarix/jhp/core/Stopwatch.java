/*
 * Measures time in float milliseconds from System.nanoTime, offset by BASE_NANOS (set when the
 * class loads) so the float values stay small. elapsed counts from creation, lap from the previous
 * lap, and startMillis keeps the wall-clock start.
 */
package jp.co.milarix.jhp.core;

class Stopwatch {
	public float lapMillis = -1;
	public final long startMillis = System.currentTimeMillis();
	
	private final float startTicks = nowTicks();
	private float lastTicks = startTicks;
	
	private Stopwatch() {
		// no init
	}
	
	public static Stopwatch create() {
		return new Stopwatch();
	}
	
	public float elapsed() {
		return nowTicks() - startTicks;
	}
	
	public float lap() {
		float now = nowTicks();
		
		lapMillis = now - lastTicks;
		lastTicks = now;
		
		return lapMillis;
	}
	
	private static float nowTicks() {
		return (float) ((System.nanoTime() - BASE_NANOS) / 1000000.0);
	}

	private static final long BASE_NANOS = System.nanoTime();

}
