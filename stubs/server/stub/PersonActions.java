/* Stand-in server actions (see StubServer). */
package stub;

class PersonActions {
	static void register() {
	}
}
