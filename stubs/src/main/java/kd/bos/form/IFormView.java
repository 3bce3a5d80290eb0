/* Stands in for the platform's kd.bos.form.IFormView: the open page a plug-in works on. */
package kd.bos.form;

public interface IFormView {
    /** Opens the URL in the browser (a file URL downloads the file). */
    void openUrl(String url);

    IPageCache getPageCache();
}
