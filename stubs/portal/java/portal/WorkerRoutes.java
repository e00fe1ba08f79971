// Stand-in for the app's REST backend: workers (search, attach, verify, rate). Filled by the issue that brings these screens in.
package portal;

class WorkerRoutes {

    static void register(Portal p) {
    }
}
