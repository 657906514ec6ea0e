/*
 * A data binding mapper that registers no layouts of its own and names the base adapters library
 * mapper as its only dependency.
 */
package com.DaldaNex.V.X.your_Facebook;

import android.databinding.DataBinderMapper;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Created with capacity zero; no layout id is ever added.
     */
    private static final SparseIntArray LAYOUT_ID_MAP = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
