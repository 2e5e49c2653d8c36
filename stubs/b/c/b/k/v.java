package b.c.b.k;

/**
 * Stand-in for Firebase's instance-id result: the push token.
 */
public class v {
    private final String token;

    public v(String token) {
        this.token = token;
    }

    public String a() {
        return token;
    }
}
