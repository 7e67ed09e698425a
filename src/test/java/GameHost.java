import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
	/**
	 * Emulator key codes for the directions, fire and soft keys. Digits, '#' and '*' are sent as
	 * their characters.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** What the host was asked to show (platformRequest URLs among them). */
	static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	/** Errors the host logged, such as an exception from destroyApp. */
	static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

	private static MIDlet game;
	private static DisplayAccess display;

	static void boot() {
		// Listeners are added before the game starts, so nothing shown during boot is missed.
		Message.addListener((level, title, text, thrown) -> messages.add(text));
		Logger.addAppender(event -> {
			if (event.getLevel() == LoggingEvent.ERROR) {
				errors.add(event.getMessage() + " " + event.getThrowable());
			}
		});
		// Headless.main runs in its own thread, so this thread can poll for the canvas.
		new Thread(() -> Headless.main(new String[] {"GameMidlet"})).start();
		// The MIDlet and its display are only caught once the host reports GameMidlet as current.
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
		// Holds the key until the menu leaves the prompt's state 3.
		hold(promptKey, "the prompt to close", () -> state() != 3);
		waitFor("the main menu", () -> state() == 2);
	}

	/** Moves the title menu's cursor to an entry and chooses it with fire. */
	static void choose(int entry) {
		Object menu = screen();
		while (num(menu, "menuCursor") != entry) {
			int from = num(menu, "menuCursor");
			// Each hold ends as soon as the cursor moves, so a held key moves it one entry and
			// does not overshoot.
			hold(from < entry ? DOWN : UP, "the cursor to move", () -> num(menu, "menuCursor") != from);
		}
		hold(FIRE, "entry " + entry + " to open", () -> screen() != menu || num(menu, "state") != 2);
	}

	/** Boots to the title with music off and starts a new game the way the game itself resets one. */
	static void newGame() {
		bootToMenu(RIGHT_SOFT);
		onGameThread(() -> call(type("GameMidlet"), "resetGame"));
		waitFor("a new game", () -> "GameCanvas".equals(screenName()));
	}

	/** Health, as GameCanvas reckons it: 1000 a point. */
	static int energy() {
		return (Integer) get("GameMidlet", "energy");
	}

	/** The battery in use. */
	static int battery() {
		return (Integer) get("GameMidlet", "battery");
	}

	/**
	 * Single bits: FACE_UP is 1 << 20, FACE_RIGHT is 1 << 23.
	 */
	static final int FACE_UP = 1048576, FACE_DOWN = 2097152, FACE_LEFT = 4194304, FACE_RIGHT = 8388608;

	/**
	 * Opens play in a room the way a load does: the room, position and facing go into the
	 * GameMidlet fields that a save restores, then a new GameCanvas becomes the screen.
	 */
	static Object play(int room, int x, int y, int facing) throws Exception {
		Class<?> midlet = type("GameMidlet");
		set(midlet, "room", room);
		set(midlet, "heroX", x);
		set(midlet, "heroY", y);
		set(midlet, "heroFacing", facing);
		gameState()[24] = 1;
		// As after a load from the title: no blackout left over from a scene that play cut short.
		set(type("GameConfig"), "blackout", false);
		// A one-element array lets the lambda hand the canvas back.
		Object[] game = new Object[1];
		onGameThread(() -> {
			try {
				game[0] = type("GameCanvas").getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			// The canvas is created and made the screen in the same serial call.
			call(canvas(), "setScreen", game[0]);
		});
		return game[0];
	}

	/** Runs on the emulator's event thread, as the game's own key handlers do, and waits for it. */
	static void onGameThread(Runnable work) {
		CountDownLatch done = new CountDownLatch(1);
		display.getDisplay().callSerially(() -> {
			try {
				work.run();
			} finally {
				done.countDown();
			}
		});
		// Short awaits let the wait end if the game has stopped, so it cannot wait for an event
		// thread that is gone.
		waitFor("the event thread to run it", () -> done.await(10, TimeUnit.MILLISECONDS) || !gameRunning());
	}

	static Object hero() {
		return get("GameCanvas", "hero");
	}

	/** Play's frame count, which the game also uses as the clock of its scenes. */
	static int frames() {
		return (Integer) get("GameCanvas", "frameCounter");
	}

	static int heroX() {
		// Positions keep 10 fraction bits: 40960 >> 10 is 40.
		return num(hero(), "x") >> 10;
	}

	static int heroY() {
		return num(hero(), "y") >> 10;
	}

	static int facing() {
		return num(hero(), "facing");
	}

	static Object world() {
		return of(screen(), "world");
	}

	static int room() {
		// levelIndex counts from 0; rooms count from 1.
		return num(world(), "levelIndex") + 1;
	}

	/** The objects of a room, in its draw list. */
	static List<Object> objects(Object world) {
		List<Object> all = new ArrayList<Object>();
		for (Object node = of(of(world, "drawList"), "head"); node != null; node = of(node, "next")) {
			all.add(of(node, "value"));
		}
		return all;
	}

	/** The room's mob with this kind code (2 item, 1 door, 3 hazard, 4 zone, 6 switch, 7 save point) and stateIndex. */
	static Object mob(int kind, int stateIndex) {
		for (Object o : objects(world())) {
			if (o.getClass().getName().equals("Mob") && num(o, "kind") == kind && num(o, "stateIndex") == stateIndex) {
				return o;
			}
		}
		return null;
	}

	static boolean holds(int item) {
		return (Boolean) call(get("GameMidlet", "items"), "contains", item);
	}

	static void give(int item) {
		call(get("GameMidlet", "items"), "addItem", (byte) item);
	}

	static int state() {
		return num(screen(), "state");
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
		// Searches up through the superclasses, since a field may be declared in a parent class.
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
			// A Class target means a static field, set with a null instance.
			field(target instanceof Class ? (Class<?>) target : target.getClass(), name)
					.set(target instanceof Class ? null : target, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Methods are matched by name and argument count only. The first match, searching from the
	 * class upward, is called, so overloads with the same count are not told apart.
	 */
	static Object call(Object target, String name, Object... args) {
		try {
			boolean statics = target instanceof Class;
			for (Class<?> c = statics ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
				for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
					if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
						m.setAccessible(true);
						return m.invoke(statics ? null : target, args);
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

	/** The game's record store "vtc", as the host keeps it in memory. */
	static Object store() {
		return ((java.util.Map<?, ?>) of(MIDletBridge.getRecordStoreManager(), "recordStores")).get("vtc");
	}

	static byte[] gameState() {
		// This is the game's own array, so writing an element changes the game's state.
		return (byte[]) get("GameMidlet", "gameState");
	}

	static boolean flag(String className, String name) {
		return (Boolean) get(className, name);
	}

	/** A pixel of the game's 176x208 view as last painted, as 0xRRGGBB. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		call(of(canvas(), "buffer"), "getRGB", rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte.
		return rgb[0] & 0xFFFFFF;
	}

	static int length(Object array) {
		return Array.getLength(array);
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Pages a text box to its end with fire, pressing only on a full page, so no press reaches what follows. */
	static void readText(Object box) {
		while (!(Boolean) call(box, "isAllShown")) {
			waitFor("a full page", () -> (Boolean) call(box, "isFinished"));
			if (!(Boolean) call(box, "isAllShown")) {
				tap(FIRE);
			}
		}
	}

	static void waitFor(String what, Condition condition) {
		waitFor(what, condition, 30000);
	}

	static void waitFor(String what, Condition condition, long millis) {
		// A condition that throws counts as not yet, such as while screens are switching. The
		// timeout message names the screen on show.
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
		delivered();
	}

	static void release(int code) {
		display.keyReleased(code);
		delivered();
	}

	/** Waits until the emulator has handed the game every key event sent so far. */
	private static void delivered() {
		// Once the game has ended there is no event thread to wait on.
		if (gameRunning()) {
			onGameThread(() -> { });
		}
	}

	/** Holds a key until the condition holds, then lets it go. */
	static void hold(int code, String what, Condition until) {
		press(code);
		try {
			waitFor(what, until);
		} finally {
			release(code);
		}
	}

	/**
	 * The bits a key sets in the canvas's keyPushed. Other digits give 1 << digit, so '3' gives 8.
	 */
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
		final int bits = bits(code);
		// Holds until the key's bits are no longer all set in keyPushed.
		hold(code, "the game to read key " + code, () -> (num(canvas(), "keyPushed") & bits) != bits);
	}

	/** Presses a key and holds it until the game has read it or the condition holds. */
	static void tap(int code, String what, Condition until) {
		final int bits = bits(code);
		// Lets go once either holds, then waits for the condition alone, since the key can be read
		// before its effect shows.
		hold(code, what, () -> until.holds() || (num(canvas(), "keyPushed") & bits) != bits);
		waitFor(what, until);
	}
}
