/* Stand-in server actions (see StubServer). */
package stub;

class HostActions {
	static void register() {
	}
}
