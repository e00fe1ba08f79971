// Stand-in for the app's REST backend: polls. Filled by the issue that brings these screens in.
package portal;

class PollRoutes {

    static void register(Portal p) {
    }
}
