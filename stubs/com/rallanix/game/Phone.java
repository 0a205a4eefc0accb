// Stand-in for the phone: starts AndroidLauncher under Robolectric and plays the part of its GL
// thread, screen, finger and keyboard. play() is the start; the tests drive it through the rest.
package com.rallanix.game;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.rallanix.game.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	private final AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
	private final AndroidGraphics graphics = (AndroidGraphics) launcher.getGraphics();
	/**
	 * Every GL10 call returns the same version string, where a real GL10 gives each call its own
	 * result.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
		(proxy, method, args) -> "OpenGL ES 2.0");

	public Phone () {
		graphics.onSurfaceCreated(gl, null);
		graphics.onSurfaceChanged(gl, 480, 800);
	}

	public Rallanix game () {
		return (Rallanix) launcher.getApplicationListener();
	}

	public void frame () {
		// A frame is drawn only when this is called, unlike a phone's GL thread, which keeps
		// drawing on its own.
		graphics.onDrawFrame(gl);
	}

	public void touch (float x, float y) {
		long t = SystemClock.uptimeMillis();
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	public void key (int keyCode, boolean down) {
		graphics.getView().dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
	}

	/** Plays on typed lines: "tap X Y", "space", "wait S", "quit". Prints the state and score as they change. */
	@Test
	public void play () throws InterruptedException {
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line.trim());
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		String shown = "";
		long heldUntil = 0;
		while (true) {
			String line = System.currentTimeMillis() < heldUntil ? null : lines.poll();
			String[] words = line == null ? new String[] {""} : line.split("\\s+");
			if (words[0].equals("quit")) break;
			if (words[0].equals("tap")) touch(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
			if (words[0].equals("wait")) heldUntil = System.currentTimeMillis() + (long) (Float.parseFloat(words[1]) * 1000);
			if (words[0].equals("space")) key(Input.Keys.SPACE, true);
			frame();
			if (words[0].equals("space")) key(Input.Keys.SPACE, false);
			String now = game().gameState + ", score " + game().score;
			if (!now.equals(shown)) System.out.println(shown = now);
			Thread.sleep(16);
		}
	}
}
