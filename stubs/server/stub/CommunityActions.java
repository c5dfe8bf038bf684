/* Stand-in server actions (see StubServer). */
package stub;

class CommunityActions {
	static void register() {
	}
}
