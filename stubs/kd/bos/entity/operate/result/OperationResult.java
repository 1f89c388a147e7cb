// Stand-in for the host platform: an Error-level info makes it fail.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {
    private final List<ValidationErrorInfo> infos = new ArrayList<>();
    private String message;
    private boolean success = true;

    public boolean isSuccess() {
        return success && infos.stream().noneMatch(info -> info.getLevel() == ErrorLevel.Error);
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ValidationErrorInfo> getAllErrorOrValidateInfo() {
        return infos;
    }

    public void addErrorInfo(ValidationErrorInfo info) {
        infos.add(info);
    }

    public InteractionContext getInteractionContext() {
        return null;
    }
}
