/* Stand-in for the serial-port device API (javax.comm): this machine has no serial-port driver. */
package javax.comm;

/** A serial-port driver that the program loads by class name and initializes. */
public interface CommDriver {
    void initialize();
}
