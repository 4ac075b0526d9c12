/*
 * An enum of two modes, Simultaneously and Individually, carrying no behaviour.
 */
package unnamed;

public class TrimPathModel {
    public enum Mode {
        Simultaneously,
        Individually
    }
}
