/* Stand-in server actions: main screen, log-off (see StubServer). */
package stub;

import static stub.StubServer.*;

import org.json.JSONObject;

class MainActions {
	static void register() {
		// Log-off: the user's push client id is forgotten, so no more pushes reach that phone.
		on("delClientID", r -> {
			JSONObject u = find("users", "username", r.p("username"));
			if (u == null)
				return status(false);
			u.remove("clientID");
			return status(true);
		});
	}
}
