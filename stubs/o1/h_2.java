// Stand-in for the Google Mobile Ads SDK FullScreenContentCallback (obfuscated here as o1.h_2;
// not served): e() shown, b() dismissed, d() impression, c() failed to show.
package o1;

public class h_2 {
    public void b() {
    }

    public void c(a_2 adError) {
    }

    public void d() {
    }

    public void e() {
    }
}
