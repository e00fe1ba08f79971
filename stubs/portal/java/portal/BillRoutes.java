// Stand-in for the app's REST backend: bills and bill payments. Filled by the issue that brings these screens in.
package portal;

class BillRoutes {

    static void register(Portal p) {
    }
}
