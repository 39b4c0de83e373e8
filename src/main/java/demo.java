import ddf.minim.AudioListener;
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.BeatDetect;

import processing.core.PApplet;
import processing.core.PImage;

public class demo extends PApplet {

	// Audio
	Minim minim;
	AudioPlayer player;
	BeatDetect beat;
	BeatListener bl;

	// Elements
	PImage eleje, vege;

	// Variables
	int last = 0;
	int r, g, b;

	public void setup() {

		minim = new Minim(this);
		player = minim.loadFile("a.mp3", 2048);
		// play the file
		player.play();
		// a beat detection object with a sensitivity of 300 milliseconds
		beat = new BeatDetect(player.bufferSize(), player.sampleRate());
		beat.setSensitivity(300);
		// make a new beat listener, so that we won't miss any buffers for the analysis
		bl = new BeatListener(beat, player);

		size(1024, 768);
		background(102);
		smooth();
		eleje = loadImage("firg.png");
		vege = loadImage("vege.png");
		szin();

	}

	public void draw() {

		int ido = millis();

		boolean busy = false;
		// Intro
		if (ido < 2000) {

			image(eleje, 0, 0);

		} else if (ido < 2050) {
			background(40, 30, 20);
		}

		// Main
		else if (ido < 60000) {
			// busy is always false here, so only isKick() decides whether a circle is drawn.
			if (beat.isKick() && !busy) {

				// Randomizing circle size
				int N = PApplet.parseInt(random(100));

				// Randomizing circle colour
				fill(PApplet.parseInt(random(60) + r - 30), PApplet.parseInt(random(60) + g - 30),
						PApplet.parseInt(random(60) + b - 30));

				// Random circle
				ellipse(random(824) + 100, random(568) + 100, 100 + N, 100 + N);
				busy = false;
				last = ido;
			}

			// Background flash
			else if (ido - last > 300) {

				background(40, 30, 20);
				szin();
			}

		}

		// Wait for end screen
		else if (ido < 60300) {

			background(40, 30, 20);
		}

		// Outro
		else if (ido < 62300) {

			image(vege, 0, 0);

		} else {
			// Past 62.3 s the player and Minim are closed before the sketch exits.
			stop();
			exit();
		}

	}

	// Function to set next colour
	public void szin() {

		// Each channel lies in 70..219, so the ±30 jitter when filling circles stays within
		// 40..249.
		r = PApplet.parseInt(random(150) + 70);
		g = PApplet.parseInt(random(150) + 70);
		b = PApplet.parseInt(random(150) + 70);
	}

	@Override
	public void stop() { // Stop the music
		player.close();
		minim.stop();
		super.stop();
	}

	/**
	 * Registered as a listener on the player, so every audio buffer reaches the detector even when
	 * draw() runs slower than playback.
	 */
	class BeatListener implements AudioListener {

		private BeatDetect beat;
		private AudioPlayer source;

		BeatListener(BeatDetect beat, AudioPlayer source) {
			this.source = source;
			this.source.addListener(this);
			this.beat = beat;
		}

		public void samples(float[] samps) {
			// Both overloads analyse source.mix rather than the passed samples, so mono and stereo
			// input are treated alike.
			beat.detect(source.mix);
		}

		public void samples(float[] sampsL, float[] sampsR) {
			beat.detect(source.mix);
		}
	}

	public static void main(String[] _args) {
		PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--hide-stop", "demo" });
	}
}
