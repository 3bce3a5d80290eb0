/* Stands in for the HR base layer's kd.hr.hbp.common.api.HrApiResponse: the reply of an HR service, success with data or failure with a message. */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {
    private final boolean success;
    private final String errorMessage;
    private final T data;

    private HrApiResponse(boolean success, String errorMessage, T data) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public static <T> HrApiResponse<T> success(T data) {
        return new HrApiResponse<>(true, null, data);
    }

    public static <T> HrApiResponse<T> fail(String errorMessage) {
        return new HrApiResponse<>(false, errorMessage, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
