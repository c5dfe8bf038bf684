/* Stand-in server actions (see StubServer). */
package stub;

class ControlActions {
	static void register() {
	}
}
