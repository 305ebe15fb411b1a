// Stand-in for the consent SDK's (User Messaging Platform, not served here) form-dismissed listener.
package m0;

public interface c_2 {
    void a(f formError);
}
