// Stand-in for the host platform.
package kd.bos.entity.validate;

/**
 * Ignores errorKey, indexes and errorCode, which the platform's ValidationErrorInfo keeps.
 */
public class ValidationErrorInfo {
    private final Object pkValue;
    private final String title;
    private final String message;
    private final ErrorLevel level;

    public ValidationErrorInfo(String errorKey, Object pkValue, int dataEntityIndex, int rowIndex,
            String errorCode, String title, String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.title = title;
        this.message = message;
        this.level = level;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    @Override
    public String toString() {
        return title + message;
    }
}
