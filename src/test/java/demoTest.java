/*
 * Tests the demo sketch by driving its own setup() and draw() at chosen times on a 1024x768
 * renderer. Each test gets a fresh sketch whose clock returns `time` and whose exit only sets
 * `exited`. drawAt sets the time, draws once and loads the pixels for comparison. until polls for
 * results that come from the playing music rather than from drawAt.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

// Runs demo's own setup() and draw() on a renderer without a window, at times the test sets.
public class demoTest {

	int time;
	boolean exited;
	demo sketch;
	PGraphicsJava2D screen = new PGraphicsJava2D();
	int dark = 0xff281e14; // (40, 30, 20)

	@Before
	public void start() {
		// The test sets the clock, and an exit is only recorded.
		sketch = new demo() {
			public int millis() {
				return time;
			}

			protected void exitActual() {
				exited = true;
			}
		};
		screen.setParent(sketch);
		screen.setSize(1024, 768);
		((PApplet) sketch).g = screen;
		// A frame is begun before setup() so setup's drawing lands on the screen buffer.
		screen.beginDraw();
		sketch.setup();
	}

	@After
	public void close() {
		if (!exited)
			sketch.stop();
	}

	void drawAt(int ms) {
		time = ms;
		sketch.draw();
		screen.loadPixels();
	}

	void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// Fails after 500 tries of 20 ms, about ten seconds.
			assertTrue(i < 500);
			Thread.sleep(20);
		}
	}

	int[] colour() {
		return new int[] { sketch.r, sketch.g, sketch.b };
	}

	// The audio line takes its first seconds at once, so the music is waited for.
	void waitForMusic() throws InterruptedException {
		int position = sketch.player.position();
		until(() -> sketch.player.position() > position);
	}

	@Test
	public void setupPlaysTheMusic() throws Exception {
		assertTrue(sketch.player.isPlaying());
		waitForMusic();
	}

	@Test
	public void introShowsFirgForTwoSeconds() {
		drawAt(1999);
		assertArrayEquals(sketch.eleje.pixels, screen.pixels);
		drawAt(2000);
		assertEquals(dark, screen.pixels[0]);
	}

	@Test
	public void kickFromTheMusicDrawsACircleOfTheCurrentColour() throws Exception {
		until(() -> {
			drawAt(10000);
			return sketch.last == 10000;
		});
		int fill = screen.fillColor;
		assertEquals(sketch.r, screen.red(fill), 30);
		assertEquals(sketch.g, screen.green(fill), 30);
		assertEquals(sketch.b, screen.blue(fill), 30);
		assertTrue(Arrays.stream(screen.pixels).filter(pixel -> pixel == fill).count() > 7000);
	}

	@Test
	public void flashClearsAndPicksTheNextColourMoreThan300msAfterTheKick() throws Exception {
		int[] colour = colour();
		// 10000 - 9700 = 300 ms is not more than 300, so the colour must stay.
		sketch.last = 9700;
		drawAt(10000);
		assertArrayEquals(colour, colour());
		until(() -> {
			// last is reset on each try, and a try counts only if draw leaves it at 9699 (301 ms
			// after the kick).
			sketch.last = 9699;
			drawAt(10000);
			return sketch.last == 9699;
		});
		for (int pixel : screen.pixels)
			assertEquals(dark, pixel);
		assertFalse(Arrays.equals(colour, colour()));
		// Over 1000 picks, each channel stays within 70..219.
		for (int i = 0; i < 1000; i++) {
			sketch.szin();
			for (int c : colour())
				assertTrue(c >= 70 && c <= 219);
		}
	}

	@Test
	public void outroShowsVegeThenStopsTheMusicAndExits() throws Exception {
		drawAt(60299);
		assertEquals(dark, screen.pixels[0]);
		drawAt(60300);
		assertArrayEquals(sketch.vege.pixels, screen.pixels);
		drawAt(62299);
		assertFalse(exited);
		waitForMusic();
		drawAt(62300);
		assertTrue(exited);
		int position = sketch.player.position();
		// An unchanged position after 500 ms shows the music stopped.
		Thread.sleep(500);
		assertEquals(position, sketch.player.position());
	}
}
