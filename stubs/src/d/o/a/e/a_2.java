// Stand-in for the cloud-storage SDK's configuration: the recorder and key generator for resumed uploads.
package d.o.a.e;

public class a_2 {
    public final d.o.a.e.n.b_2 recorder;
    public final c_2 keyGenerator;

    a_2(b_2 builder) {
        recorder = builder.recorder;
        keyGenerator = builder.keyGenerator;
    }

    public static class b_2 {
        private d.o.a.e.n.b_2 recorder;
        private c_2 keyGenerator;

        public b_2 v(d.o.a.e.n.b_2 recorder, c_2 keyGenerator) {
            this.recorder = recorder;
            this.keyGenerator = keyGenerator;
            return this;
        }

        public a_2 n() {
            return new a_2(this);
        }
    }
}
