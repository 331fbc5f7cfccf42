// Stand-in for the Google Mobile Ads SDK AdError (obfuscated here as o1.a_2; not served):
// a() code, c() message.
package o1;

public class a_2 {
    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String c() {
        return message;
    }
}
