package com.briremex.ge;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test support for the *IT tests: starts the program in this JVM as Start does (the launcher's
 * classes come from the bundle's Start.jar, see the failsafe configuration), runs code on the UI
 * thread, waits for conditions and answers the program's modal dialogs.
 */
final class Gui {
	private Gui() {
	}

	/** Starts the program once per JVM and waits for its first document window. */
	static synchronized AFrameGE start() throws Exception {
		// A non-null AppGE.appGE means an earlier test class in this JVM already started the
		// program.
		if (AppGE.appGE == null) {
			AppGE_Swing.start(null);
			waitFor(() -> AFrameGE.frameCount() > 0 && frontFrame() != null);
		}
		return frontFrame();
	}

	static AFrameGE frontFrame() {
		return AFrameGE.getFrontFrameGE();
	}

	/** Runs the callable on the UI thread and returns its value. */
	static <T> T onUI(Callable<T> callable) throws Exception {
		// Arrays are used because the lambda cannot assign locals. A checked exception is carried
		// back and rethrown on the caller's thread.
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		// invokeAndWait throws an Error when called on the UI thread itself, so this is only for
		// test threads.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Runs a program action on the UI thread without waiting (it may block in a modal dialog). */
	static void later(AAction action) {
		// invokeLater is used because waiting would hang while a modal dialog is open. Nothing
		// waits for the result, so failures are only printed.
		SwingUtilities.invokeLater(() -> {
			try {
				action.action();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 50 ms for up to 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(50);
		}
		// Lets UI events queued before the condition held run before the test goes on.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Waits for a showing window holding a button with this text and clicks it. */
	static void click(String buttonText) throws Exception {
		AbstractButton[] found = new AbstractButton[1];
		// The assignment happens inside the condition, so the button that is found is the one
		// clicked.
		waitFor(() -> (found[0] = findButton(buttonText)) != null);
		SwingUtilities.invokeAndWait(() -> found[0].doClick());
	}

	private static AbstractButton findButton(String text) {
		for (Window window : Window.getWindows()) {
			// Hidden windows are skipped, so a closed dialog's button is never clicked.
			if (window.isShowing()) {
				AbstractButton b = findButton(window, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static AbstractButton findButton(Container container, String text) {
		for (Component c : container.getComponents()) {
			// a menu title such as Find is no dialog button
			if (c instanceof AbstractButton && !(c instanceof javax.swing.JMenu)
					&& text.equals(((AbstractButton) c).getText()) && c.isShowing())
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton b = findButton((Container) c, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	static File file(byte[] bytes) throws Exception {
		File file = File.createTempFile("data", ".bin");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	/** Turns System.exit into an exception, so that Quit can be tried in a test. */
	static void trapExit() {
		// Every other permission is allowed, and only exit is refused.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}
}
