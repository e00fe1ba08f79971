// Stand-in for the app's REST backend: society (society, flat and resident lists, events, announcements). Filled by the issue that brings these screens in.
package portal;

class SocietyRoutes {

    static void register(Portal p) {
    }
}
