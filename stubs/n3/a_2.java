// Stand-in for the User Messaging Platform (consent) SDK ConsentDebugSettings (obfuscated here as
// n3.a_2; not served), built by a_3: c() debug geography, a() test device id, b() build. A device
// without network applies none of it.
package n3;

import android.content.Context;

public class a_2 {
    private a_2() {
    }

    public static class a_3 {
        public a_3(Context context) {
        }

        public a_3 c(int debugGeography) {
            return this;
        }

        public a_3 a(String hashedDeviceId) {
            return this;
        }

        public a_2 b() {
            return new a_2();
        }
    }
}
