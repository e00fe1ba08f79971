// Stand-in for the app's REST backend: orders, packages and coupons. Filled by the issue that brings these screens in.
package portal;

class OrderRoutes {

    static void register(Portal p) {
    }
}
