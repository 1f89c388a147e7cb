// Stand-in for the host platform: runs an operation with its plug-in from opplugins.properties
// or, failing that, a system property of the same key.
package kd.bos.servicehelper.operation;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Unlike the platform, this stub never reads the option argument, so variables a caller puts on
 * the OperateOption never reach the plug-in.
 */
public class OperationServiceHelper {
    public static OperationResult executeOperation(String operationKey, String entityName,
            Object[] pkValues, OperateOption option) {
        AbstractOperationServicePlugIn plugIn = createPlugIn(entityName + "." + operationKey);
        List<DynamicObject> bills = Arrays.stream(pkValues)
                .map(pkValue -> BusinessDataServiceHelper.loadSingle(pkValue, entityName))
                .filter(Objects::nonNull).collect(Collectors.toList());
        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validatorsArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validatorsArgs);
        OperationResult result = plugIn.getOperationResult();
        ExtendedDataEntity[] dataEntities = bills.stream().map(ExtendedDataEntity::new)
                .toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validatorsArgs.getValidators()) {
            for (ValidationErrorInfo error : validator.validate(operationKey, dataEntities)) {
                result.addErrorInfo(error);
                bills.removeIf(bill -> Objects.equals(bill.getPkValue(), error.getPkValue()));
            }
        }
        DynamicObject[] remaining = bills.toArray(new DynamicObject[0]);
        try {
            // The platform also raises beforeExecuteOperationTransaction before this event and
            // endOperationTransaction after it; this stub skips both and saves no data.
            plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(remaining));
        } catch (KDBizException e) {
            result.setMessage(e.getMessage());
            result.setSuccess(false);
            return result;
        }
        plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, remaining));
        return result;
    }

    private static AbstractOperationServicePlugIn createPlugIn(String operation) {
        try (InputStream in = OperationServiceHelper.class
                .getResourceAsStream("/opplugins.properties")) {
            Properties registry = new Properties();
            registry.load(in);
            String className = registry.getProperty(operation, System.getProperty(operation));
            return className == null ? new AbstractOperationServicePlugIn() { }
                    : (AbstractOperationServicePlugIn) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
