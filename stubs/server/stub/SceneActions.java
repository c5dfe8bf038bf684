/* Stand-in server actions (see StubServer). */
package stub;

class SceneActions {
	static void register() {
	}
}
