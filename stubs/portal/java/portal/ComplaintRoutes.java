// Stand-in for the app's REST backend: complaints. Filled by the issue that brings these screens in.
package portal;

class ComplaintRoutes {

    static void register(Portal p) {
    }
}
