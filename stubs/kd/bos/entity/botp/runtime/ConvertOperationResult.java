// Stand-in for the host platform: the outcome of a push.
package kd.bos.entity.botp.runtime;

import java.util.LinkedHashSet;
import java.util.Set;

public class ConvertOperationResult {
    private final Set<Object> targetBillIds = new LinkedHashSet<>();
    private boolean success = true;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Set<Object> getTargetBillIds() {
        return targetBillIds;
    }
}
