// Stand-in for the cloud-storage SDK's progress handler: percent from 0 to 1, on the main thread.
package d.o.a.e;

public interface j {
    void a(String key, double percent);
}
