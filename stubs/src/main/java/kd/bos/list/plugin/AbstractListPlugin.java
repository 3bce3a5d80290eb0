/*
 * Stands in for the platform's kd.bos.list.plugin.AbstractListPlugin: a list page's plug-in. The
 * platform hands it its view; here the caller creates it and it gets a new StubFormView.
 */
package kd.bos.list.plugin;

import kd.bos.form.IFormView;
import kd.bos.stub.StubFormView;

public class AbstractListPlugin {
    private final IFormView view;

    public AbstractListPlugin() {
        this.view = new StubFormView();
    }

    public IFormView getView() {
        return view;
    }
}
