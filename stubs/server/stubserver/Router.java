// Stand-in for the app's backend server (not the real service): maps routed paths to handlers.
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes are path patterns after the API prefix, e.g. "/friend/add.xml" or "/group/{gid}/show.xml"; a
 * {name} segment matches any one segment. When several routes match, the one with a literal segment at
 * the first position where they differ wins, so "/note/share/list.xml" beats "/note/{nid}/list.xml".
 */
public class Router {

	public interface Handler {
		Answer handle(Req req) throws Exception;
	}

	static class Route {
		final String method;
		final String[] segments;
		// false: the endpoint is called without an skey
		final boolean needsSkey;
		final Handler handler;

		Route(String method, String pattern, boolean needsSkey, Handler handler) {
			this.method = method;
			this.segments = split(pattern);
			this.needsSkey = needsSkey;
			this.handler = handler;
		}
	}

	private final List<Route> routes = new ArrayList<Route>();

	/** A GET endpoint that needs a known skey. */
	public void get(String pattern, Handler handler) {
		routes.add(new Route("GET", pattern, true, handler));
	}

	/** A POST endpoint that needs a known skey (query or form field). */
	public void post(String pattern, Handler handler) {
		routes.add(new Route("POST", pattern, true, handler));
	}

	/** An endpoint the app calls without an skey. */
	public void open(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, false, handler));
	}

	/** The best route for the request, with its placeholders put in req.pathParams; null if none. */
	Route find(Req req) {
		String[] path = split(req.path);
		Route best = null;
		for (Route r : routes) {
			if (r.method.equals(req.method) && matches(r.segments, path)
					&& (best == null || beats(r, best))) {
				best = r;
			}
		}
		if (best != null) {
			for (int i = 0; i < path.length; i++) {
				if (isPlaceholder(best.segments[i])) {
					String s = best.segments[i];
					req.pathParams.put(s.substring(1, s.length() - 1), path[i]);
				}
			}
		}
		return best;
	}

	private static boolean matches(String[] pattern, String[] path) {
		if (pattern.length != path.length) {
			return false;
		}
		for (int i = 0; i < path.length; i++) {
			if (!isPlaceholder(pattern[i]) && !pattern[i].equals(path[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean beats(Route a, Route b) {
		for (int i = 0; i < a.segments.length; i++) {
			boolean la = !isPlaceholder(a.segments[i]);
			boolean lb = !isPlaceholder(b.segments[i]);
			if (la != lb) {
				return la;
			}
		}
		return false;
	}

	private static boolean isPlaceholder(String segment) {
		return segment.startsWith("{") && segment.endsWith("}");
	}

	private static String[] split(String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		return p.length() == 0 ? new String[0] : p.split("/", -1);
	}
}
