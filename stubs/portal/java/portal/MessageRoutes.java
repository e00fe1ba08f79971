// Stand-in for the app's REST backend: resident messages. Filled by the issue that brings these screens in.
package portal;

class MessageRoutes {

    static void register(Portal p) {
    }
}
