/*
 * Pairs a parent id with a value, and defines equality and hashing over both so instances can
 * serve as map keys or set entries.
 */
package com.zalvovel.uilib.view;

public class ViewInjectInfo {
    public int parentId;
    public Object value;

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ViewInjectInfo)) {
            return false;
        }
        ViewInjectInfo _info = (ViewInjectInfo)object;
        if (this.parentId != _info.parentId) {
            return false;
        }
        // A null value equals only another null value with the same parentId.
        if (this.value != null) {
            return this.value.equals(_info.value);
        }
        return _info.value == null;
    }

    public int hashCode() {
        // For a null value with parentId 5, the hash is 31*0+5 = 5.
        return 31 * (this.value != null ? this.value.hashCode() : 0) + this.parentId;
    }
}
