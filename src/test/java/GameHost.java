import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.log.Logger;
import org.microemu.log.LoggingEvent;

/**
 * Runs the game in MicroEmulator's headless host, as the host itself calls GameMidlet, and plays
 * it with the emulator's keys. The game's classes live in the emulator's class loader, so its
 * state is read by reflection.
 */
final class GameHost {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** What the host was asked to show (platformRequest URLs among them). */
	static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** Errors the host logged, such as an exception from destroyApp. */
	static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

	private static MIDlet game;
	private static DisplayAccess display;

	static void boot() {
		Message.addListener((level, title, text, thrown) -> messages.add(text));
		Logger.addAppender(event -> {
			if (event.getLevel() == LoggingEvent.ERROR) {
				errors.add(event.getMessage() + " " + event.getThrowable());
			}
		});
		new Thread(() -> Headless.main(new String[] {"GameMidlet"})).start();
		waitFor("the game's canvas to show", () -> {
			MIDlet current = MIDletBridge.getCurrentMIDlet();
			if (current == null || !current.getClass().getName().equals("GameMidlet")) {
				return false;
			}
			game = current;
			display = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
			Object canvas = get("GameMidlet", "canvas");
			return canvas != null && (Boolean) call(canvas, "isShown");
		});
	}

	/** Boots the game, closes the sound prompt with the given key and waits for the main menu. */
	static void bootToMenu(int promptKey) {
		boot();
		hold(promptKey, "the prompt to close", () -> num(screen(), "state") != 3);
		waitFor("the main menu", () -> num(screen(), "state") == 2);
	}

	/** Moves the title menu's cursor to an entry and chooses it with fire. */
	static void choose(int entry) {
		Object menu = screen();
		while (num(menu, "menuCursor") != entry) {
			int from = num(menu, "menuCursor");
			hold(from < entry ? DOWN : UP, "the cursor to move", () -> num(menu, "menuCursor") != from);
		}
		hold(FIRE, "entry " + entry + " to open", () -> screen() != menu || num(menu, "state") != 2);
	}

	static boolean gameRunning() {
		return MIDletBridge.getCurrentMIDlet() == game;
	}

	static Class<?> type(String name) {
		try {
			return Class.forName(name, true, game.getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A static field of one of the game's classes. */
	static Object get(String className, String name) {
		try {
			return field(type(className), name).get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A field of one of the game's objects. */
	static Object of(Object target, String name) {
		try {
			return field(target.getClass(), name).get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int num(Object target, String name) {
		return ((Number) of(target, name)).intValue();
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target instanceof Class ? (Class<?>) target : target.getClass(), name)
					.set(target instanceof Class ? null : target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Object call(Object target, String name, Object... args) {
		try {
			for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
				for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
					if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
						m.setAccessible(true);
						return m.invoke(target, args);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no method " + name);
	}

	static Object canvas() {
		return get("GameMidlet", "canvas");
	}

	/** The screen the canvas runs now. */
	static Object screen() {
		return of(canvas(), "screen");
	}

	static String screenName() {
		Object s = screen();
		return s == null ? null : s.getClass().getName();
	}

	static byte[] gameState() {
		return (byte[]) get("GameMidlet", "gameState");
	}

	static boolean flag(String className, String name) {
		return (Boolean) get(className, name);
	}

	static int length(Object array) {
		return Array.getLength(array);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition) {
		waitFor(what, condition, 30000);
	}

	static void waitFor(String what, Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			try {
				if (condition.holds()) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; screen " + screenName());
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void press(int code) {
		display.keyPressed(code);
	}

	static void release(int code) {
		display.keyReleased(code);
	}

	/** Holds a key until the condition holds, then lets it go. */
	static void hold(int code, String what, Condition until) {
		press(code);
		try {
			waitFor(what, until);
		} finally {
			release(code);
			final int primary = bits(code) & ~0x1F00000;
			waitFor("key " + code + " to be released",
					() -> !gameRunning() || (num(canvas(), "keyHeld") & primary) == 0);
		}
	}

	private static int bits(int code) {
		switch (code) {
		case RIGHT_SOFT: return 0x40000;
		case LEFT_SOFT: return 0x20000;
		case FIRE: return 0x1010000;
		case RIGHT: return 0x808000;
		case LEFT: return 0x404000;
		case DOWN: return 0x202000;
		case UP: return 0x101000;
		case '#': return 0x800;
		case '*': return 0x400;
		case '2': return 0x100004;
		case '4': return 0x400010;
		case '5': return 0x1000020;
		case '6': return 0x800040;
		case '8': return 0x200100;
		default: return 1 << (code - '0');
		}
	}

	/** Presses a key and holds it until the game has read it. */
	static void tap(int code) {
		tap(code, "the game to read key " + code, () -> false);
	}

	/** Presses a key and holds it until the game has read it or the condition holds. */
	static void tap(int code, String what, Condition until) {
		final int bits = bits(code);
		hold(code, what, () -> until.holds() || ((num(canvas(), "keyHeld") & bits) != 0
				&& (num(canvas(), "keyPushed") & bits) != bits));
	}
}
