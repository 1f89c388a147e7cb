// Stand-in for the host platform.
package kd.bos.orm.query;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Ignores the compare argument, which the platform's QFilter applies.
 */
public class QFilter {
    private final String property;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject record) {
        return Objects.equals(String.valueOf(record.get(property)), String.valueOf(value));
    }
}
