/* Stand-in server actions (see StubServer). */
package stub;

class ThermostatActions {
	static void register() {
	}
}
