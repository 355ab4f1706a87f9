// Stand-in for the cloud-storage SDK's file recorder of resumed uploads; the one-request upload keeps no state.
package d.o.a.e.n;

public class b_2 {
    public b_2(String directory) {
    }
}
