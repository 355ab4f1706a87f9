// Stand-in for the cloud-storage SDK's cancellation signal.
package d.o.a.e;

public interface h_2 {
    boolean isCancelled();
}
