// Stand-in for the User Messaging Platform (consent) SDK FormError (obfuscated here as n3.e_2;
// not served): a() code, b() message.
package n3;

public class e_2 {
    private final int code;
    private final String message;

    public e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
