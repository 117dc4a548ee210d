// Stand-in for the game's native engine libpdandroid: the Java half that pdandroid.c hands every native call to.
package pdandroid;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Records each call into the engine in order (and prints it), keeps the persistents and answers the
 * getters from params.properties. No game logic.
 */
public class Engine {

	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			StringBuilder s = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++) {
				Object a = args[i];
				s.append(i > 0 ? ", " : "").append(a == null || a instanceof String || a instanceof Number ? a : a.getClass().getSimpleName());
			}
			return s.append(')').toString();
		}
	}

	/** Every call, in order. */
	public static final List<Call> calls = new ArrayList<Call>();

	private static final Properties params = new Properties();
	private static final Map<Object, String> persistents = new HashMap<Object, String>();

	static {
		clear();
	}

	/** Forgets the calls, the persistents and the parameters set by set(). */
	public static synchronized void clear() {
		calls.clear();
		persistents.clear();
		params.clear();
		try (InputStream in = Engine.class.getResourceAsStream("params.properties")) {
			params.load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Sets a parameter (a PARAM name, or a getter's name such as getMinFrameRate). */
	public static synchronized void set(String name, Object value) {
		params.setProperty(name, String.valueOf(value));
	}

	/** The latest call of that name, or null. */
	public static synchronized Call last(String name) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).name.equals(name)) {
				return calls.get(i);
			}
		}
		return null;
	}

	/** Called by pdandroid.c; kind is the native's return type: V, I, F or S. */
	static synchronized Object call(String name, char kind, Object[] args) {
		Call c = new Call(name, args);
		calls.add(c);
		System.out.println("engine: " + c);
		String v;
		if (name.equals("JNISetPersistent")) {
			v = persistents.put(args[0], args[1].toString());
		} else if (name.equals("JNIGetPersistent")) {
			v = persistents.get(args[0]);
		} else if (name.startsWith("getPARAM") && args.length == 1) {
			v = params.getProperty((String) args[0], "");
		} else {
			v = params.getProperty(name);
		}
		if (kind == 'I') {
			return v == null || v.isEmpty() ? 0 : Integer.valueOf(v.trim());
		}
		if (kind == 'F') {
			return v == null || v.isEmpty() ? 0f : Float.valueOf(v.trim());
		}
		return kind == 'S' ? v : null;
	}
}
