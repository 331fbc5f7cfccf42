// Stand-in for the Google Mobile Ads SDK LoadAdError (obfuscated here as o1.i_2; not served).
package o1;

public class i_2 extends a_2 {
    public i_2(int code, String message) {
        super(code, message);
    }
}
