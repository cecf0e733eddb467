// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

/**
 * A form shown to the user.
 */
public interface IFormView {

    IDataModel getModel();

    <T> T getControl(String key);

    void updateView();

    void updateView(String key);

    /**
     * @return the view that opened this one, null for none
     */
    IFormView getParentView();

    /**
     * @return the parameters the form was opened with
     */
    Map<String, Object> getParams();

    /**
     * Hands a file to the user.
     */
    void download(String fileName, byte[] content);
}
