/* Stand-in server actions (see StubServer). */
package stub;

class AdActions {
	static void register() {
	}
}
