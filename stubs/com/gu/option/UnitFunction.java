// Stand-in for com.gu:option (not served here), as the folder chooser's classes call it.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
