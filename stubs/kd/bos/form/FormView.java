// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.form;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;

/**
 * A view that draws nothing and writes the
 * files it hands to the user into a new temporary folder.
 */
public class FormView implements IFormView {

    private final IDataModel model;
    private final IFormView parentView;
    private final Map<String, Object> params;
    private final Map<String, EntryGrid> controls = new HashMap<>();
    private File downloadFile;

    public FormView(IDataModel model, IFormView parentView, Map<String, Object> params) {
        this.model = model;
        this.parentView = parentView;
        this.params = params;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> new EntryGrid());
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public void download(String fileName, byte[] content) {
        try {
            downloadFile = new File(Files.createTempDirectory("download").toFile(), fileName);
            Files.write(downloadFile.toPath(), content);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the last file handed to the user
     */
    public File getDownloadFile() {
        return downloadFile;
    }
}
