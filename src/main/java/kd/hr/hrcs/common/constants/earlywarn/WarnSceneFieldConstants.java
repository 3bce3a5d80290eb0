/* Constants of the early-warning module; the classes that implement it use none of them yet. */
package kd.hr.hrcs.common.constants.earlywarn;

public interface WarnSceneFieldConstants {
}
