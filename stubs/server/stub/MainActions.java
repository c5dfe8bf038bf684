/* Stand-in server actions (see StubServer). */
package stub;

class MainActions {
	static void register() {
	}
}
