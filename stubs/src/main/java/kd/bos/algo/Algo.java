/* Stands in for the platform's kd.bos.algo.Algo: here DataSets live in memory, so closing them all frees nothing. */
package kd.bos.algo;

public final class Algo {
    private Algo() {
    }

    public static void closeAllDataSet() {
        // in-memory DataSets hold no resources
    }
}
