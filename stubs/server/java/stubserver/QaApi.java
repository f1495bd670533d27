/* Part of the stand-in backend server: the endpoints of one part of the app. */
package stubserver;

class QaApi {

    static void register(StubServer server) {
    }
}
