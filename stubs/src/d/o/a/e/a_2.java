// Stand-in for the cloud-storage SDK's configuration: it takes the recorder and key generator
// for resumed uploads, which the one-request upload of l does not need.
package d.o.a.e;

public class a_2 {
    public static class b_2 {
        public b_2 v(d.o.a.e.n.b_2 recorder, c_2 keyGenerator) {
            return this;
        }

        public a_2 n() {
            return new a_2();
        }
    }
}
