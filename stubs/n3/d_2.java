// Stand-in for the User Messaging Platform (consent) SDK ConsentRequestParameters (obfuscated
// here as n3.d_2; not served), built by a_2: c() tag for under age of consent, b() debug settings,
// a() build.
package n3;

public class d_2 {
    private d_2() {
    }

    public static class a_2 {
        public a_2 c(boolean underAgeOfConsent) {
            return this;
        }

        public a_2 b(n3.a_2 debugSettings) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
