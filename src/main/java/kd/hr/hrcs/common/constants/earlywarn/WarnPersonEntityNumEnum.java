/* The entities whose records stand for a person and can lead to a message receiver: user, employee, position assignment and assignment. */
package kd.hr.hrcs.common.constants.earlywarn;

public enum WarnPersonEntityNumEnum {
    BOSUSER("bos_user"), EMPPOSORGREL("hrpi_empposorgrel"), EMPLOYEE("hrpi_employee"), ASSIGNMENT("hrpi_assignment");

    private final String entityNumber;

    WarnPersonEntityNumEnum(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
